// Plain stand-in for the ad network: shows no ads.
package app.dialog

import android.app.Activity
import android.content.Context
import android.widget.RelativeLayout
import com.common.module.storage.AppPref
import com.sm.gartelor.datalayers.serverad.OnAdLoaded

object AdHelper {
    /** Ads are on until the ad-free purchase is stored. */
    fun isAdEnabled(): Boolean =
        !AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)

    /**
     * No banner comes: [container] stays empty and a screen waiting on the result hears, as from a
     * network, after its setup has run, that it failed.
     */
    fun loadBanner(activity: Activity, container: RelativeLayout?) {
        activity.window.decorView.post { (activity as? OnAdLoaded)?.adLoad(false) }
    }

    fun loadInterstitial(activity: Activity) {}

    fun showInterstitial(activity: Activity) {}

    fun showExitAd(activity: Activity) {}

    fun initAds(context: Context) {}

    /** No consent form: EEA_USER stays unset. */
    fun showConsent(activity: Activity) {}
}
