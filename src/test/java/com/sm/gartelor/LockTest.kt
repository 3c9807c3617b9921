/*
 * Drives the lock-screen overlay, security-question recovery and ForeGroundService under
 * Robolectric, and observes results through the list of views added to the window manager, the
 * main looper and the AppPref singleton, where each test stores its lock secrets first. Showing
 * LockScreenOverlay adds one view, opening PIN or pattern input adds a second, and a correct
 * unlock removes them all, so the size of views() is the main signal. Effects such as spoken text
 * or recognizer starts are checked only after idle() has drained the main looper.
 */
package com.sm.gartelor

import android.app.Notification
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.speech.SpeechRecognizer
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.common.module.storage.AppPref
import com.skyfishjy.library.RippleBackground
import com.sm.gartelor.activities.MainActivity
import com.sm.gartelor.activities.SecurityQuestionActivity
import com.sm.gartelor.service.ForeGroundService
import gartelor.overlay.LockScreenOverlay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/** Lock overlay, recovery behind "forgot password", foreground service. */
@RunWith(RobolectricTestRunner::class)
class LockTest {
    /**
     * This application context is used for every overlay, service and system-service lookup in the
     * class.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a process-wide preference store; each test writes the keys it depends on before the
     * overlay is shown.
     */
    private val pref = AppPref.instance

    @Test
    fun overlayShowsThemeAndClockAndTheSavedPhraseUnlocks() {
        // Theme index 3 selects the fourth background, which the assert below checks as img_four.
        pref.setValue("INT_VAL_FOR_POSITION_OF_SET_THEME", 3)
        pref.setValue("RESULT_FROM_VOICE_INPUT", "open sesame")
        pref.setValue("VALUE_OF_SWITCH_STATE_SOUND_ON_UNLOCK", true)
        LockScreenOverlay(app).showLockView()
        val lock = views().single()
        assertEquals(R.drawable.img_four, shadowOf(lock.background).createdFromResId)
        val now = Date()
        assertEquals(SimpleDateFormat("HH:mm", Locale.getDefault()).format(now), text(lock, R.id.tvTime))
        assertEquals(SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(now), text(lock, R.id.tvDate))
        // No pattern is stored here, so the pattern entry icon stays gone.
        assertEquals(View.GONE, lock.requireViewById<View>(R.id.ivPatternService).visibility)

        lock.requireViewById<View>(R.id.ivVoiceMicLockScreen).performClick()
        idle()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The recognizer must not restart when speech ends, because a restart would replace the
        // pending result.
        assertFalse(restartsAtEndOfSpeech(recognizer))
        // A near-miss phrase leaves the overlay in place; only the exact saved phrase removes it.
        recognizer.triggerOnResults(heard("open says me"))
        assertEquals(listOf(lock), views())
        recognizer.triggerOnResults(heard("open sesame"))
        assertTrue(views().isEmpty())
        assertFalse("listening ends on unlock", lock.requireViewById<RippleBackground>(R.id.rippleBackground).isRippleAnimationRunning)
        idle()
        // With the sound-on-unlock switch on, the overlay speaks "Unlocked". Vibration is not
        // enabled in this test, so the vibrator records zero milliseconds.
        assertEquals("Unlocked", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        assertEquals(0L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun pinPadUnlocksOnlyWithTheStoredPin() {
        pref.setValue("RESULT_FROM_PIN_INPUT", "1234")
        pref.setValue("VALUE_OF_SWITCH_STATE_VIBRATION", true)
        // tapOnLock opens the PIN pad as a second view on top of the lock.
        val pin = tapOnLock(R.id.ivPinService)
        // Index 0 is a filler so that a digit character maps straight to its key id; only digits 1
        // to 5 can be typed.
        val keys = listOf(0, R.id.tvOneService, R.id.tvTwoService, R.id.tvThreeService, R.id.tvFourService, R.id.tvFiveService)
        fun type(digits: String) = digits.forEach { pin.requireViewById<View>(keys[it - '0']).performClick() }
        type("1235")
        // A wrong four-digit PIN shows the message, clears the dots and keeps both the lock and
        // the pad on screen.
        assertEquals(app.getString(R.string.wrong_pin), text(pin, R.id.tvMessageWrongPin))
        assertTrue(pin.requireViewById<View>(R.id.tvMessageWrongPin).isShown)
        // Joining the first and fourth slots checks in one assert that both were emptied.
        assertEquals("", text(pin, R.id.tvFirstService) + text(pin, R.id.tvFourthService))
        assertEquals(2, views().size)
        type("1234")
        assertTrue(views().isEmpty())
        // The vibration switch is on, so unlocking vibrates for 100 ms; sound is off, so nothing
        // is spoken after idle.
        assertEquals(100L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        idle()
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun storedPatternDrawnOnTheGridUnlocks() {
        // The pattern is stored as node numbers in drawing order, numbered 1 to 9 row by row.
        pref.setValue("RESULT_FROM_PATTERN_INPUT", "1235")
        val pattern = tapOnLock(R.id.ivPatternService)
        val grid = pattern.requireViewById<View>(R.id.lock_9_view)
        // 1, 4, 7 is the left column, which differs from the stored path 1-2-3-5.
        draw(grid, 1, 4, 7)
        assertEquals(app.getString(R.string.wrong_pattern), text(pattern, R.id.tvMessageWrongPattern))
        assertEquals(2, views().size)
        // Across the top row and then down to the centre gives 1235, which matches the stored
        // pattern.
        draw(grid, 1, 2, 3, 5)
        assertTrue(views().isEmpty())
    }

    @Test
    fun forgotPasswordLeadsToRecoveryWhoseAnswerClearsTheLocks() {
        pref.setValue("STRING_FOR_SECURITY_QUESTION", "First pet?")
        pref.setValue("STRING_FOR_SECURITY_ANSWER", "Rex")
        // All three secrets get the same value so that one loop below can check each of them was
        // cleared.
        val locks = listOf("RESULT_FROM_VOICE_INPUT", "RESULT_FROM_PIN_INPUT", "RESULT_FROM_PATTERN_INPUT")
        locks.forEach { pref.setValue(it, "1234") }
        // The switch starts as true so the test can see recovery turn it off.
        pref.setValue("VALUE_OF_SWITCH_STATE", true)
        LockScreenOverlay(app).showLockView()
        views().single().requireViewById<View>(R.id.tvForgotPassword).performClick()
        // Forgot-password hides the lock view so the recovery screen can be used, and starts
        // SecurityQuestionActivity.
        assertFalse(lockShown())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SecurityQuestionActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(SecurityQuestionActivity::class.java, intent).setup()
        val screen = controller.get()
        assertEquals("First pet?", text(screen.window.decorView, R.id.tvQuestion))
        val answer = screen.requireViewById<EditText>(R.id.edtAnswer)
        val ok = screen.requireViewById<View>(R.id.tvOkayDialogService)
        // The answer check is case-sensitive: "rex" is rejected with an error and the field is
        // cleared.
        answer.setText("rex")
        ok.performClick()
        assertEquals(app.getString(R.string.wrong_answer), answer.error.toString())
        assertEquals("", answer.text.toString())

        answer.setText("Rex")
        ok.performClick()
        // A correct answer empties every stored lock secret, turns the switch off, opens
        // MainActivity and finishes the screen.
        locks.forEach { assertEquals("", pref.sharedPreferences.getString(it, null)) }
        assertFalse(pref.sharedPreferences.getBoolean("VALUE_OF_SWITCH_STATE", true))
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        // Pausing after a correct answer does not bring the lock back, unlike the test below.
        controller.pause()
        assertFalse(lockShown())
    }

    @Test
    fun leavingRecoveryOtherwiseShowsTheLockAgain() {
        // Leaving recovery without a correct answer finishes the screen on pause and shows the
        // lock again.
        val controller = Robolectric.buildActivity(SecurityQuestionActivity::class.java).setup()
        controller.pause()
        assertTrue(controller.get().isFinishing)
        assertTrue(lockShown())
    }

    @Test
    fun foregroundServiceKeepsTheLockInStepWithScreenAndCalls() {
        // Calling create and then startCommand brings the service to the foreground, and its
        // notification must carry the ongoing flag.
        val controller = Robolectric.buildService(ForeGroundService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.service_running), notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)

        // Screen-off followed by user-present shows a lock. The next screen-off removes it, and
        // the following unlock shows a new view instead of reusing the old one.
        send(Intent(Intent.ACTION_SCREEN_OFF))
        send(Intent(Intent.ACTION_USER_PRESENT))
        val first = views().single()
        send(Intent(Intent.ACTION_SCREEN_OFF))
        assertTrue(views().isEmpty())
        send(Intent(Intent.ACTION_USER_PRESENT))
        val second = views().single()
        assertNotSame(first, second)

        val telephony = shadowOf(service.getSystemService(TelephonyManager::class.java))
        // A ringing call hides the lock. Returning to idle restores the same view object, second,
        // rather than creating a new one.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100")
        send(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING))
        assertTrue(views().isEmpty())
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(listOf(second), views())
        // Another phone-state broadcast does not register a second call-state listener; the shadow
        // keeps exactly one registration.
        send(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        assertEquals(1, ReflectionHelpers.getField<Map<*, *>>(telephony, "phoneStateRegistrations").size)
        // After destroy, the listener no longer reacts: a new ringing state leaves the lock shown.
        controller.destroy()
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100")
        assertEquals(listOf(second), views())
    }

    /** Shows a fresh overlay, taps [id] on it (a first tap passes the overlay's tap guard), returns the top view. */
    private fun tapOnLock(id: Int): View {
        LockScreenOverlay(app).showLockView()
        views().single().requireViewById<View>(id).performClick()
        idle()
        // The newest added view is last in the list, so this returns the input screen opened on
        // top of the lock.
        return views().last()
    }

    /** Drags a finger over [nodes] (1..9 row by row) of the square grid and lifts it. */
    private fun draw(grid: View, vararg nodes: Int) {
        // Each cell is a third of the laid-out width, and each node is touched at the centre of
        // its cell. For example, node 5 is column (4 % 3) = 1 and row 4 / 3 = 1, so it is touched
        // at 1.5 cells on both axes.
        val cell = grid.width / 3f
        nodes.forEachIndexed { i, n ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * ((n - 1) % 3 + 0.5f), cell * ((n - 1) / 3 + 0.5f), 0))
        }
        // ACTION_UP ends the gesture, and only after it does the drawn path take effect; its
        // coordinates are not used.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Clears the recognizer's last start, lets the speaker stop, and tells whether it was started again. */
    private fun restartsAtEndOfSpeech(r: ShadowSpeechRecognizer): Boolean {
        // Robolectric keeps the last start intent in the shadow's state object. Setting it to null
        // through reflection means any later restart shows up as a new non-null intent.
        ReflectionHelpers.setField(ReflectionHelpers.callInstanceMethod<Any>(r, "getState"), "recognizerIntent", null)
        r.triggerOnEndOfSpeech()
        return r.lastRecognizerIntent != null
    }

    /**
     * Builds the results bundle a recognizer delivers, holding a single candidate phrase.
     */
    private fun heard(phrase: String) =
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase)) }

    private fun send(intent: Intent) {
        // Broadcast receivers run only once the main looper is drained, which is why idle follows
        // the send.
        app.sendBroadcast(intent)
        idle()
    }

    private fun text(root: View, id: Int) = root.requireViewById<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A view counts as the lock only if it has the forgot-password link and is shown, so hidden
     * views and input views do not count.
     */
    private fun lockShown() = views().any { it.findViewById<View>(R.id.tvForgotPassword)?.isShown == true }

    /**
     * Returns the views currently added to the window manager, oldest first.
     */
    private fun views(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
}
