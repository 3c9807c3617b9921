/*
 * Runs a four-step setup flow: voice password, backup PIN, security question and the overlay
 * permission. Each step is one ViewPager page, and one button, tvPermission, runs the action for
 * the current pageIndex through handlePageAction. Whether a step is done comes from four shared
 * preference strings plus Settings.canDrawOverlays. Results from child activities move the pager
 * to the next page, and onPageSelected relabels the button. updateStepState finishes the activity
 * with RESULT_OK once every step is complete.
 */
package com.sm.gartelor.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.speech.SpeechRecognizer
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.common.module.storage.AppPref
import com.sm.gartelor.R
import com.sm.gartelor.datalayers.model.InfoScreenFragmentModel
import k3.BaseActivity
import kotlinx.android.synthetic.main.activity_info_screen.*
import app.adapters.InfoScreenPagerAdapter
import o3.ActivityCallbacks
import o3.GoogleAssistantCheckListener
import o3.SettingsDialogClickListener
import app.dialog.AppConstants
import app.dialog.AppUpdateNavigator
import app.dialog.showGoogleAssistantDialog
import app.dialog.showNavigateToSettingsDialog
import app.dialog.showSecurityQuestionsDialog
import app.dialog.PermissionHelper
import r3.Analytics

class InfoScreenActivity : BaseActivity(), ActivityCallbacks, View.OnClickListener,
    SettingsDialogClickListener, GoogleAssistantCheckListener {

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The result from SetGarteLorActivity goes to onVoiceResult.
     */
    private val setGarteLorLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onVoiceResult(result)
    }

    /**
     * The step the button acts on. It starts at 0, and both onPageSelected (through setPageIndex)
     * and handlePageAction overwrite it, so a swipe changes which action the next tap runs.
     */
    private var pageIndex: Int = 0
    /**
     * Filled once by addFragmentModels before the adapter is built. Its order fixes the page
     * indices 0 to 3 that handlePageAction, onPageSelected and updateStepState all depend on.
     */
    private val fragmentModels = ArrayList<InfoScreenFragmentModel>()
    /**
     * Assigned to this activity in onCreate. Reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var checkGoogleAssistantInterface: GoogleAssistantCheckListener
    /**
     * Holds the outcome of the most recent checkRecognitionAvailable call, which onActivityResult
     * logs right after refreshing it.
     */
    private var recognitionAvailable = false
    /**
     * Launches PinLockActivity; the result is handled by onPinResult.
     */
    private val pinLockLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onPinResult(result)
    }
    /**
     * Launches the system overlay permission screen from launchOverlaySettings; onOverlayResult
     * reads the permission state directly afterwards.
     */
    private val overlayLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onOverlayResult(result)
    }
    /**
     * Step 0 needs both permissions. The same array is used for the request, the grant check and
     * the rationale retry.
     */
    private val permissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE
    )

    override fun getLayoutId(): Int? {
      return R.layout.activity_info_screen
    }

    /**
     * setupViewPager must run before updateStepState(true), because that call sets
     * viewPager.currentItem. If every step is already done, it finishes the activity during
     * onCreate.
     */
    private fun init() {
        ivIcon.visibility = View.GONE
        tvTitle.visibility = View.GONE
        setSupportActionBar(tbAnother)
        addFragmentModels()
        setupViewPager()
        setupButtonListener()
        updateStepState(true)
    }

    /**
     * This is reached from two settings screens. AppConstants.requestCode comes back from app
     * settings after a permanent denial. AppConstants.googleAppSettingsRequestCode comes back from
     * the Google app details screen, after which recognition is checked again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Loading is cleared for any request code before the two known codes are handled.
        super.onActivityResult(requestCode, resultCode, data)
        setLoading(false)
        if (requestCode == AppConstants.requestCode) {
            // Continues only if both permissions are now granted; otherwise the label and page
            // stay unchanged.
            if (PermissionHelper.hasPermissions(this, permissions)) {
                // The label comes first, so a move to the PIN page can set that page's own label.
                tvPermission.text = getString(R.string.please_enter_voice_lock)
                startVoiceSetup()
            }
        } else if (requestCode == AppConstants.googleAppSettingsRequestCode) {
            // This refreshes recognitionAvailable, so the event logged next reports the state
            // after the Google app settings screen.
            if (checkRecognitionAvailable().not()) {
                Analytics.logEvent("isRecognition", recognitionAvailable.toString())
                showGoogleAssistantDialog(checkGoogleAssistantInterface)
            } else {
                launchSetGarteLor()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before init so any later Google Assistant dialog gets this activity as its listener.
        checkGoogleAssistantInterface = this
        init()
    }

    override fun onComplete() {
    }

    override val callbacks: ActivityCallbacks = this

    private fun setupButtonListener() {
        // Every tap on the button goes through onClick, which dispatches on pageIndex.
        tvPermission?.setOnClickListener(this@InfoScreenActivity)
    }

    /**
     * Pages above 3 match no branch and do nothing. For page 2 the dialog's callback calls
     * updateStepState(true), which either finishes or jumps to the first page still incomplete.
     */
    private fun handlePageAction(page: Int) {
        pageIndex = page
        when (pageIndex) {
            0 -> checkAndRequestPermissions()
            1 -> launchPinLock()
            2 -> {
                showSecurityQuestionsDialog {
                    updateStepState(true)
                }
            }
            3 -> requestOverlayPermission()
        }
    }

    private fun checkAndRequestPermissions() {
        // With both permissions already granted, the system request is skipped and the voice step
        // starts directly.
        if (PermissionHelper.hasPermissions(this, permissions).not()) {
            requestPermissions()
        } else {
            startVoiceSetup()
        }
    }

    /**
     * Example: two permissions with one denied gives grantedList size 1 against 2, so the
     * rationale dialog is shown. An empty grantResults, as when the request is interrupted, makes
     * both sizes 0, and the isNotEmpty check below stops any further action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == AppConstants.requestCode) {
            val grantedList = ArrayList<String>()
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedList.add(permissions[i])
                }
            }
            if (grantedList.size == grantResults.size) {
                if (grantResults.isNotEmpty()) {
                    if (checkRecognitionAvailable().not()) {
                        showGoogleAssistantDialog(
                            checkGoogleAssistantInterface
                        )
                    } else {
                        launchSetGarteLor()
                    }
                }
            } else {
                val title = getString(R.string.mic_permission_msg)
                val message = getString(R.string.allow_read_phone_state_permission_text_2)
                PermissionHelper.dismissRationale()
                // The first lambda is the positive action and the second, empty one is the
                // negative. When no rationale should be shown, asking again would not display a
                // prompt, so app settings are opened and the result returns to onActivityResult
                // with the same requestCode.
                PermissionHelper.showRationaleDialog(this, title, message, {
                    // Shadows the callback parameter so the retry uses the activity's full
                    // permission array rather than the array passed to the callback.
                    val permissions = this.permissions
                    if (!PermissionHelper.shouldShowRationale(this, permissions)) {
                        AppUpdateNavigator.navigateToAppSettings(this, requestCode)
                    } else {
                        PermissionHelper.requestPermissions(this, permissions, requestCode)
                    }
                }, {})
            }
        }
    }

    private fun startVoiceSetup() {
        // Without a speech recognizer the voice step cannot run, so the Google Assistant dialog is
        // shown and nothing is launched.
        if (checkRecognitionAvailable().not()) {
            showGoogleAssistantDialog(
                checkGoogleAssistantInterface
            )
            return
        }

        val voiceResult = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_VOICE_INPUT", "") as String
        // A saved voice result means step 0 is already done, so the pager moves to the PIN page
        // instead of recording again.
        if (voiceResult.isNullOrEmpty()) {
            launchSetGarteLor()
        } else {
            viewPager.currentItem = 1
        }
    }

    private fun launchPinLock() {
        // The extra uses the same constant as both key and value.
        val intent = Intent(this, PinLockActivity::class.java).apply {
            putExtra(
                AppConstants.isComingFromInfoScreenKey,
                AppConstants.isComingFromInfoScreenKey
            )
        }

        val pinResult = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_PIN_INPUT", "") as String
        // A saved PIN skips PinLockActivity and moves on to the security question page.
        if (pinResult.isNullOrEmpty()) {
            pinLockLauncher.launch(intent)
        } else {
            viewPager.currentItem = 2
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.tvPermission) handlePageAction(pageIndex)
    }

    private fun onVoiceResult(activityResult: ActivityResult) {
        // The pager advances only when the screen returned RESULT_OK and the voice result was
        // actually stored. Setting currentItem fires onPageSelected, which updates pageIndex and
        // the label.
        setLoading(false)
        if (activityResult.resultCode == RESULT_OK) {
            val voiceResult = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_VOICE_INPUT", "") as String
            if (voiceResult.isNullOrEmpty().not()) {
                viewPager.currentItem = 1
            }
        }
    }

    private fun launchSetGarteLor() {
        // The same marker extra as the PIN launch is added here.
        val intent = Intent(
            this,
            SetGarteLorActivity::class.java
        ).also {
            it.putExtra(
                AppConstants.isComingFromInfoScreenKey,
                AppConstants.isComingFromInfoScreenKey
            )
        }
        setGarteLorLauncher.launch(intent)
    }

    private fun onPinResult(activityResult: ActivityResult) {
        // Works like onVoiceResult, but checks the PIN preference and moves to page 2.
        setLoading(false)
        if (activityResult.resultCode == RESULT_OK) {
            val pinResult = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_PIN_INPUT", "") as String
            if (pinResult.isNullOrEmpty().not()) {
                viewPager.currentItem = 2
            }
        }
    }

    /**
     * The result code is ignored, because the overlay settings screen does not report the choice
     * and only canDrawOverlays shows it. onResume runs after this and may then finish the activity
     * through updateStepState(false).
     */
    private fun onOverlayResult(activityResult: ActivityResult) {
        setLoading(false)
        if (Settings.canDrawOverlays(this)) {
            tvPermission.text = getString(R.string.done)
        } else {
            tvPermission.text = getString(R.string.allow)
        }
    }

    /**
     * Every call re-queries SpeechRecognizer, updates recognitionAvailable and logs an analytics
     * event, so each check is logged separately.
     */
    private fun checkRecognitionAvailable(): Boolean {
        recognitionAvailable = SpeechRecognizer.isRecognitionAvailable(this)
        Analytics.logEvent("isRecognitionAvailable", recognitionAvailable.toString())
        return recognitionAvailable
    }

    /**
     * Pages are added in the order voice, PIN, security question, overlay, and that order is the
     * index mapping used throughout this class.
     */
    private fun addFragmentModels() {
        fragmentModels.add(
            InfoScreenFragmentModel(
                R.drawable.img_one_vp,
                getString(R.string.set_voice_password),
                getString(R.string.voice_password_text)
            )
        )
        fragmentModels.add(
            InfoScreenFragmentModel(
                R.drawable.img_two_vp,
                getString(R.string.set_backup_pin),
                getString(R.string.backup_pin_text)
            )
        )

        fragmentModels.add(
            InfoScreenFragmentModel(
                R.drawable.ic_img_four_vp,
                getString(R.string.security_quetion_title),
                getString(R.string.security_quetion_data)
            )
        )

        fragmentModels.add(
            InfoScreenFragmentModel(
                R.drawable.img_three_vp,
                getString(R.string.overlay),
                getString(R.string.overlay_text)
            )
        )
    }

    private fun setupViewPager() {
        val adapter = InfoScreenPagerAdapter(supportFragmentManager, fragmentModels)
        viewPager.adapter = adapter
        // The tabs mirror the pager, so a tab tap also reaches onPageSelected.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // Updates the action button label for the step that is now shown
            override fun onPageSelected(position: Int) {
                // Each branch below shows "next" when the step is already satisfied, and otherwise
                // a prompt for the missing input.
                setPageIndex(position)
                when (getPageIndex()) {
                    0 -> {
                        if (PermissionHelper.hasPermissions(
                                this@InfoScreenActivity,
                                permissions
                            )
                        ) {
                            val voiceResult =
                                AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_VOICE_INPUT", "") as String
                            if (voiceResult.isNullOrEmpty().not()) {
                                tvPermission.text = getString(R.string.next)
                            } else {
                                tvPermission.text = getString(R.string.please_enter_voice_lock)
                            }
                        } else {
                            tvPermission.text = getString(R.string.allow)
                        }
                    }

                    1 -> {
                        val pinResult =
                            AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_PIN_INPUT", "") as String
                        if (pinResult.isNullOrEmpty().not()) {
                            tvPermission.text = getString(R.string.next)
                        } else {
                            tvPermission.text = getString(R.string.enter_pin)
                        }
                    }

                    2 -> {
                        val sharedQuestion =
                            AppPref.getInstance().sharedPreferences.getString("STRING_FOR_SECURITY_QUESTION", "") as String
                        val sharedAnswer =
                            AppPref.getInstance().sharedPreferences.getString("STRING_FOR_SECURITY_ANSWER", "") as String
                        // Both the question and the answer must be stored before the step counts
                        // as done, as in updateStepState.
                        if (sharedQuestion.isNullOrEmpty()
                                .not() && sharedAnswer.isNullOrEmpty().not()
                        ) {
                            tvPermission.text = getString(R.string.next)
                        } else {
                            tvPermission.text =
                                getString(R.string.select_question_answer_for_security)
                        }
                    }

                    3 -> {
                        if (Settings.canDrawOverlays(this@InfoScreenActivity)) {
                            tvPermission.text = getString(R.string.done)
                        } else {
                            tvPermission.text = getString(R.string.allow)
                        }
                    }
                }
            }
        })
    }

    private fun requestPermissions() {
        // The outcome is delivered to onRequestPermissionsResult under AppConstants.requestCode.
        ActivityCompat.requestPermissions(
            this,
            permissions,
            AppConstants.requestCode
        )
    }

    override fun launchOverlaySettings() {
        // The intent carries no package URI, so the system opens its general overlay settings
        // rather than this app's entry.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        overlayLauncher.launch(intent)
    }

    override fun openGoogleAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // This opens the details screen for the Google search app, which the speech recognition
        // check may depend on. The result returns under googleAppSettingsRequestCode.
        val uri = Uri.parse("package:com.google.android.googlequicksearchbox")
        intent.data = uri
        // This uses the older startActivityForResult, so the return is handled in
        // onActivityResult, not by a registered launcher.
        startActivityForResult(intent, AppConstants.googleAppSettingsRequestCode)
    }

    private fun requestOverlayPermission() {
        // If overlay drawing is already allowed, no dialog is shown and the completion check runs
        // at once.
        if (Settings.canDrawOverlays(this).not()) {
            showNavigateToSettingsDialog(this)
        } else {
            updateStepState(true)
        }
    }

    /**
     * Used by the page change listener so it reads the same index the button uses.
     */
    fun getPageIndex(): Int {
        return pageIndex
    }

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    override fun onResume() {
        super.onResume()
        // Passes false so returning to the screen can finish the activity without moving the user
        // off the page they were on.
        updateStepState(false)
    }

    // Finishes once every setup step is done; otherwise may jump to the first incomplete step
    private fun updateStepState(moveToFirst: Boolean) {
        val voiceData =
            AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_VOICE_INPUT", "") as String
        val pinData = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_PIN_INPUT", "") as String

        val securityQuetion =
            AppPref.getInstance().sharedPreferences.getString("STRING_FOR_SECURITY_QUESTION", "") as String
        val securityAsnwer =
            AppPref.getInstance().sharedPreferences.getString("STRING_FOR_SECURITY_ANSWER", "") as String
        val overlayPermission = Settings.canDrawOverlays(this)

        // All five values must be present. For example, a stored voice result and PIN with an
        // empty answer leave this false.
        val allStepsCompleted =
            !voiceData.isNullOrEmpty() &&
                    !pinData.isNullOrEmpty() &&
                    !securityQuetion.isNullOrEmpty() &&
                    !securityAsnwer.isNullOrEmpty() &&
                    overlayPermission

        if (allStepsCompleted) {
            // The flag is saved before the result is set. The return keeps the pager of a
            // finishing activity from being moved.
            AppPref.getInstance().setValue("IS_SERVICE_RUNNING", true)
            setResult(RESULT_OK)
            finish()
            return
        }
        if (moveToFirst) {
            // The first match wins. With voice and PIN stored but the question empty, the pager
            // goes to page 2 even if overlay permission is also missing.
            when {
                voiceData.isNullOrEmpty() -> viewPager.currentItem = 0
                pinData.isNullOrEmpty() -> viewPager.currentItem = 1
                securityQuetion.isNullOrEmpty() || securityAsnwer.isNullOrEmpty() -> viewPager.currentItem =
                    2

                !overlayPermission -> viewPager.currentItem = 3
            }
        }
    }
}
