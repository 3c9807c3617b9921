/*
 * Opens SettingActivity under Robolectric and checks three things: its switches against AppPref,
 * its rows against the activity each click starts or the dialog it shows, and the visibility of
 * the purchase and consent cards. tap clicks a view and returns the next started intent, or null
 * when the click only opened a dialog. confirm presses the positive button of the latest dialog.
 * BillingStandIn.purchasedByTest is reset after each test because it outlives a single test.
 */
package com.sm.gartelor

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import billing.BillingStandIn
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.sm.gartelor.activities.LicenseDetailActivity
import com.sm.gartelor.activities.LockViewActivity
import com.sm.gartelor.activities.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings screen, its switches, rows and cards. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the preferences are fetched again on each access rather than captured once.
     */
    private val prefs get() = AppPref.instance.sharedPreferences
    /**
     * This is the store page that the update, share and rate rows are expected to open.
     */
    private val storePage = Uri.parse("https://play.google.com/store/apps/details?id=com.sm.gartelor")

    @After
    fun unpaid() {
        BillingStandIn.purchasedByTest = false
    }

    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * A null result means the click started no activity, which is how the tests detect that a
     * dialog was shown instead.
     */
    private fun SettingActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Clicks the positive button of the newest dialog, then drains the main looper so the button's
     * action has run.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun switchesShowAndStoreTheirValues() {
        AppPref.instance.setValue("VALUE_OF_SWITCH_STATE_VIBRATION", true)
        val screen = open()
        val vibration = screen.findViewById<SwitchCompat>(R.id.switchVibration)
        val sound = screen.findViewById<SwitchCompat>(R.id.switchSoundOnUnlock)
        assertTrue(vibration.isChecked)
        assertFalse(sound.isChecked)
        // Each click flips a switch and stores the new value at once: vibration goes from true to
        // false, and sound from false to true.
        sound.performClick()
        vibration.performClick()
        assertTrue(prefs.getBoolean("VALUE_OF_SWITCH_STATE_SOUND_ON_UNLOCK", false))
        assertFalse(prefs.getBoolean("VALUE_OF_SWITCH_STATE_VIBRATION", true))
    }

    @Test
    fun rowsOpenTheirDialogsAndScreens() {
        val screen = open()
        // Check-update opens a dialog first, and the dialog's update-now button opens the store
        // page.
        assertNull(screen.tap(R.id.llCheckUpdate))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUpdateNow).performClick()
        assertEquals(storePage, shadowOf(screen).nextStartedActivity.data)

        // Sharing starts a chooser whose wrapped intent carries the share message followed
        // directly by the store link.
        @Suppress("DEPRECATION")
        val share = screen.tap(R.id.llShareApp)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(screen.getString(R.string.share_app_message) + storePage, share.getStringExtra(Intent.EXTRA_TEXT))

        val policy = screen.tap(R.id.llPrivacy)!!
        assertEquals(PrivacyPolicyActivity::class.java.name, policy.component!!.className)
        assertEquals("http://policy.example:8081/consent/policy/AppInfo", policy.getStringExtra("url"))

        // Rate asks for confirmation before it opens the store page.
        assertNull(screen.tap(R.id.llRateApp))
        confirm()
        assertEquals(storePage, shadowOf(screen).nextStartedActivity.data)

        assertEquals(LicenseDetailActivity::class.java.name, screen.tap(R.id.llLicenses)!!.component!!.className)
        assertEquals(LockViewActivity::class.java.name, screen.tap(R.id.llPreviewLockScreen)!!.component!!.className)
    }

    @Test
    fun adFreeRowBuysWithNetworkElseShowsNoConnection() {
        val screen = open()
        // The ad-free row asks for confirmation first. REMOVE_ADS_KEY is set to true before
        // confirming so the test can see that path set it back to false.
        assertNull(screen.tap(R.id.llInApp))
        AppPref.instance.setValue("REMOVE_ADS_KEY", true)
        confirm()
        assertFalse(prefs.getBoolean("REMOVE_ADS_KEY", true))

        // With no active network, both the ad-free and privacy rows show a no-connection dialog
        // with a close button instead of starting anything.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        for (row in listOf(R.id.llInApp, R.id.llPrivacy)) {
            assertNull(screen.tap(row))
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ivClose))
            ShadowDialog.getLatestDialog().dismiss()
        }
    }

    @Test
    fun consentAndPurchaseCardsOnlyForStoreInstallsWithAds() {
        // Each call opens a new screen, because the cards are decided when the screen is built;
        // the result lists [purchase, consent].
        fun cards(): List<Boolean> = open().run {
            listOf(R.id.cardPurchase, R.id.cardConsent).map { findViewById<View>(it).visibility == View.VISIBLE }
        }
        AppPref.instance.setValue("EEA_USER", true)
        // Not from the store shows neither card. From the store with EEA shows both, outside the
        // EEA shows only purchase, and once purchased shows neither.
        assertEquals(listOf(false, false), cards())
        AppPref.instance.setValue("IS_FROM_PLAY_STORE", true)
        assertEquals(listOf(true, true), cards())
        AppPref.instance.setValue("EEA_USER", false)
        assertEquals(listOf(true, false), cards())
        AppPref.instance.setValue("EEA_USER", true)
        BillingStandIn.purchasedByTest = true
        assertEquals(listOf(false, false), cards())
    }
}
