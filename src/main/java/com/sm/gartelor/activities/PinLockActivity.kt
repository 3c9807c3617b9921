/*
 * Runs a four-slot PIN pad that sets or changes a PIN kept in shared preferences under
 * "RESULT_FROM_PIN_INPUT". Every tap arrives in onClick, which routes it to the digit, delete,
 * visibility, back and Done handlers. Done moves through stages held in oldPinVerified and
 * confirmingPassword: check the stored PIN (skipped when none is stored), capture a new PIN, then
 * require it typed again. The text views tvFirst to tvFourth are the only buffer of entered digits
 * and are cleared between stages. On a match the PIN is saved; the screen then either returns
 * RESULT_OK through onBackPressed, when launched with the info-screen extra, or shows a
 * confirmation dialog and finishes.
 */
package com.sm.gartelor.activities

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.common.module.storage.AppPref
import com.sm.gartelor.R
import k3.BaseActivity
import kotlinx.android.synthetic.main.activity_pin_lock.*
import o3.ActivityCallbacks
import app.dialog.AdHelper
import app.dialog.AppConstants
import app.dialog.showPinConfirmationDialog
import r3.Analytics

class PinLockActivity : BaseActivity(), ActivityCallbacks, View.OnClickListener {

    /**
     * Whether the slots currently show plain digits; only togglePasswordVisibility flips it.
     */
    private var passwordShown = false
    /**
     * Becomes true once the first new PIN is captured, after which Done compares the slots against
     * firstPin.
     */
    private var confirmingPassword = false
    /**
     * Set true by loadSavedPin when no PIN is stored, or by verifyOldPin on a match; while false,
     * Done checks the old PIN instead of accepting a new one.
     */
    private var oldPinVerified = false
    /**
     * Stays empty unless the extra exists, so the return-result path is chosen only when the
     * extra's value equals AppConstants.isComingFromInfoScreenKey itself.
     */
    private var intentExtra: String = ""
    /**
     * The first entry of the new PIN; it is always four characters, because it is built only once
     * every slot holds a digit.
     */
    private var firstPin = ""

    // -----------------------------------------------------------------------
    // Activity lifecycle
    // -----------------------------------------------------------------------

    override val callbacks: ActivityCallbacks = this

    override fun getLayoutId(): Int? = R.layout.activity_pin_lock

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onBackPressed() {
        // The successful save in handleDone also calls this method, so RESULT_OK is how a saved
        // PIN is reported back to the info screen.
        if (intentExtra == AppConstants.isComingFromInfoScreenKey) {
            setResult(RESULT_OK)
        } else {
            AdHelper.showInterstitial(this)
        }
        super.onBackPressed()
    }

    override fun onComplete() {}

    // -----------------------------------------------------------------------
    // Setup
    // -----------------------------------------------------------------------

    private fun init() {
        AdHelper.loadBanner(this, findViewById(R.id.adView))
        AdHelper.loadInterstitial(this)
        // Must run before anything reads intentExtra; loadSavedPin then fixes oldPinVerified
        // before the first Done press.
        readIntentExtra()
        setToolbar(findViewById(R.id.tbAnother))
        // The returned PIN is ignored here; the call is made for its effect on the subtitle and on
        // oldPinVerified.
        loadSavedPin()
        findViewById<AppCompatTextView>(R.id.txtToolbar).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.txtToolbar)
            ?.text = getString(R.string.pin_lock_activity)
        setClickListeners()
        findViewById<AppCompatTextView>(R.id.tvDone)?.visibility = View.VISIBLE
    }

    private fun readIntentExtra() {
        if (intent.hasExtra(AppConstants.isComingFromInfoScreenKey)) {
            // A null value leaves intentExtra empty, so the ad path is taken on back.
            intent.getStringExtra(AppConstants.isComingFromInfoScreenKey)?.let {
                intentExtra = it
            }
        }
    }

    private fun loadSavedPin(): String {
        val savedPin = AppPref.getInstance()
            .sharedPreferences
            .getString("RESULT_FROM_PIN_INPUT", "")!!

        // Logs only asterisks of the PIN's length, e.g. "1234" becomes "****".
        Analytics.log("pref ", "*".repeat(savedPin.length))

        // Without a stored PIN there is no old PIN to check first
        if (savedPin.isNotEmpty()) {
            findViewById<AppCompatTextView>(R.id.txtSubToolbar)
                .text = getString(R.string.enter_old_password)
        } else {
            oldPinVerified = true
        }
        return savedPin
    }

    private fun setClickListeners() {
        findViewById<AppCompatTextView>(R.id.tvOne)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvFour)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvSeven)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvTwo)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvFive)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvEight)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvThree)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvSix)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvNine)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivDelete)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivPasswordShow)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvZero)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvDone)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivBackToolbar)?.setOnClickListener(this)
    }

    // -----------------------------------------------------------------------
    // PIN pad logic
    // -----------------------------------------------------------------------

    private fun appendDigit(digit: String) {
        when {
            // Fills the leftmost empty slot; e.g. slots "1","2","","" and a tap on 5 set the third
            // to "5". With all four filled no branch matches and the digit is dropped.
            tvFirst.text.toString().isEmpty() -> tvFirst.text = digit
            tvSecond.text.toString().isEmpty() -> tvSecond.text = digit
            tvThird.text.toString().isEmpty() -> tvThird.text = digit
            tvFourth.text.toString().isEmpty() -> tvFourth.text = digit
        }
    }

    private fun deleteDigit() {
        when {
            // Clears the rightmost filled slot, so deletion mirrors entry order; with all slots
            // empty nothing happens.
            tvFourth.text.toString().isNotEmpty() -> tvFourth.text = ""
            tvThird.text.toString().isNotEmpty() -> tvThird.text = ""
            tvSecond.text.toString().isNotEmpty() -> tvSecond.text = ""
            tvFirst.text.toString().isNotEmpty() -> tvFirst.text = ""
        }
    }

    private fun handleDone() {
        when {
            // No slot-count check happens at this stage: the entry is compared as it stands and
            // fails unless it equals the stored string.
            !oldPinVerified -> verifyOldPin()

            !confirmingPassword -> {
                if (tvFirst?.text.toString().isEmpty() ||
                    tvSecond?.text.toString().isEmpty() ||
                    tvThird?.text.toString().isEmpty() ||
                    tvFourth?.text.toString().isEmpty()
                ) {
                    showToast("Please enter PIN", true)
                } else {
                    // Joins the slots in order, e.g. 1,2,3,4 gives "1234".
                    firstPin = "${tvFirst?.text}${tvSecond?.text}${tvThird?.text}${tvFourth?.text}"
                    tvFirst?.text = ""
                    tvSecond?.text = ""
                    tvThird?.text = ""
                    tvFourth?.text = ""
                    findViewById<AppCompatTextView>(R.id.txtSubToolbar)
                        ?.text = getString(R.string.confirm_password)
                    confirmingPassword = true
                    Analytics.log("come", "three")
                }
            }

            else -> {
                // No emptiness check here: a partial second entry is shorter than the
                // four-character firstPin and falls into the mismatch branch.
                val confirmedPin = "${tvFirst?.text}${tvSecond?.text}${tvThird?.text}${tvFourth?.text}"
                if (firstPin == confirmedPin) {
                    if (intentExtra == AppConstants.isComingFromInfoScreenKey) {
                        AppPref.getInstance().setValue("RESULT_FROM_PIN_INPUT", confirmedPin)
                        onBackPressed()
                    } else {
                        AppPref.getInstance().setValue("RESULT_FROM_PIN_INPUT", confirmedPin)
                        // The dialog's callback finishes the activity and then shows an
                        // interstitial.
                        this@PinLockActivity.showPinConfirmationDialog {
                            this@PinLockActivity.finish()
                            AdHelper.showInterstitial(this@PinLockActivity)
                        }
                    }
                } else {
                    // Only the slots are cleared; firstPin and confirmingPassword stay, so the
                    // user retries the confirmation rather than the first entry.
                    tvFirst?.text = ""
                    tvSecond?.text = ""
                    tvThird?.text = ""
                    tvFourth?.text = ""
                    showToast(getString(R.string.pin_does_not_match), true)
                }
            }
        }
    }

    private fun verifyOldPin() {
        val enteredPin = "${tvFirst.text}${tvSecond.text}${tvThird.text}${tvFourth.text}"
        Analytics.log("come", "one")
        // The stored PIN is reread on every attempt. loadSavedPin also resets the subtitle to the
        // old-password prompt and may set oldPinVerified, but the next line overwrites that flag
        // with the comparison result.
        val savedPin = loadSavedPin()

        oldPinVerified = savedPin == enteredPin
        if (oldPinVerified) {
            // Replaces the old-password prompt set by loadSavedPin; on a failed match that prompt
            // remains.
            findViewById<AppCompatTextView>(R.id.txtSubToolbar)
                .text = getString(R.string.enter_password)
            tvFirst.text = ""
            tvSecond.text = ""
            tvThird.text = ""
            tvFourth.text = ""
        } else {
            tvFirst.text = ""
            tvSecond.text = ""
            tvThird.text = ""
            tvFourth.text = ""
            showToast(getString(R.string.pin_not_match), true)
        }
    }

    private fun togglePasswordVisibility() {
        if (passwordShown) {
            // PasswordTransformationMethod masks the digits, and HideReturnsTransformationMethod
            // shows them plainly; the icon switches to ic_blind when masked and ic_eye when shown.
            tvFirst.transformationMethod = PasswordTransformationMethod.getInstance()
            tvSecond.transformationMethod = PasswordTransformationMethod.getInstance()
            tvThird.transformationMethod = PasswordTransformationMethod.getInstance()
            tvFourth.transformationMethod = PasswordTransformationMethod.getInstance()
            passwordShown = false
            findViewById<AppCompatImageView>(R.id.ivPasswordShow)
                .setImageResource(R.drawable.ic_blind)
        } else {
            tvFirst.transformationMethod = HideReturnsTransformationMethod.getInstance()
            tvSecond.transformationMethod = HideReturnsTransformationMethod.getInstance()
            tvThird.transformationMethod = HideReturnsTransformationMethod.getInstance()
            tvFourth.transformationMethod = HideReturnsTransformationMethod.getInstance()
            passwordShown = true
            findViewById<AppCompatImageView>(R.id.ivPasswordShow)
                .setImageResource(R.drawable.ic_eye)
        }
    }

    // -----------------------------------------------------------------------
    // Click dispatch
    // -----------------------------------------------------------------------

    override fun onClick(v: View?) {
        // A null view or an unlisted id falls through and does nothing; the toolbar back button
        // goes through onBackPressed, so it gets the same result and ad handling as the system
        // back.
        when (v?.id) {
            R.id.tvOne   -> appendDigit("1")
            R.id.tvFour  -> appendDigit("4")
            R.id.tvSeven -> appendDigit("7")
            R.id.tvTwo   -> appendDigit("2")
            R.id.tvFive  -> appendDigit("5")
            R.id.tvEight -> appendDigit("8")
            R.id.tvThree -> appendDigit("3")
            R.id.tvSix   -> appendDigit("6")
            R.id.tvNine  -> appendDigit("9")
            R.id.tvZero  -> appendDigit("0")
            R.id.ivDelete -> deleteDigit()
            R.id.tvDone  -> handleDone()
            R.id.ivPasswordShow -> togglePasswordVisibility()
            R.id.ivBackToolbar  -> onBackPressed()
        }
    }
}
