/*
 * Shows a full-screen lock view as a system overlay window and removes it once the user gives a
 * spoken phrase, a drawn pattern or a four-digit PIN matching a value saved in AppPref shared
 * preferences. The constructor inflates the main view, reads the unlock feedback switches, wires
 * the icons and creates the speech recognizer and text-to-speech engine. showLockView and
 * hideLockView then add and remove that one view. The PIN and pattern screens are inflated into
 * their own overlay windows above it, sharing one layout params object and window manager. A
 * successful check removes the open windows and calls playUnlockFeedback, and release frees the
 * recognizer and speech engine.
 */
package gartelor.overlay

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.common.module.storage.AppPref
import com.skyfishjy.library.RippleBackground
import com.sm.gartelor.R
import com.sm.gartelor.activities.SecurityQuestionActivity
import com.sm.gartelor.datalayers.model.SetThemeModel
import com.takwolf.android.lock9.Lock9View
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Registers itself as the listener of its own SpeechRecognizer, so voice unlock runs through the
 * RecognitionListener callbacks below; view fields are filled in init or when a PIN or pattern
 * screen opens.
 */
class LockScreenOverlay(private val context: Context) : RecognitionListener {
    private var lockView: View? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    private var windowManager: WindowManager? = null
    private var inflater: LayoutInflater? = null
    private var rippleBackground: RippleBackground? = null
    private var voiceMicIcon: AppCompatImageView? = null
    private var pinIcon: AppCompatImageView? = null
    private var patternIcon: AppCompatImageView? = null
    private var forgotPasswordText: AppCompatTextView? = null
    private var timeText: AppCompatTextView? = null
    private var dateText: AppCompatTextView? = null

    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Built once; configureRecognizerIntent adds its extras during init and every startListening
     * call reuses this same intent.
     */
    private val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    private var textToSpeech: TextToSpeech? = null
    /**
     * True while voice unlock is switched on from the mic icon; onResults reads it to decide
     * whether to start another recognition round.
     */
    private var listening = false

    private var patternWrongText: AppCompatTextView? = null
    private var lock9View: Lock9View? = null
    private var patternView: View? = null
    private var patternBackIcon: AppCompatImageView? = null

    private var pinWrongText: AppCompatTextView? = null
    private var pinView: View? = null
    private var pinBackIcon: AppCompatImageView? = null
    private var deleteIcon: AppCompatImageView? = null
    private var zeroLabel: AppCompatTextView? = null
    private var oneLabel: AppCompatTextView? = null
    private var twoLabel: AppCompatTextView? = null
    private var threeLabel: AppCompatTextView? = null
    private var fourLabel: AppCompatTextView? = null
    private var fiveLabel: AppCompatTextView? = null
    private var sixLabel: AppCompatTextView? = null
    private var sevenLabel: AppCompatTextView? = null
    private var eightLabel: AppCompatTextView? = null
    private var nineLabel: AppCompatTextView? = null
    private var firstLabel: AppCompatTextView? = null
    private var secondLabel: AppCompatTextView? = null
    private var thirdLabel: AppCompatTextView? = null
    private var fourthLabel: AppCompatTextView? = null

    /**
     * Both switches are read once at construction, so a settings change only affects an overlay
     * created afterwards.
     */
    private val soundOnUnlock: Boolean
    private val vibrationOnUnlock: Boolean
    /**
     * Shared by the PIN, pattern and forgotten-password handlers, so a tap on any of them blocks
     * all three for 1500 ms. Example: pattern tapped at 10000 ms and PIN at 11000 ms gives 1000,
     * below 1500, so the PIN screen does not open.
     */
    private var lastClickTime: Long = 0


    init {
        soundOnUnlock = AppPref.getInstance().sharedPreferences.getBoolean("VALUE_OF_SWITCH_STATE_SOUND_ON_UNLOCK", false)
        vibrationOnUnlock = AppPref.getInstance().sharedPreferences.getBoolean("VALUE_OF_SWITCH_STATE_VIBRATION", false)
        // The recognizer, its listener and the intent extras are all set up here, so
        // toggleListening can start listening at any time after construction.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
        speechRecognizer?.setRecognitionListener(this)
        configureRecognizerIntent()
        initTextToSpeech()

        // TYPE_APPLICATION_OVERLAY exists only from Android O, so the params are built only on
        // those versions; on older ones layoutParams stays null. FLAG_NOT_FOCUSABLE keeps the
        // window from taking key input focus while touches still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                )
            }
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, so the view has no parent until showLockView adds it to the
        // window manager; showLockView checks exactly that.
        lockView = inflater?.inflate(R.layout.activity_lock_view, null)
        voiceMicIcon = lockView?.findViewById(R.id.ivVoiceMicLockScreen)
        pinIcon = lockView?.findViewById(R.id.ivPinService)
        patternIcon = lockView?.findViewById(R.id.ivPatternService)
        rippleBackground = lockView?.findViewById(R.id.rippleBackground)
        forgotPasswordText = lockView?.findViewById(R.id.tvForgotPassword)

        // With no saved pattern the pattern icon is hidden, so the pattern screen can only be
        // reached when there is something to compare against.
        val resultFromPatternInput = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_PATTERN_INPUT", "")
        if (resultFromPatternInput.isNullOrEmpty()) {
            patternIcon?.visibility = View.GONE
        }

        voiceMicIcon?.setOnClickListener {
            toggleListening()
        }
        // Each of these handlers opens a new window or activity, so without the 1500 ms check a
        // quick double tap would stack two screens.
        pinIcon?.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime >= 1500) {
                lastClickTime = currentTime
                showPinLock()
            }
        }
        patternIcon?.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime >= 1500) {
                lastClickTime = currentTime
                showPatternLock()
            }
        }
        forgotPasswordText?.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime >= 1500) {
                lastClickTime = currentTime
                openSecurityQuestion()
            }
        }
        // Fills the clock text before the first showLockView, which refreshes it again.
        updateClock()

        // The list order maps a saved theme index to a drawable: index 0 is img_one through index
        // 15 is img_sixteen.
        val arrayListThemes = ArrayList<SetThemeModel>()
        arrayListThemes.add(SetThemeModel(R.drawable.img_one))
        arrayListThemes.add(SetThemeModel(R.drawable.img_two))
        arrayListThemes.add(SetThemeModel(R.drawable.img_three))
        arrayListThemes.add(SetThemeModel(R.drawable.img_four))
        arrayListThemes.add(SetThemeModel(R.drawable.img_five))
        arrayListThemes.add(SetThemeModel(R.drawable.img_six))
        arrayListThemes.add(SetThemeModel(R.drawable.img_seven))
        arrayListThemes.add(SetThemeModel(R.drawable.img_eight))
        arrayListThemes.add(SetThemeModel(R.drawable.img_nine))
        arrayListThemes.add(SetThemeModel(R.drawable.img_ten))
        arrayListThemes.add(SetThemeModel(R.drawable.img_eleven))
        arrayListThemes.add(SetThemeModel(R.drawable.img_twelve))
        arrayListThemes.add(SetThemeModel(R.drawable.img_thirteen))
        arrayListThemes.add(SetThemeModel(R.drawable.img_fourteen))
        arrayListThemes.add(SetThemeModel(R.drawable.img_fifteen))
        arrayListThemes.add(SetThemeModel(R.drawable.img_sixteen))

        // The stored index picks the background and defaults to 0, the first image; it is used
        // directly as a list index, so it must lie between 0 and 15.
        val themePosition = AppPref.getInstance().sharedPreferences.getInt("INT_VAL_FOR_POSITION_OF_SET_THEME", 0)
        lockView?.setBackgroundResource(arrayListThemes[themePosition].image)

        // This gravity applies to the main view; showPatternLock later sets CENTER on the same
        // params object, and showPinLock and showLockView use whatever value is there at that
        // time.
        layoutParams?.gravity = Gravity.FILL_HORIZONTAL
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Looks up both text views each call and formats the current moment, the time as 24-hour hours
     * and minutes such as 09:30; the text is set only per call, so it does not tick while the view
     * stays on screen.
     */
    private fun updateClock() {
        timeText = lockView?.findViewById(R.id.tvTime)
        dateText = lockView?.findViewById(R.id.tvDate)
        val currentTime = Calendar.getInstance().time
        val formattedTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(currentTime)
        val formattedDate = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(currentTime)
        timeText?.text = formattedTime
        dateText?.text = formattedDate
    }

    /**
     * Asks for free-form dictation in the device's default language, passed as a tag such as
     * en-US, so a spoken phrase can be compared as plain text.
     */
    private fun configureRecognizerIntent() {
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
    }

    /**
     * The language is set only when initialization did not report ERROR; playUnlockFeedback speaks
     * through this engine.
     */
    private fun initTextToSpeech() {
        textToSpeech = TextToSpeech(context) { status ->
            if (status != TextToSpeech.ERROR) {
                textToSpeech?.language = Locale.getDefault()
            }
        }
    }

    override fun onBeginningOfSpeech() {}

    override fun onRmsChanged(rmsdB: Float) {}

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {
        // Not restarted here: that would cancel the pending result and ignore the listening flag.
        // onResults restarts it while listening is on.
    }

    override fun onError(error: Int) {}

    /**
     * A final result ends the recognizer's session, so while listening is on another round is
     * started at once to keep hearing phrases; when the flag is off, the recognizer is stopped
     * instead.
     */
    override fun onResults(results: Bundle?) {
        if (listening) {
            speechRecognizer?.startListening(recognizerIntent)
        } else {
            speechRecognizer?.stopListening()
        }
        // Only the first, most likely candidate is compared, and the match is exact, so casing and
        // wording must equal the saved phrase; an empty list gives null from firstOrNull.
        val resultList = results!!.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        val resultFromVoiceInput = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_VOICE_INPUT", "")
        if (resultList?.firstOrNull() == resultFromVoiceInput) {
            // Unlocked: listening ends, so no later result removes the already removed view.
            listening = false
            rippleBackground?.stopRippleAnimation()
            speechRecognizer?.cancel()
            if (lockView != null) {
                windowManager?.removeView(lockView)
            }
            playUnlockFeedback()
        }
    }

    override fun onPartialResults(partialResults: Bundle?) {}

    override fun onEvent(eventType: Int, params: Bundle?) {}

    override fun onReadyForSpeech(params: Bundle?) {}

    /**
     * The flag and the ripple animation change together, so the ripple shows exactly while
     * listening is meant to run. stopListening can still deliver a last result, which onResults
     * handles without restarting because the flag is already false.
     */
    private fun toggleListening() {
        if (listening) {
            listening = false
            rippleBackground?.stopRippleAnimation()
            speechRecognizer?.stopListening()
        } else {
            listening = true
            rippleBackground?.startRippleAnimation()
            speechRecognizer?.startListening(recognizerIntent)
        }
    }

    /**
     * Each call inflates a fresh pattern view and adds it as its own window above the lock view;
     * the back icon removes only that window, leaving the lock view underneath.
     */
    private fun showPatternLock() {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        patternView = inflater?.inflate(R.layout.layout_pattern_lock_view_for_service, null)
        layoutParams?.gravity = Gravity.CENTER
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager?.addView(patternView, layoutParams)

        patternBackIcon = patternView?.findViewById(R.id.ivBack)
        patternBackIcon?.setOnClickListener {
            if (patternView != null) {
                windowManager?.removeView(patternView)
            }
        }
        patternWrongText = patternView?.findViewById(R.id.tvMessageWrongPattern)
        setupPatternListener()
    }

    private fun setupPatternListener() {
        lock9View = patternView?.findViewById(R.id.lock_9_view)
        // The saved pattern is read once when the screen opens, and the callback compares every
        // attempt against that value.
        val digitsFromPatternInput = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_PATTERN_INPUT", "")

        lock9View?.setGestureCallback(object : Lock9View.GestureCallback {
            override fun onGestureFinished(ids: IntArray?) {
                // Lock9View reports the touched nodes as ids, which are joined with no separator
                // into one string; ids 1, 5 and 9 give "159", which must equal the saved pattern
                // string exactly.
                val numberStrings = arrayOfNulls<String>(ids!!.size)
                for (i in ids.indices) {
                    numberStrings[i] = ids[i].toString()
                }
                val stringBuilder = StringBuffer()
                for (numberString in numberStrings) {
                    stringBuilder.append(numberString)
                }
                // With no saved pattern every gesture shows the no_pattern message instead of
                // being compared.
                if (digitsFromPatternInput.isNullOrEmpty()) {
                    patternWrongText?.visibility = View.VISIBLE
                    patternWrongText?.text = lock9View?.context!!.getString(R.string.no_pattern)
                } else if (digitsFromPatternInput == stringBuilder.toString()) {
                    // On a match the lock view is removed first, then the pattern window, and only
                    // then is the feedback played.
                    if (windowManager != null) {
                        if (lockView != null) {
                            windowManager?.removeView(lockView)
                        }
                        if (patternView != null) {
                            windowManager?.removeView(patternView)
                        }
                    }
                    playUnlockFeedback()
                } else {
                    patternWrongText?.visibility = View.VISIBLE
                    patternWrongText?.text = lock9View?.context!!.getString(R.string.wrong_pattern)
                }
            }

            // Touching any node hides the message left by the previous attempt.
            override fun onNodeConnected(ids: IntArray?) {
                patternWrongText?.visibility = View.GONE
            }
        })
    }

    /**
     * Works like showPatternLock but sets no gravity, so this window uses whatever gravity the
     * shared params hold at the time.
     */
    private fun showPinLock() {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        pinView = inflater?.inflate(R.layout.layout_pin_lock_view_for_service, null)
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager?.addView(pinView, layoutParams)

        firstLabel = pinView?.findViewById(R.id.tvFirstService)
        secondLabel = pinView?.findViewById(R.id.tvSecondService)
        thirdLabel = pinView?.findViewById(R.id.tvThirdService)
        fourthLabel = pinView?.findViewById(R.id.tvFourthService)
        oneLabel = pinView?.findViewById(R.id.tvOneService)
        twoLabel = pinView?.findViewById(R.id.tvTwoService)
        threeLabel = pinView?.findViewById(R.id.tvThreeService)
        fourLabel = pinView?.findViewById(R.id.tvFourService)
        fiveLabel = pinView?.findViewById(R.id.tvFiveService)
        sixLabel = pinView?.findViewById(R.id.tvSixService)
        sevenLabel = pinView?.findViewById(R.id.tvSevenService)
        eightLabel = pinView?.findViewById(R.id.tvEightService)
        nineLabel = pinView?.findViewById(R.id.tvNineService)
        zeroLabel = pinView?.findViewById(R.id.tvZeroService)
        deleteIcon = pinView?.findViewById(R.id.ivDeleteService)
        pinBackIcon = pinView?.findViewById(R.id.ivBackPin)
        pinWrongText = pinView?.findViewById(R.id.tvMessageWrongPin)

        // If removing the window throws, the exception is caught and ignored, so the tap simply
        // has no effect.
        pinBackIcon?.setOnClickListener {
            try {
                if (pinView != null) {
                    windowManager?.removeView(pinView)
                }
            } catch (e: Exception) {

            }
        }
        setupPinButtons()
    }

    /**
     * Places the digit in the first empty slot of four, in order; after 7 and 2, a tap on 4 lands
     * in thirdLabel. The error message is hidden only when the first slot fills, which marks a new
     * attempt, and filling the fourth slot runs verifyPinInput.
     */
    private fun onPinDigit(digit: String) {
        if (firstLabel?.text.toString().isEmpty()) {
            pinWrongText?.visibility = View.GONE
            firstLabel?.text = digit
        } else if (secondLabel?.text.toString().isEmpty()) {
            secondLabel?.text = digit
        } else if (thirdLabel?.text.toString().isEmpty()) {
            thirdLabel?.text = digit
        } else if (fourthLabel?.text.toString().isEmpty()) {
            fourthLabel?.text = digit
            verifyPinInput()
        }
    }

    private fun verifyPinInput() {
        // Concatenation turns the last CharSequence into text as well, so slots holding 1, 2, 3
        // and 4 give "1234", compared exactly with the saved RESULT_FROM_PIN_INPUT string.
        val pinInput = firstLabel?.text.toString() + secondLabel?.text.toString() + thirdLabel?.text.toString() + fourthLabel?.text
        val pinInputFromPinScreen = AppPref.getInstance().sharedPreferences.getString("RESULT_FROM_PIN_INPUT", "")

        if (pinInput == pinInputFromPinScreen) {
            // Here the feedback plays before the windows are removed, and the PIN window goes
            // before the lock view.
            playUnlockFeedback()
            windowManager?.run {
                pinView?.let { removeView(it) }
                lockView?.let { removeView(it) }
            }
        } else {
            // A wrong PIN clears all four slots, so the next digit starts again in the first one.
            firstLabel?.text = ""
            secondLabel?.text = ""
            thirdLabel?.text = ""
            fourthLabel?.text = ""

            pinWrongText?.visibility = View.VISIBLE
            pinWrongText?.text = context.getString(R.string.wrong_pin)
        }
    }

    /**
     * Clears the last filled slot by searching from the fourth back to the first; with no digits
     * entered it does nothing.
     */
    private fun deleteLastDigit() {
        if (fourthLabel?.text.toString().isNotEmpty()) {
            fourthLabel?.text = ""
        } else if (thirdLabel?.text.toString().isNotEmpty()) {
            thirdLabel?.text = ""
        } else if (secondLabel ?.text.toString().isNotEmpty()) {
            secondLabel?.text = ""
        } else if (firstLabel?.text.toString().isNotEmpty()) {
            firstLabel?.text = ""
        }
    }

    /**
     * The lock view is removed before the activity starts so the question screen is not covered by
     * the overlay. NEW_TASK lets the activity start from a context that is not an Activity, and
     * CLEAR_TASK clears the task it is launched into.
     */
    private fun openSecurityQuestion() {
        if (lockView != null) {
            windowManager?.removeView(lockView)
        }
        val intent = Intent(context, SecurityQuestionActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
    }

    private fun setupPinButtons() {
        oneLabel?.setOnClickListener { onPinDigit("1") }
        twoLabel?.setOnClickListener { onPinDigit("2") }
        threeLabel?.setOnClickListener { onPinDigit("3") }
        fourLabel?.setOnClickListener { onPinDigit("4") }
        fiveLabel?.setOnClickListener { onPinDigit("5") }
        sixLabel?.setOnClickListener { onPinDigit("6") }
        sevenLabel?.setOnClickListener { onPinDigit("7") }
        eightLabel?.setOnClickListener { onPinDigit("8") }
        nineLabel?.setOnClickListener { onPinDigit("9") }
        zeroLabel?.setOnClickListener { onPinDigit("0") }
        deleteIcon?.setOnClickListener { deleteLastDigit() }

    }

    /**
     * QUEUE_FLUSH drops any speech still queued so the unlocked message plays at once; the
     * vibration lasts 100 ms. Each part runs only if its switch was on at construction.
     */
    private fun playUnlockFeedback() {
        if (soundOnUnlock) {
            textToSpeech?.speak(context.getString(R.string.unlocked), TextToSpeech.QUEUE_FLUSH, null)
        }
        if (vibrationOnUnlock) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(100)
        }
    }

    /**
     * Refreshes the clock on every show, then adds the view only when it is not shown, has no
     * window token and has no parent, so repeated calls do not add it twice; any exception from
     * these steps is caught and ignored.
     */
    fun showLockView() {
        updateClock()
        try {
            if (!lockView!!.isShown) {
                if (lockView!!.windowToken == null) {
                    if (lockView!!.parent == null) {
                        windowManager?.addView(lockView, layoutParams)
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    // Frees the recognizer and the speech engine once this overlay is replaced or its service ends.
    fun release() {
        speechRecognizer?.destroy()
        textToSpeech?.shutdown()
    }

    /**
     * Removes the main view only while it is shown, so a call after an unlock path has already
     * removed it does nothing.
     */
    fun hideLockView() {
        if (lockView!!.isShown) {
            windowManager?.removeView(lockView)
        }
    }
}
