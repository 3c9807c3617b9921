package k3

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBinding
import app.dialog.AdHelper
import billing.BillingStandIn
import com.common.module.storage.AppPref
import o3.ActivityCallbacks

/**
 * Base of the app's screens: sets the content from [getLayoutId] or [getViewBinding], stores the
 * ad-free state, then tells [callbacks] that setup is complete.
 */
open class BaseActivity : AppCompatActivity() {

    open fun getLayoutId(): Int? = null

    open fun getViewBinding(): ViewBinding? = null

    open fun getTitleResId(): Int? = null

    open val callbacks: ActivityCallbacks?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        if (layoutId != null) setContentView(layoutId) else getViewBinding()?.let { setContentView(it.root) }
        AppPref.instance.setValue("REMOVE_ADS_KEY", BillingStandIn.isAdFreePurchased())
        callbacks?.onComplete()
    }

    /**
     * Makes [toolbar] the action bar; each screen shows its own title view, so the default title is off.
     */
    fun setToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    fun showToast(text: String, long: Boolean) {
        Toast.makeText(this, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /**
     * Starts the ad-free purchase and stores its outcome under REMOVE_ADS_KEY.
     */
    fun launchPurchase() {
        BillingStandIn.launchPurchase(this) { AppPref.instance.setValue("REMOVE_ADS_KEY", it) }
    }

    /**
     * Asks for ad consent again.
     */
    fun showAds() {
        AdHelper.showConsent(this)
    }

    /**
     * Opens the system screen for drawing over other apps, only while that is not granted.
     */
    fun showOverlayPermissionScreen(activity: Activity) {
        if (!Settings.canDrawOverlays(activity)) {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
            )
        }
    }

    /**
     * Dark status bar icons when [light] is true.
     */
    fun setStatusBarLight(light: Boolean) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
    }

    /**
     * Draws the screen behind the system bars; [toolbar] is padded below the status bar.
     */
    fun setWindowFullScreen(toolbar: Toolbar) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v, insets ->
            v.setPadding(v.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom)
            insets
        }
    }

    /**
     * Keeps [view]'s content above the navigation bar.
     */
    fun setWindowFullScreenView(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
            insets
        }
    }

    companion object {
        /** Cleared when a screen opened for a result returns. */
        var isLaunchedForResult = false

        /** True once the whole app has gone to the background. */
        var stopped = false
            private set

        private var loading = false

        fun setLoading(loading: Boolean) {
            this.loading = loading
        }

        fun setAppStopped(stopped: Boolean) {
            this.stopped = stopped
        }
    }
}
