/*
 * Runs the app's start path under Robolectric and checks where it lands. The test builds the
 * launcher activity through its whole lifecycle and reads from its shadow the intent it started.
 * It builds that target with the same intent, prints the visible texts that the recursive texts
 * helper gathers, and then asserts MainActivity. WorkManager must be switched to its test form
 * before any activity is built.
 */
package com.sm.gartelor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.work.testing.WorkManagerTestInitHelper
import com.sm.gartelor.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a launcher does: resolves MAIN/LAUNCHER from the manifest, starts it, follows the
 * hand-over and prints the screen it lands on with its visible texts (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensHomeScreen() {
        val context = RuntimeEnvironment.getApplication()
        // This comes first, so that app code calling WorkManager while the app starts gets the
        // synchronous test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails the test if no launcher entry is enabled or if more than one is.
        // targetActivity is set when the entry is an activity-alias. An alias name is not a class,
        // so the real activity's name is loaded instead.
        val launcher = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        // The cast is unchecked because Class.forName yields Class<*>, while buildActivity needs
        // an Activity class.
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launcher.targetActivity ?: launcher.name) as Class<Activity>, launch).setup().get()
        // nextStartedActivity takes the oldest intent the splash started off the queue. It is null
        // when nothing was started, and then component!! below fails the test.
        val next = shadowOf(splash).nextStartedActivity
        // The started intent is passed on, so the target screen sees the same action and extras it
        // would get on a device.
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        println("On screen: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
        assertEquals(MainActivity::class.java, screen.javaClass)
    }

    /**
     * The walk is depth-first in child order. Because isShown also checks every ancestor, a hidden
     * group drops its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Buttons and edit fields extend TextView, so their labels are collected too.
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
