package com.sm.gartelor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.dialog.AppConstants
import com.common.module.storage.AppPref
import com.common.module.utils.SCREEN_WIDTH
import com.sm.gartelor.application.BaseApplication
import k3.BaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

/** The Application's start-up, the process going to the background, and generateId. */
@RunWith(RobolectricTestRunner::class)
class AppProcessTest {

    private val app = RuntimeEnvironment.getApplication() as BaseApplication

    @Before
    @After
    fun reset() {
        BaseActivity.setAppStopped(false)
        AppConstants.launchedFlag = false
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun startedAppOpensPrefsAndWindowSizeAndMarksBackgroundStop() {
        assertSame(app, BaseApplication.instance)
        AppPref.instance.setValue("probe", true)
        assertTrue(app.getSharedPreferences(app.packageName + "_preferences", 0).getBoolean("probe", false))
        assertEquals(1233, SCREEN_WIDTH)

        processGoesToBackground()
        assertTrue(BaseActivity.stopped)
    }

    @Test
    fun backgroundDuringLaunchDoesNotMarkStopped() {
        AppConstants.launchedFlag = true
        processGoesToBackground()
        assertFalse(BaseActivity.stopped)
    }

    @Test
    fun generateIdIsTheCurrentSecond() {
        val before = Date().time / 1000L
        val id = app.generateId()
        assertTrue(id.toLong() in before..Date().time / 1000L)
    }

    private fun processGoesToBackground() {
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }
}
