package com.sm.gartelor

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.work.testing.WorkManagerTestInitHelper
import billing.BillingStandIn
import com.common.module.storage.AppPref
import com.sm.gartelor.activities.AllLockTypesActivity
import com.sm.gartelor.activities.DemoActivity
import com.sm.gartelor.activities.FakeIconActivity
import com.sm.gartelor.activities.InfoScreenActivity
import com.sm.gartelor.activities.MainActivity
import com.sm.gartelor.activities.SetThemeActivity
import com.sm.gartelor.activities.SettingActivity
import com.sm.gartelor.service.ForeGroundService
import com.module.activities.ExitActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/** Home screen: routes, voice-lock switch, ad-free purchase and the demo hand-off. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pref get() = AppPref.instance.sharedPreferences

    @After
    fun resetBilling() {
        BillingStandIn.purchasedByTest = false
    }

    private fun home(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun storeSetup() = listOf("RESULT_FROM_VOICE_INPUT", "RESULT_FROM_PIN_INPUT",
        "STRING_FOR_SECURITY_QUESTION", "STRING_FOR_SECURITY_ANSWER").forEach { AppPref.instance.setValue(it, "x") }

    private fun started(a: Activity) =
        generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className ?: it.action }
            .filter { it != "android.content.pm.action.REQUEST_PERMISSIONS" }.toList()

    private fun tap(a: Activity, id: Int): List<String?> {
        started(a)
        a.findViewById<View>(id).performClick()
        return started(a)
    }

    @Test
    fun homeRowsOpenTheirScreens() {
        val a = home()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        assertEquals(listOf(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), started(a))
        assertEquals(listOf(FakeIconActivity::class.java.name), tap(a, R.id.rlCenter))
        assertEquals(listOf(SetThemeActivity::class.java.name), tap(a, R.id.rlSetTheme))
        assertEquals(listOf(SettingActivity::class.java.name), tap(a, R.id.rlSetting))
        assertEquals(emptyList<String>(), tap(a, R.id.ivRateHome))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)
        a.onBackPressed()
        assertEquals(listOf(ExitActivity::class.java.name), started(a))

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(home()).lastRequestedPermission)
    }

    @Test
    fun setLocksOpensWizardUntilSetupIsComplete() {
        storeSetup()
        val a = home()
        assertEquals(listOf(InfoScreenActivity::class.java.name), tap(a, R.id.rlSetLocks))
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(listOf(AllLockTypesActivity::class.java.name), tap(a, R.id.rlSetLocks))
    }

    @Test
    fun voiceSwitchStartsStopsAndRestoresService() {
        storeSetup()
        ShadowSettings.setCanDrawOverlays(true)
        val a = home()
        val switch = a.findViewById<SwitchCompat>(R.id.switchLockStateVoice)
        switch.performClick()
        assertEquals(ForeGroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(pref.getBoolean("VALUE_OF_SWITCH_STATE", false) && pref.getBoolean("IS_SERVICE_RUNNING", false))
        switch.performClick()
        assertEquals(ForeGroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(pref.getBoolean("VALUE_OF_SWITCH_STATE", true) || pref.getBoolean("IS_SERVICE_RUNNING", true))

        AppPref.instance.setValue("IS_SERVICE_RUNNING", true)
        val restored = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shown = restored.get().findViewById<SwitchCompat>(R.id.switchLockStateVoice)
        assertTrue(shown.isChecked)
        // Without a complete setup resume clears the running flag, stops the service and turns the switch off.
        AppPref.instance.setValue("RESULT_FROM_PIN_INPUT", "")
        restored.pause().resume()
        assertFalse(pref.getBoolean("IS_SERVICE_RUNNING", true) || shown.isChecked)
    }

    @Test
    fun voiceSwitchWithIncompleteSetupTurnsOffAndOpensWizard() {
        val a = home()
        val switch = a.findViewById<SwitchCompat>(R.id.switchLockStateVoice)
        started(a)
        switch.performClick()
        assertFalse(switch.isChecked)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(listOf(InfoScreenActivity::class.java.name), started(a))
    }

    @Test
    fun adFreeIconShowsOnlyForStoreInstallsWithAds() {
        assertEquals(View.GONE, home().findViewById<View>(R.id.ivInApp).visibility)
        AppPref.instance.setValue("IS_FROM_PLAY_STORE", true)
        assertEquals(View.VISIBLE, home().findViewById<View>(R.id.ivInApp).visibility)
        BillingStandIn.purchasedByTest = true
        assertEquals(View.GONE, home().findViewById<View>(R.id.ivInApp).visibility)
    }

    @Test
    fun buyAdFreeRunsUnpaidPurchaseOrTellsNoConnection() {
        AppPref.instance.setValue("IS_FROM_PLAY_STORE", true)
        val a = home()
        AppPref.instance.setValue("REMOVE_ADS_KEY", true)
        a.findViewById<View>(R.id.ivInApp).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(pref.getBoolean("REMOVE_ADS_KEY", true))

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        a.findViewById<View>(R.id.ivInApp).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.ivClose))
    }

    @Test
    fun pendingPurchaseShowsPendingDialog() {
        AppPref.instance.setValue("IS_PURCHASE_PENDING", true)
        home()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.tvBuy))
    }

    @Test
    fun statusChangeSendsHomeToDemoWhichReturnsOnce() {
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(emptyList<String>(), started(home()))
        AppPref.instance.setValue("isStatusChanged", true)
        val a = home()
        assertEquals(setOf(DemoActivity::class.java.name), started(a).toSet())
        assertTrue(a.isFinishing)
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        val back = shadowOf(demo).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertTrue(back.hasExtra("comeFromDemo"))
        val again = home(back)
        assertEquals(emptyList<String>(), started(again))
        assertFalse(again.isFinishing)
    }
}
