/*
 * Walks the setup wizard in InfoScreenActivity and the screens it launches: SetGarteLorActivity
 * records a spoken phrase, PinLockActivity takes and confirms a PIN, and a dialog picks a security
 * question. The wizard's page follows what AppPref already holds, so storing a phrase or PIN and
 * then delivering a result moves it to the next page. Tests that store values in advance therefore
 * start part-way through. Helpers hold the shared plumbing: tap clicks and drains the main looper,
 * dialog reads the newest dialog's views, fromWizard marks an intent as coming from the wizard,
 * and speak feeds results to the latest recognizer.
 */
package com.sm.gartelor

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.common.module.storage.AppPref
import com.skydoves.powerspinner.PowerSpinnerView
import com.skyfishjy.library.RippleBackground
import com.sm.gartelor.activities.InfoScreenActivity
import com.sm.gartelor.activities.PinLockActivity
import com.sm.gartelor.activities.SetGarteLorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Setup wizard, voice phrase, PIN and the wizard's security-question dialog. */
@RunWith(RobolectricTestRunner::class)
class SetupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pref = AppPref.instance
    private fun stored(key: String) = pref.sharedPreferences.getString(key, "")
    private fun str(id: Int) = app.getString(id)
    /**
     * The extra's value is the same as its key. The tests show that screens opened this way finish
     * with RESULT_OK.
     */
    private fun fromWizard(cls: Class<*>) = Intent(app, cls).putExtra("IS_COMING_FROM_INFO_SCREEN", "IS_COMING_FROM_INFO_SCREEN")
    /**
     * Builds the activity, drives it through create, start and resume, and returns the instance.
     */
    private inline fun <reified T : Activity> start(intent: Intent? = null) = Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * The main looper is drained after every click so posted work and dialogs are in place before
     * the next check.
     */
    private fun tap(v: View) { v.performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun tap(root: View, id: Int) = tap(root.findViewById<View>(id))
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * The newest dialog is looked up again on every call, because a tap may have opened a
     * different dialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun grant() = shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE)
    /**
     * Registers a package that answers the recognition service intent, so a speech recognizer
     * counts as installed.
     */
    private fun recognizerInstalled() = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(RecognitionService.SERVICE_INTERFACE),
        ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "g"; name = "g.R" } })
    /**
     * Delivers a results bundle with the given candidate phrases to the latest recognizer; calling
     * it with no words delivers an empty list.
     */
    private fun speak(vararg words: String) = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*words)) })

    private fun pager(a: InfoScreenActivity) = a.findViewById<ViewPager>(R.id.viewPager)
    private fun assertPage(a: InfoScreenActivity, index: Int, image: Int, title: Int, label: Int) {
        // Takes the fragment at the current pager index and checks its image and title, together
        // with the label of the shared action button.
        val page = (pager(a).adapter as FragmentPagerAdapter).getItem(pager(a).currentItem).requireView()
        assertEquals(index, pager(a).currentItem)
        assertEquals(image, shadowOf(page.findViewById<ImageView>(R.id.ivInfoImage).drawable).createdFromResId)
        assertEquals(str(title), text(page, R.id.tvInfoTitle))
        assertEquals(str(label), text(a.window.decorView, R.id.tvPermission))
    }

    @Test
    fun wizardWalksEveryStepAndFinishesWhenAllArePresent() {
        grant()
        recognizerInstalled()
        val controller = Robolectric.buildActivity(InfoScreenActivity::class.java).setup()
        val a = controller.get()
        val root = a.window.decorView
        val shadow = shadowOf(a)
        // The wizard has four pages: voice phrase, backup PIN, security question and overlay
        // permission.
        assertEquals(4, pager(a).adapter!!.count)
        // Permissions are granted and a recognizer is installed, so page 0 offers its Allow label.
        assertPage(a, 0, R.drawable.img_one_vp, R.string.set_voice_password, R.string.allow)

        tap(root, R.id.tvPermission)
        // The voice step opens its screen for a result, and the intent is marked as coming from
        // the wizard.
        val voice = shadow.nextStartedActivityForResult.intent
        assertTrue(voice.hasExtra("IS_COMING_FROM_INFO_SCREEN"))
        pref.setValue("RESULT_FROM_VOICE_INPUT", "open sesame")
        // Storing the phrase before delivering RESULT_OK is what moves the pager on to page 1.
        shadow.receiveResult(voice, RESULT_OK, null)
        assertPage(a, 1, R.drawable.img_two_vp, R.string.set_backup_pin, R.string.enter_pin)

        tap(root, R.id.tvPermission)
        val pin = shadow.nextStartedActivityForResult.intent
        assertEquals(PinLockActivity::class.java.name, pin.component!!.className)
        pref.setValue("RESULT_FROM_PIN_INPUT", "1234")
        shadow.receiveResult(pin, RESULT_OK, null)
        // A stored PIN plus RESULT_OK moves the wizard on to the security-question page.
        assertPage(a, 2, R.drawable.ic_img_four_vp, R.string.security_quetion_title, R.string.select_question_answer_for_security)

        tap(root, R.id.tvPermission)
        // Choosing a question, entering a non-blank answer and saving moves the wizard to the
        // overlay page.
        dialog().findViewById<PowerSpinnerView>(R.id.spinnerSecurityQuestion).selectItemByIndex(0)
        dialog().findViewById<EditText>(R.id.edtSecurityAnswer).setText("Rex")
        tap(dialog(), R.id.tvSaveSecurityQuestion)
        assertPage(a, 3, R.drawable.img_three_vp, R.string.overlay, R.string.allow)

        tap(root, R.id.tvPermission)
        // The overlay step first shows an explanation dialog, and its go-to-settings button opens
        // the system overlay-permission screen.
        tap(dialog(), R.id.tvGoToSettings)
        val overlay = shadow.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Overlay drawing is granted while the wizard is paused. The result, even though it is
        // RESULT_CANCELED, only marks the step done. On resume the wizard sets IS_SERVICE_RUNNING
        // and finishes with RESULT_OK.
        controller.pause()
        shadow.receiveResult(overlay, RESULT_CANCELED, null)
        assertEquals(str(R.string.done), text(root, R.id.tvPermission))
        assertFalse(a.isFinishing)
        controller.resume()
        assertTrue(pref.sharedPreferences.getBoolean("IS_SERVICE_RUNNING", false))
        assertTrue(a.isFinishing)
        assertEquals(RESULT_OK, shadow.resultCode)
    }

    @Test
    fun deniedPermissionShowsRationaleAndMissingRecognizerShowsAssistantDialog() {
        // No permissions are granted and no recognizer is installed here.
        val a = start<InfoScreenActivity>()
        val shadow = shadowOf(a)
        tap(a.window.decorView, R.id.tvPermission)
        val request = shadow.lastRequestedPermission
        assertEquals(listOf(RECORD_AUDIO, READ_PHONE_STATE), request.requestedPermissions.toList())
        // The grant results are 0 and -1: record audio is granted and phone state is denied, which
        // brings up the rationale dialog.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, -1))
        val rationale = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(str(R.string.mic_permission_msg), shadowOf(rationale).title)
        // The rationale's positive button opens this app's details page in system settings.
        tap(rationale.getButton(AlertDialog.BUTTON_POSITIVE))
        val appSettings = shadow.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
        assertEquals("package:com.sm.gartelor", appSettings.dataString)

        // Permissions are now granted but no recognizer is installed, so returning from settings
        // shows a dialog whose confirm button starts an intent aimed at another package.
        grant()
        shadow.receiveResult(appSettings, RESULT_CANCELED, null)
        tap(dialog(), R.id.cvConfirm)
        val google = shadow.nextStartedActivityForResult.intent
        assertEquals("package:com.google.android.googlequicksearchbox", google.dataString)
        recognizerInstalled()
        // Once a recognizer exists, returning from that screen goes straight on to
        // SetGarteLorActivity.
        shadow.receiveResult(google, RESULT_CANCELED, null)
        assertEquals(SetGarteLorActivity::class.java.name, shadow.nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun securityQuestionOffersTheListSavesTrimmedAnswerAndSkipsAnEmptyOne() {
        pref.setValue("RESULT_FROM_VOICE_INPUT", "open sesame")
        pref.setValue("RESULT_FROM_PIN_INPUT", "1234")
        val a = start<InfoScreenActivity>()
        // With a phrase and a PIN already stored, the wizard opens on the security-question page.
        assertEquals(2, pager(a).currentItem)
        tap(a.window.decorView, R.id.tvPermission)
        // An answer of only spaces trims to empty, so nothing is saved and the page does not
        // change.
        dialog().findViewById<EditText>(R.id.edtSecurityAnswer).setText("   ")
        tap(dialog(), R.id.tvSaveSecurityQuestion)
        assertEquals("", stored("STRING_FOR_SECURITY_ANSWER"))
        assertEquals(2, pager(a).currentItem)

        tap(a.window.decorView, R.id.tvPermission)
        val questions = app.resources.getStringArray(R.array.security_questions)
        val spinner = dialog().findViewById<PowerSpinnerView>(R.id.spinnerSecurityQuestion)
        // The spinner offers every entry of the security_questions array.
        assertEquals(questions.size, spinner.getSpinnerAdapter<String>().getItemCount())
        spinner.selectItemByIndex(1)
        // The answer is trimmed before storing, so "  Paris " becomes "Paris"; the chosen question
        // text is stored as it is.
        dialog().findViewById<EditText>(R.id.edtSecurityAnswer).setText("  Paris ")
        tap(dialog(), R.id.tvSaveSecurityQuestion)
        assertEquals(questions[1], stored("STRING_FOR_SECURITY_QUESTION"))
        assertEquals("Paris", stored("STRING_FOR_SECURITY_ANSWER"))
        assertEquals(3, pager(a).currentItem)
    }

    @Test
    fun spokenPhraseIsShownAndStored() {
        val controller = Robolectric.buildActivity(SetGarteLorActivity::class.java, fromWizard(SetGarteLorActivity::class.java)).setup()
        val a = controller.get()
        val ripple = a.findViewById<RippleBackground>(R.id.rippleBackground)
        tap(a.window.decorView, R.id.ivVoiceMic)
        assertTrue(ripple.isRippleAnimationRunning)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // Clearing the shadow's recorded intent makes any restart at end of speech show up as a
        // non-null intent.
        ReflectionHelpers.setField(ReflectionHelpers.callInstanceMethod<Any>(recognizer, "getState"), "recognizerIntent", null)
        recognizer.triggerOnEndOfSpeech()
        assertEquals("no restart that would cancel the result", null, recognizer.lastRecognizerIntent)
        // A result stops the ripple and shows the heard phrase in a confirm dialog; confirming
        // stores the phrase and finishes with RESULT_OK.
        speak("open sesame")
        assertFalse(ripple.isRippleAnimationRunning)
        assertEquals("open sesame", text(dialog(), R.id.tvPasswordTextForDialog))
        tap(dialog(), R.id.tvConfirmForDialog)
        assertEquals("open sesame", stored("RESULT_FROM_VOICE_INPUT"))
        assertTrue(a.isFinishing)
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
        // Destroying the activity must also destroy its recognizer.
        controller.destroy()
        assertTrue(recognizer.isDestroyed)
    }

    @Test
    fun emptyResultOffersRetryNoNetworkShowsDialogAndBackFromWizardIsOk() {
        val a = start<SetGarteLorActivity>(fromWizard(SetGarteLorActivity::class.java))
        val root = a.window.decorView
        val ripple = a.findViewById<RippleBackground>(R.id.rippleBackground)
        tap(root, R.id.ivVoiceMic)
        // An empty results list shows the try-again button, and tapping it starts listening again.
        speak()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tvTryAgain).visibility)
        tap(root, R.id.tvTryAgain)
        assertTrue("try again listens again", ripple.isRippleAnimationRunning)
        tap(root, R.id.ivVoiceMic)

        // With no network, tapping the mic does not start listening; a no-connection dialog with a
        // close button appears instead.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tap(root, R.id.ivVoiceMic)
        assertFalse(ripple.isRippleAnimationRunning)
        tap(dialog(), R.id.ivClose)
        // Going back from a screen launched by the wizard still returns RESULT_OK.
        tap(root, R.id.ivBackToolbar)
        assertTrue(a.isFinishing)
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
    }

    /**
     * The array is indexed by digit value, so '7' - '0' = 7 selects tvSeven.
     */
    private val digits = intArrayOf(R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour,
        R.id.tvFive, R.id.tvSix, R.id.tvSeven, R.id.tvEight, R.id.tvNine)
    private fun type(root: View, pin: String) = pin.forEach { tap(root, digits[it - '0']) }
    /**
     * The four slots are read as one string, so "" means all are cleared and "123" means the
     * fourth slot is empty.
     */
    private fun slots(root: View) = listOf(R.id.tvFirst, R.id.tvSecond, R.id.tvThird, R.id.tvFourth).joinToString("") { text(root, it) }
    /**
     * Types the digits, then presses done.
     */
    private fun done(root: View, pin: String) { type(root, pin); tap(root, R.id.tvDone) }

    @Test
    fun pinFromWizardIsEnteredConfirmedAndStored() {
        val a = start<PinLockActivity>(fromWizard(PinLockActivity::class.java))
        val root = a.window.decorView
        // Pressing done with three digits shows a toast and keeps them. Typing 4 then fills the
        // fourth slot and the extra 9 is ignored, so the slots read 1234.
        done(root, "123")
        assertEquals("Please enter PIN", ShadowToast.getTextOfLatestToast())
        type(root, "49")
        assertEquals("1234", slots(root))
        // Delete removes only the last digit.
        tap(root, R.id.ivDelete)
        assertEquals("123", slots(root))
        // The eye toggle applies to every slot: the first slot shows plain text after one tap, and
        // the fourth is masked again after the second.
        tap(root, R.id.ivPasswordShow)
        assertFalse(root.findViewById<TextView>(R.id.tvFirst).transformationMethod is PasswordTransformationMethod)
        tap(root, R.id.ivPasswordShow)
        assertTrue(root.findViewById<TextView>(R.id.tvFourth).transformationMethod is PasswordTransformationMethod)

        // Adding 4 completes 1234, and done moves to the confirm step with empty slots.
        done(root, "4")
        assertEquals("", slots(root))
        assertEquals(str(R.string.confirm_password), text(root, R.id.txtSubToolbar))
        // A confirm entry that does not match shows a toast, clears the slots and stores nothing.
        done(root, "1235")
        assertEquals(str(R.string.pin_does_not_match), ShadowToast.getTextOfLatestToast())
        assertEquals("", slots(root) + stored("RESULT_FROM_PIN_INPUT"))
        // A matching confirm stores the PIN, and a screen opened from the wizard then finishes at
        // once with RESULT_OK.
        done(root, "1234")
        assertEquals("1234", stored("RESULT_FROM_PIN_INPUT"))
        assertTrue(a.isFinishing)
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun storedPinIsAskedFirstAndOutsideWizardTheSaveIsConfirmed() {
        pref.setValue("RESULT_FROM_PIN_INPUT", "1111")
        // Started without the wizard extra and with a PIN already stored, the screen first asks
        // for the old PIN.
        val a = start<PinLockActivity>()
        val root = a.window.decorView
        assertEquals(str(R.string.enter_old_password), text(root, R.id.txtSubToolbar))
        // A wrong old PIN shows a toast, clears the slots and stays on the old-PIN step.
        done(root, "2222")
        assertEquals(str(R.string.pin_not_match), ShadowToast.getTextOfLatestToast())
        assertEquals(str(R.string.enter_old_password), text(root, R.id.txtSubToolbar))
        assertEquals("", slots(root))
        done(root, "1111")
        assertEquals(str(R.string.enter_password), text(root, R.id.txtSubToolbar))
        // The new PIN, entered and then confirmed, is stored. Outside the wizard the screen waits
        // for a confirm dialog before it finishes, and it then reports RESULT_CANCELED.
        done(root, "4321")
        done(root, "4321")
        assertEquals("4321", stored("RESULT_FROM_PIN_INPUT"))
        assertFalse(a.isFinishing)
        tap(dialog(), R.id.tvConfirmPin)
        assertTrue(a.isFinishing)
        assertEquals(RESULT_CANCELED, shadowOf(a).resultCode)
    }
}
