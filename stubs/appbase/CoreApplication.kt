// Stand-in for the maker's base application module: the Application the app's own extends.
package appbase

import android.app.Application

/** Base of the app's Application class. */
open class CoreApplication : Application()
