package com.sm.gartelor.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.common.module.storage.AppPref
import com.sm.gartelor.R
import k3.BaseActivity
import o3.ActivityCallbacks
import gartelor.overlay.LockScreenOverlay

class SecurityQuestionActivity : BaseActivity(), ActivityCallbacks,
    View.OnClickListener {

    // ===== Properties =====
    override val callbacks: ActivityCallbacks
        get() = this

    override fun getLayoutId(): Int = R.layout.activity_security_quetion

    // ===== Lifecycle =====
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    // Set before opening MainActivity so that onPause does not close the app
    private var navigatingToMain = false

    /**
     * Any pause except the planned move to MainActivity closes every activity in the task and
     * shows the lock overlay, so leaving this screen locks the app again.
     */
    override fun onPause() {
        super.onPause()
        if (!navigatingToMain) {
            finishAffinity()
            restartApp()
        }
    }

    override fun onComplete() {
        // No specific completion logic needed for this activity
    }


    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only on first creation, so the loading state
        // is always cleared while this screen is visible.
        BaseActivity.setLoading(false)
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvOkayDialogService -> verifyAnswer()
            R.id.tvCancelDialogService -> finish()
        }
    }

    // ==============================
    // Private Helper Functions
    // ==============================

    // Shows the saved security question and sets up the click listeners
    private fun init() {

        BaseActivity.setLoading(false)

        // Show security question if available
        findViewById<AppCompatTextView>(R.id.tvQuestion)?.let { textView ->
            val question = AppPref.instance.sharedPreferences
                .getString("STRING_FOR_SECURITY_QUESTION", "") as String
            textView.text = question
        }

        setClickListeners()
    }

    // Assigns click listeners for confirm and cancel buttons
    private fun setClickListeners() {
        findViewById<AppCompatTextView>(R.id.tvOkayDialogService)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvCancelDialogService)?.setOnClickListener(this)
    }

    // Compares user's answer with the saved one; on a match clears the stored locks and opens MainActivity
    private fun verifyAnswer() {
        val savedAnswer =
            AppPref.instance.sharedPreferences
                .getString("STRING_FOR_SECURITY_ANSWER", "") as String

        val userAnswer = findViewById<AppCompatEditText>(R.id.edtAnswer)?.text.toString()

        // Plain string equality, so case and surrounding spaces must match the saved answer
        // exactly.
        if (userAnswer == savedAnswer) {

            // Clear all stored lock inputs
            AppPref.instance.setValue("RESULT_FROM_VOICE_INPUT", "")
            AppPref.instance.setValue("RESULT_FROM_PIN_INPUT", "")
            AppPref.instance.setValue("RESULT_FROM_PATTERN_INPUT", "")
            // The switch flag is reset along with the cleared voice, PIN and pattern values.
            AppPref.instance.setValue("VALUE_OF_SWITCH_STATE", false)

            // Must be set before launchActivity. Opening MainActivity pauses this screen, and
            // without the flag onPause would close the task and show the lock overlay.
            navigatingToMain = true
            launchActivity(Intent(this, MainActivity::class.java))
            finish()

        } else {
            // A wrong answer only shows an error and empties the field. No attempt count is kept
            // here.
            findViewById<AppCompatEditText>(R.id.edtAnswer).error = getString(R.string.wrong_answer)
            findViewById<AppCompatEditText>(R.id.edtAnswer).setText("")
        }
    }

    // Closes all activities and hands over to the lock screen overlay
    private fun restartApp() {
        finishAffinity()
        LockScreenOverlay(this).showLockView()
    }
}
