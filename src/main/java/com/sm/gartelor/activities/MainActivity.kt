/*
 * Home screen that turns a lock service on and off with a switch, and sends the user to setup
 * screens while the stored voice result, PIN, security question and answer, or the overlay
 * permission is still missing. Shared preferences hold the state: the four setup strings plus the
 * IS_SERVICE_RUNNING and VALUE_OF_SWITCH_STATE flags. restoreSwitchState, openLockTypes and
 * onCheckedChanged each repeat the same five-part completeness check. onCreate wires listeners,
 * asks for permissions and schedules a notification worker, and onResume and onComplete refresh
 * the banner and the ad-free button. When the setup screen returns, the result launcher calls
 * restoreSwitchState again.
 */
package com.sm.gartelor.activities

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import k3.BaseActivity
import com.common.module.storage.AppPref
import com.module.activities.ExitActivity
import com.module.utils.showDialogBuyAdFree
import com.sm.gartelor.R
import com.sm.gartelor.datalayers.serverad.OnAdLoaded
import com.sm.gartelor.notification.workmanager.NotificationWorkStart
import com.sm.gartelor.service.ForeGroundService
import app.dialog.AdHelper
import app.dialog.AppUpdateNavigator
import app.dialog.PermissionHelper
import app.dialog.showBuyAdFreePendingDialog
import app.dialog.showInternetConnectionDialog
import o3.ActivityCallbacks
import kotlinx.android.synthetic.main.activity_main.*
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), ActivityCallbacks, OnAdLoaded, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Passed to PermissionHelper only on Android 13 and later, where posting notifications is a
     * runtime permission.
     */
    private val notificationPermissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    /**
     * Set from the intent in init, and read in adLoad to decide whether to redirect to
     * DemoActivity.
     */
    private var cameFromDemo: Boolean = false


    override fun getLayoutId(): Int? {
        return R.layout.activity_main
    }

    /**
     * Hands this activity to BaseActivity as its ActivityCallbacks, so the onComplete override
     * below is the implementation supplied.
     */
    override val callbacks: ActivityCallbacks = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Shows the same banner and ad-free logic as onResume, but skips the IS_FROM_PLAY_STORE check,
     * and then shows the pending-purchase dialog if needed.
     */
    override fun onComplete() {
        if (AdHelper.isAdEnabled()) {
            AdHelper.loadBanner(this, relativeSpace)
        }
        else{
            relativeSpace?.visibility = View.GONE
        }
        val isRemoveKeyOn = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (isRemoveKeyOn) {
            ivInApp?.visibility = View.GONE
        }
        checkPendingPurchase()
    }

    private fun init() {
        setToolbar(tbMain)
        requestNotificationPermission()
        cameFromDemo = intent.hasExtra("comeFromDemo")
        setClickListeners()
        setUpToolbar()
        startNotificationWorker()
        requestOverlayPermission()
        checkPendingPurchase()
    }

    private fun setClickListeners() {
        ivRateHome?.setOnClickListener(this)
        rlSetLocks?.setOnClickListener(this)
        ivInApp?.setOnClickListener(this)
        rlCenter?.setOnClickListener(this)
        rlSetTheme?.setOnClickListener(this)
        rlSetting?.setOnClickListener(this)
        switchLockStateVoice?.setOnCheckedChangeListener(this)
    }

    /**
     * isLoad is ignored. The redirect depends only on the extra and the isStatusChanged pref, and
     * finish() keeps Back from returning here.
     */
    override fun adLoad(isLoad: Boolean) {

        if (cameFromDemo.not() && AppPref.instance.sharedPreferences.getBoolean("isStatusChanged", false))
        {
            startActivity(Intent(this, DemoActivity::class.java))
            finish()
        }
    }

    /**
     * ivInApp is hidden when ads were removed or when IS_FROM_PLAY_STORE is false, which overrides
     * the VISIBLE set by setUpToolbar during init. The switch is restored before super.onResume.
     */
    override fun onResume() {
        if (AdHelper.isAdEnabled()) {
            AdHelper.loadBanner(this, relativeSpace)
        }
        else{
            relativeSpace?.visibility = View.GONE
        }
        if (AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            ivInApp?.visibility = View.GONE
        }
        if (AppPref.instance.sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false).not()) {
            ivInApp?.visibility = View.GONE
        }
        restoreSwitchState()
        super.onResume()
    }



    /**
     * A null view gives a null id, which matches no branch, so the click is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.ivRateHome -> {
                showRateAppDialog()
            }

            R.id.rlSetLocks -> {
                openLockTypes()

            }

            R.id.ivInApp -> {
                onBuyAdFreeClick()
            }

            R.id.rlCenter -> {
                openFakeIcon()

            }

            R.id.rlSetTheme -> {
                openSetTheme()

            }

            R.id.rlSetting -> {
                openSettings()
            }

        }
    }

    private fun requestOverlayPermission() {
        openOverlaySettings()
    }

    /**
     * With setup complete and IS_SERVICE_RUNNING false, the switch is left as it is. Only an
     * incomplete setup forces it off.
     */
    private fun restoreSwitchState() {
        val voiceResult =
            AppPref.instance.sharedPreferences.getString("RESULT_FROM_VOICE_INPUT", "") as String
        val pinResult = AppPref.instance.sharedPreferences.getString("RESULT_FROM_PIN_INPUT", "") as String
        val questionResult =
            AppPref.instance.sharedPreferences.getString("STRING_FOR_SECURITY_QUESTION", "") as String
        val answerResult = AppPref.instance.sharedPreferences.getString("STRING_FOR_SECURITY_ANSWER", "") as String
        // Any missing key reads as the default "", so it counts as incomplete, the same as an
        // empty stored value.
        if (voiceResult.isNotEmpty() && pinResult.isNotEmpty() && Settings.canDrawOverlays(this) && questionResult.isNotEmpty() && answerResult.isNotEmpty()) {
            if (AppPref.instance.sharedPreferences.getBoolean("IS_SERVICE_RUNNING", false)) {
                switchLockStateVoice.isChecked = true
            }
        } else {
            // stop service
            stopService(Intent(this, ForeGroundService::class.java))
            // If the setup is incomplete, the service is stopped, the flag is cleared and the
            // switch is turned off, so it shows the lock as off.
            AppPref.instance.setValue("IS_SERVICE_RUNNING", false)
            // If the switch was on, this fires onCheckedChanged(false), which writes both flags
            // false and calls stopService again.
            switchLockStateVoice.isChecked = false
        }
    }


    /**
     * With a complete setup this opens the lock-type list directly. Otherwise InfoScreenActivity
     * starts through the result launcher, so returning from it re-runs restoreSwitchState.
     */
    private fun openLockTypes() {
        val voiceResult =
            AppPref.instance.sharedPreferences.getString("RESULT_FROM_VOICE_INPUT", "") as String
        val pinResult = AppPref.instance.sharedPreferences.getString("RESULT_FROM_PIN_INPUT", "") as String
        val questionResult =
            AppPref.instance.sharedPreferences.getString("STRING_FOR_SECURITY_QUESTION", "") as String
        val answerResult = AppPref.instance.sharedPreferences.getString("STRING_FOR_SECURITY_ANSWER", "") as String
        if (voiceResult.isNotEmpty() && pinResult.isNotEmpty() && Settings.canDrawOverlays(this) && questionResult.isNotEmpty() && answerResult.isNotEmpty()) {
            launchActivity(Intent(this, AllLockTypesActivity::class.java))
        } else {
            overlayPermissionLauncher.launch(Intent(this, InfoScreenActivity::class.java))
        }
    }

    private fun openFakeIcon() {
        launchActivity(Intent(this, FakeIconActivity::class.java))
    }

    private fun openSetTheme() {
        launchActivity(Intent(this, SetThemeActivity::class.java))
    }

    private fun openSettings() {
        launchActivity(Intent(this, SettingActivity::class.java))
    }

    /**
     * Opens ExitActivity instead of calling super, so this activity is not finished here.
     */
    override fun onBackPressed() {
        launchActivity(Intent(this, ExitActivity::class.java))
    }


    /**
     * The purchase dialog is offered only when AppUpdateNavigator reports a network; otherwise a
     * connection dialog appears.
     */
    private fun onBuyAdFreeClick() {
        if (AppUpdateNavigator.isNetworkAvailable(this)) {
            showDialogBuyAdFree(this) { launchPurchase() }
        } else {
            showInternetConnectionDialog()

        }
    }

    /**
     * The switch state is backed by two flags. VALUE_OF_SWITCH_STATE records the user's choice,
     * and IS_SERVICE_RUNNING is written when this method starts or stops the service.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val voiceResult =
            AppPref.instance.sharedPreferences.getString("RESULT_FROM_VOICE_INPUT", "") as String
        val pinResult = AppPref.instance.sharedPreferences.getString("RESULT_FROM_PIN_INPUT", "") as String
        val questionResult =
            AppPref.instance.sharedPreferences.getString("STRING_FOR_SECURITY_QUESTION", "") as String
        val answerResult = AppPref.instance.sharedPreferences.getString("STRING_FOR_SECURITY_ANSWER", "") as String

        if (isChecked) {
            // For example, if the voice result and PIN are stored but the answer is empty, the
            // switch snaps back off and openLockTypes routes to InfoScreenActivity.
            if (voiceResult.isNotEmpty() && pinResult.isNotEmpty() && Settings.canDrawOverlays(this) && questionResult.isNotEmpty() && answerResult.isNotEmpty()) {
                AppPref.instance.setValue("VALUE_OF_SWITCH_STATE", true)
                // The service starts only when it is not already running, so turning the switch
                // back on during a running session does not start a second one or rewrite the
                // flag.
                if (!AppUpdateNavigator.isServiceRunning(this, ForeGroundService::class.java)) {
                    ContextCompat.startForegroundService(this, Intent(this, ForeGroundService::class.java))

                    AppPref.instance.setValue("IS_SERVICE_RUNNING", true)
                }

            } else {
                // Unchecking from inside the listener does not call it again (CompoundButton skips
                // nested calls), so neither pref is written here; restoreSwitchState runs when the wizard returns.
                switchLockStateVoice.isChecked = false
                openLockTypes()
            }
        } else {
            // Turning the switch off clears both flags before stopping the service.
            AppPref.instance.setValue("VALUE_OF_SWITCH_STATE", false)
            AppPref.instance.setValue("IS_SERVICE_RUNNING", false)
            stopService(Intent(this, ForeGroundService::class.java))
        }

    }

    private fun showRateAppDialog() {
        com.module.utils.showRateAppDialog(this) {
            AppUpdateNavigator.rateApp(this)
        }
    }

    private fun openOverlaySettings() {
        showOverlayPermissionScreen(this)
    }

    private fun requestNotificationPermission() {
        // Build.VERSION_CODES.TIRAMISU is Android 13. Earlier versions grant notifications without
        // a runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionHelper.hasPermissions(this, notificationPermissions)) {
            PermissionHelper.requestPermissions(
                this, notificationPermissions, 1234
            )
        }
    }

    // Re-checks the lock setup once the launched screen returns
    private val overlayPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Clears the shared BaseActivity flag when the screen returns, then re-checks the
            // setup. The launcher is registered as a property initializer, which lets registration
            // happen before the activity starts, as the Activity Result API requires.
            BaseActivity.isLaunchedForResult = false
            restoreSwitchState()
        }

    /**
     * Called from both init and onComplete, so the dialog is shown on each of these paths while
     * IS_PURCHASE_PENDING stays true.
     */
    private fun checkPendingPurchase() {
        val isPendingPurchase = AppPref.instance.sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false)
        if (isPendingPurchase) {
            showBuyAdFreePendingDialog(this)
        }
    }

    /**
     * Enqueues a plain one-time request with no unique name, so each onCreate adds another
     * request, delayed by the minutes returned from getDelayMinutes.
     */
    private fun startNotificationWorker() {
        val initialDelayMinutes = AppUpdateNavigator.getDelayMinutes()
        val workRequest = OneTimeWorkRequest.Builder(NotificationWorkStart::class.java)
            .setInitialDelay(initialDelayMinutes, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(applicationContext).enqueue(workRequest)
    }


    /**
     * Makes both toolbar icons visible at creation. onResume and onComplete may hide ivInApp
     * again.
     */
    private fun setUpToolbar() {
        ivInApp?.visibility = View.VISIBLE
        ivRateHome?.visibility = View.VISIBLE
    }


}
