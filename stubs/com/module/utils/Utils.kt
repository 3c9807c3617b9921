// Stand-in for the maker's common dialogs: confirm dialogs that run the given action on yes.
package com.module.utils

import android.app.Activity
import android.app.AlertDialog

/** Offers the ad-free purchase; [onBuy] runs when accepted. */
fun showDialogBuyAdFree(activity: Activity, onBuy: () -> Unit) =
    confirm(activity, "Remove all ads with a one-time purchase?", onBuy)

/** Asks for a rating; [onRate] runs when accepted. */
fun showRateAppDialog(activity: Activity, onRate: () -> Unit) =
    confirm(activity, "Enjoying the app? Please rate it.", onRate)

private fun confirm(activity: Activity, message: String, action: () -> Unit) {
    AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> action() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
