// Stand-in for the maker's common utilities: the screen width the dialogs size themselves by.
package com.common.module.utils

import android.content.Context

/** Screen width in pixels, set by [setBaseWindowDimensions]. */
var SCREEN_WIDTH = 0

/** Records the screen width from the real display metrics. */
fun Context.setBaseWindowDimensions() {
    SCREEN_WIDTH = resources.displayMetrics.widthPixels
}
