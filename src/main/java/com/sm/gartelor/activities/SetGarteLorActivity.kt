/*
 * Records a spoken phrase to use as a voice lock. A tap on the mic or try-again button switches a
 * SpeechRecognizer between listening and stopped, but only when a network is available; otherwise
 * an internet dialog is shown. When results arrive, the first candidate is kept in recognizedText
 * and a save-password dialog is shown. Confirming it stores the phrase in AppPref under
 * "RESULT_FROM_VOICE_INPUT", sets RESULT_OK and finishes. The recognizer is created in onCreate
 * before any listener is attached and is destroyed in onDestroy.
 */
package com.sm.gartelor.activities

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.common.module.storage.AppPref
import com.skyfishjy.library.RippleBackground
import com.sm.gartelor.R
import k3.BaseActivity
import o3.ActivityCallbacks
import o3.SavePasswordDialogListener
import app.dialog.AdHelper
import app.dialog.AppConstants
import app.dialog.AppUpdateNavigator
import app.dialog.showInternetConnectionDialog
import app.dialog.showSavePasswordDialog
import r3.Analytics
import java.util.Locale

class SetGarteLorActivity : BaseActivity(), ActivityCallbacks,
    View.OnClickListener, RecognitionListener, SavePasswordDialogListener {

    override fun getLayoutId(): Int = R.layout.activity_set_voice_lock

    override fun onComplete() {}

    // --- SAVE PASSWORD DIALOG CALLBACK ---
    override fun onSavePasswordConfirmed() {
        // Runs when the user confirms the dialog opened by deliverResult; it stops the ripple, the
        // recognizer and the mic animation before the phrase from onResults is saved.
        findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
        speechRecognizer.stopListening()
        findViewById<LottieAnimationView>(R.id.micAnimation).pauseAnimation()

        // Save the spoken phrase
        AppPref.instance.setValue("RESULT_FROM_VOICE_INPUT", recognizedText)

        findViewById<LottieAnimationView>(R.id.micAnimation).pauseAnimation()

        // RESULT_OK tells the launching activity that a voice phrase has been stored.
        setResult(RESULT_OK)
        finish()
    }

    override val callbacks: ActivityCallbacks = this

    /**
     * Holds the info-screen extra; onBackPressed compares it with the key itself, so only a launch
     * whose extra equals that key returns RESULT_OK on back.
     */
    private var launchSource: String = ""

    private lateinit var speechRecognizer: SpeechRecognizer
    private lateinit var speechRecognitionIntent: Intent
    /**
     * Records whether toggleListening last started the recognizer, which decides whether the next
     * tap starts or stops listening.
     */
    private var isListening = false
    /**
     * First recognition candidate from onResults; it stays empty until a non-empty result list
     * arrives.
     */
    private var recognizedText: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The recognizer must exist before init attaches the click listeners, because any mic or
        // try-again tap calls toggleListening, which uses it.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        speechRecognizer.setRecognitionListener(this)

        speechRecognitionIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        configureRecognizerIntent()

        init()
    }

    // ==============================
    // Private Helper Functions
    // ==============================

    // Sets up the speech recognition intent for free-form input in the default language
    private fun configureRecognizerIntent() {
        SpeechRecognizer.isRecognitionAvailable(this)

        speechRecognitionIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )

        // toLanguageTag gives a tag such as "en-US", the form that EXTRA_LANGUAGE takes.
        speechRecognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
    }

    // Sets up the toolbar and title, reads the intent extras and attaches click listeners
    private fun init() {
        // Toolbar setup
        setToolbar(findViewById(R.id.tbAnother))
        findViewById<AppCompatTextView>(R.id.txtToolbar).text = getString(R.string.voice_lock)

        readIntentExtras()
        setClickListeners()
    }


    // Reads launch source from intent extras
    private fun readIntentExtras() {
        // Without the extra, launchSource stays ""; the elvis operator also turns an extra that is
        // present but null into "".
        if (intent.hasExtra(AppConstants.isComingFromInfoScreenKey)) {
            launchSource = intent.getStringExtra(AppConstants.isComingFromInfoScreenKey) ?: ""
        }
    }

    // Attach click listeners only to this activity
    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivVoiceMic)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivBackToolbar)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvTryAgain)?.setOnClickListener(this)
    }

    // Adjusts UI and speech engine state for start/stop listening
    private fun toggleListening() {
        // The network check runs on every tap, including a stop; without a network, isListening
        // and the recognizer are left as they are.
        if (AppUpdateNavigator.isNetworkAvailable(this)) {
            // Example: the first tap sets isListening to true and starts recognition; the second
            // tap sets it to false and calls stopListening, so the engine finishes on the speech
            // heard so far.
            if (isListening) {
                isListening = false
                Analytics.log("StartListening", "calledstop")
                findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
                findViewById<LottieAnimationView>(R.id.micAnimation).pauseAnimation()
                speechRecognizer.stopListening()
            } else {
                isListening = true
                findViewById<RippleBackground>(R.id.rippleBackground).startRippleAnimation()
                findViewById<LottieAnimationView>(R.id.micAnimation).playAnimation()
                speechRecognizer.startListening(speechRecognitionIntent)
                Analytics.log("StartListening", "called")
            }
        } else {
            // No internet handling if needed
            showInternetConnectionDialog()
        }
    }

    override fun onEndOfSpeech() {
        // Listening is not restarted here: a new start would cancel the result still to come.
    }

    override fun onResults(results: Bundle?) {
        // If the activity is already finishing, recognition is stopped and finish is called, and
        // the results below are still processed.
        if (isFinishing) {
            speechRecognizer.stopListening()
            finish()
        }

        // The engine puts its most likely transcription first, so index 0 is taken as the phrase.
        val resultsList =
            results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) as ArrayList<String>
        if (resultsList.isNotEmpty()) {
            recognizedText = resultsList[0]
            // Successful recognition
            findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
            speechRecognizer.stopListening()
            findViewById<LottieAnimationView>(R.id.micAnimation).pauseAnimation()

            // The dialog is shown only while the activity is not finishing, and runOnUiThread
            // posts it to the main thread.
            if (!isFinishing) {
                runOnUiThread {
                    deliverResult(this@SetGarteLorActivity)
                }
            }

            if (isFinishing) finish()

            // The reset lets the next mic tap start a fresh recognition rather than take the stop
            // branch.
            isListening = false
        } else {
            // No recognized speech — show retry
            findViewById<AppCompatTextView>(R.id.tvTryAgain).visibility = View.VISIBLE
            // The recognizer has stopped, so the try-again tap starts listening instead of stopping.
            isListening = false
        }
    }

    override fun onReadyForSpeech(bundle: Bundle?) {
        // Speech engine ready
    }

    override fun onBeginningOfSpeech() {
        // User started speaking
    }

    override fun onRmsChanged(rmsdB: Float) {
        // Microphone level changed
    }

    override fun onBufferReceived(bytes: ByteArray?) {}

    /**
     * Errors leave the ripple, the animation and isListening as they were, so after an error the
     * next tap takes the stop branch.
     */
    override fun onError(error: Int) {
        // Recognition error
    }

    override fun onPartialResults(bundle: Bundle?) {}

    override fun onEvent(eventType: Int, params: Bundle?) {}

    /**
     * Coming from the info screen, the caller gets RESULT_OK even if no phrase was saved; any
     * other launch shows an interstitial before the activity closes.
     */
    override fun onBackPressed() {
        if (launchSource == AppConstants.isComingFromInfoScreenKey) {
            setResult(RESULT_OK)
        } else {
            AdHelper.showInterstitial(this)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The recognizer is released before super.onDestroy, while the activity is still intact.
        speechRecognizer.destroy()
        super.onDestroy()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivVoiceMic, R.id.tvTryAgain -> toggleListening()
            R.id.ivBackToolbar -> onBackPressed()
        }
    }

    /**
     * Passes the activity and the phrase recognized in onResults to the save-password dialog.
     */
    private fun deliverResult(activity: SetGarteLorActivity) {

            // Show custom save password dialog
            activity.showSavePasswordDialog(activity, activity.recognizedText)

    }

}
