/*
 * Drives the settings screen: init, run from onCreate, hides the consent and purchase cards
 * according to stored preference flags, starts the banner and ads, then wires the rows and the two
 * switches. Every row click comes back into the single onClick. That method branches on the view
 * id. For privacy, consent and the ad-free purchase, it first checks the network and otherwise
 * shows the connection dialog. The sound and vibration switches write their state to AppPref under
 * the same keys init reads back to restore them. onComplete re-applies the ad-free and
 * pending-purchase state from the same preferences.
 */
package com.sm.gartelor.activities

import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.module.utils.showDialogBuyAdFree
import com.module.utils.showRateAppDialog
import com.sm.gartelor.R
import k3.BaseActivity
import o3.ActivityCallbacks
import app.dialog.AdHelper
import app.dialog.AppUpdateNavigator
import app.dialog.showAppUpdateDialog
import app.dialog.showBuyAdFreePendingDialog
import app.dialog.showInternetConnectionDialog
import r3.Analytics
import java.util.Locale

class SettingActivity : BaseActivity(), ActivityCallbacks, View.OnClickListener {

    /**
     * Created in initTextToSpeech and released in onDestroy. Its language is set only from inside
     * the engine's status callback, not at construction.
     */
    lateinit var textToSpeech: TextToSpeech

    /**
     * Cleared by previewLockScreen so a back press after opening the lock-screen preview skips the
     * exit ad; nothing in this class sets it back to true.
     */
    private var exitDialogEnabled: Boolean = true

    override fun getLayoutId(): Int? {
        return R.layout.activity_settings
    }

    override val callbacks: ActivityCallbacks = this

    /**
     * When REMOVE_ADS_KEY is stored true it hides the banner container, consent card and purchase
     * card; otherwise it loads the banner. Independently, a stored IS_PURCHASE_PENDING shows the
     * pending-purchase dialog each time this runs.
     */
    override fun onComplete() {
        if (AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {

            findViewById<RelativeLayout>(R.id.adView)?.visibility = View.GONE
            findViewById<CardView>(R.id.cardConsent)?.visibility = View.GONE
        } else {
            AdHelper.loadBanner(this, findViewById<RelativeLayout>(R.id.adView))
        }

        if (AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            findViewById<CardView>(R.id.cardPurchase)?.visibility = View.GONE
        }

        if (AppPref.instance.sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false)) {
            showBuyAdFreePendingDialog(this)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        val tbAnother = findViewById<Toolbar>(R.id.tbAnother)
        setToolbar(tbAnother)
        findViewById<AppCompatTextView>(R.id.txtToolbar)?.text = getString(R.string.settings)
        findViewById<AppCompatImageView>(R.id.ivBackToolbar)?.setImageResource(R.drawable.ic_back)

        // Consent and purchase cards are only offered to Play Store installs that still show ads
        if (AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false) ||
            !AppPref.instance.sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)
        ) {
            findViewById<CardView>(R.id.cardConsent)?.visibility = View.GONE
            findViewById<CardView>(R.id.cardPurchase)?.visibility = View.GONE
        }

        // The card therefore shows only when all three flags allow it. For example, a Play Store
        // install still showing ads but with EEA_USER false keeps the purchase card and loses the
        // consent card.
        if (!AppPref.instance.sharedPreferences.getBoolean("EEA_USER", false)) {
            findViewById<CardView>(R.id.cardConsent)?.visibility = View.GONE
        }

        AdHelper.loadBanner(this, findViewById<RelativeLayout>(R.id.adView))

        AdHelper.initAds(this)

        initTextToSpeech()
        bindClickListeners()
        // Listeners are attached before the stored values are applied below, so setting isChecked
        // there fires them and writes the same value back to AppPref.
        setupSoundSwitch()
        setupVibrationSwitch()
        // A missing key reads as false and leaves the switch in its layout state; only a stored
        // true checks it. The value is logged as the string "true" or "false".
        val vibrationEnabled =
            AppPref.instance.sharedPreferences.getBoolean("VALUE_OF_SWITCH_STATE_VIBRATION", false)
        Analytics.logEvent("vibration", vibrationEnabled.toString())
        if (vibrationEnabled) {
            findViewById<SwitchCompat>(R.id.switchVibration).isChecked = true
        }
        val soundEnabled =
            AppPref.instance.sharedPreferences.getBoolean("VALUE_OF_SWITCH_STATE_SOUND_ON_UNLOCK", false)
        Analytics.logEvent("sound", soundEnabled.toString())
        if (soundEnabled) {
            findViewById<SwitchCompat>(R.id.switchSoundOnUnlock).isChecked = true
        }
    }

    private fun initTextToSpeech() {
        // Sets the device's default locale only when the reported status is not ERROR; on failure
        // the engine keeps whatever language it started with.
        textToSpeech = TextToSpeech(applicationContext) { status ->
            run {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.language = Locale.getDefault()
                }

            }
        }
    }

    private fun bindClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBackToolbar)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCheckUpdate)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llLicenses)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llShareApp)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPrivacy)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llConsent)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llRateApp)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llInApp)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPreviewLockScreen)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llExtra1)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llExtra2)?.setOnClickListener(this)
    }

    override fun onBackPressed() {
        // The exit ad is requested before the default back handling runs, and only while
        // exitDialogEnabled is still true.
        if (exitDialogEnabled) {
            AdHelper.showExitAd(this)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Releases the speech engine created in initTextToSpeech before the activity is torn down.
        textToSpeech.shutdown()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch; a bound id without a branch below
        // is likewise ignored.
        val id = v?.id
        when (id) {
            R.id.ivBackToolbar -> onBackPressed()
            R.id.llCheckUpdate -> showAppUpdateDialog()
            R.id.llLicenses -> openLicenses()

            R.id.llShareApp -> {
                val message = getString(R.string.share_app_message)
                AppUpdateNavigator.shareApp(this, message)
            }

            R.id.llPrivacy -> onPrivacyClicked()
            R.id.llConsent -> onConsentClicked()
            // The trailing lambda hands off to onRateAppConfirmed, which calls
            // AppUpdateNavigator.rateApp.
            R.id.llRateApp -> showRateAppDialog(this) { onRateAppConfirmed() }
            R.id.llInApp -> {
                // The network is checked before the ad-free dialog is shown, so the purchase flow
                // is never offered offline.
                if (AppUpdateNavigator.isNetworkAvailable(this)) {
                    showDialogBuyAdFree(this) { onBuyAdFreeConfirmed() }
                } else {
                    showInternetConnectionDialog()
                }
            }

            R.id.llPreviewLockScreen -> {
                previewLockScreen()
            }
        }
    }

    private fun setupVibrationSwitch() {
        findViewById<SwitchCompat>(R.id.switchVibration).setOnCheckedChangeListener { view, isChecked ->
            onVibrationSwitchChanged(
                view,
                isChecked
            )
        }
    }

    private fun onVibrationSwitchChanged(view: CompoundButton?, state: Boolean) {
        // Stored under the key init reads to restore the switch the next time the screen opens.
        AppPref.instance.setValue("VALUE_OF_SWITCH_STATE_VIBRATION", state)
    }

    private fun previewLockScreen() {
        // Cleared before the preview starts, so a later back press from this screen skips the exit
        // ad.
        exitDialogEnabled = false
        val intent = Intent(this, LockViewActivity::class.java)
        startActivity(intent)
    }

    private fun setupSoundSwitch() {
        findViewById<SwitchCompat>(R.id.switchSoundOnUnlock).setOnCheckedChangeListener { view, isChecked ->
            onSoundSwitchChanged(
                view,
                isChecked
            )
        }
    }

    private fun onSoundSwitchChanged(view: CompoundButton?, state: Boolean) {
        AppPref.instance.setValue("VALUE_OF_SWITCH_STATE_SOUND_ON_UNLOCK", state)
    }

    private fun onConsentClicked() {
        if (AppUpdateNavigator.isNetworkAvailable(this)) {
            // With the network available, an ad-free user has the consent card hidden instead of
            // getting showAds.
            if (!AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
                showAds()
            } else {
                findViewById<CardView>(R.id.cardConsent)?.visibility = View.GONE
            }
        } else {
            showInternetConnectionDialog()
        }
    }

    private fun onPrivacyClicked() {
        if (AppUpdateNavigator.isNetworkAvailable(this)) {
            openPrivacyPolicy()
        } else {
            showInternetConnectionDialog()
        }
    }

    private fun openPrivacyPolicy() {
        val policyIntent = Intent(this, PrivacyPolicyActivity::class.java)
        // The policy page address travels under the url extra key.
        policyIntent.putExtra("url", "http://policy.example:8081/consent/policy/AppInfo")
        startActivity(policyIntent)
    }

    private fun onRateAppConfirmed() {
        AppUpdateNavigator.rateApp(this)
    }

    private fun onBuyAdFreeConfirmed() {
        // Reached only from the ad-free dialog's lambda, which onClick shows only after the
        // network check passes.
        launchPurchase()
    }

    private fun openLicenses() {
        launchActivity(Intent(this, LicenseDetailActivity::class.java))
    }
}
