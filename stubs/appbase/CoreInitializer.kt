// Stand-in for the maker's base application module: opens the preferences, records the installer.
package appbase

import android.app.Application
import android.os.Build
import com.common.module.storage.AppPref

object CoreInitializer {
    /** Opens [AppPref] and stores IS_FROM_PLAY_STORE: whether the Play Store installed the app. */
    fun initialize(app: Application) {
        AppPref.initialize(app)
        AppPref.instance.setValue("IS_FROM_PLAY_STORE", installer(app) == "com.android.vending")
    }

    @Suppress("DEPRECATION")
    private fun installer(app: Application): String? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            app.packageManager.getInstallSourceInfo(app.packageName).installingPackageName
        } else {
            app.packageManager.getInstallerPackageName(app.packageName)
        }
    } catch (e: Exception) {
        null
    }
}
