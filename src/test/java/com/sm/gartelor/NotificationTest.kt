/*
 * Checks reminder work scheduled through WorkManager and push messages handled by
 * FCMIntentService, reading posted notifications from the NotificationManager shadow. setUp
 * installs a test WorkManager before each test; its test driver then marks delays and constraints
 * as met so that workers run synchronously. Workers built with TestWorkerBuilder run on the
 * calling thread, and push data is passed straight to onMessageReceived. Setting REMOVE_ADS_KEY in
 * AppPref stops both kinds of notification.
 */
package com.sm.gartelor

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.dialog.AppUpdateNavigator
import com.common.module.storage.AppPref
import com.google.firebase.messaging.RemoteMessage
import com.sm.gartelor.activities.MainActivity
import com.sm.gartelor.activities.SplashActivity
import com.sm.gartelor.notification.push.service.FCMIntentService
import com.sm.gartelor.notification.workmanager.NotificationWorkManager
import com.sm.gartelor.notification.workmanager.NotificationWorkStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** Reminder workers and push messages. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    private val app = RuntimeEnvironment.getApplication()
    private val title = "gcm.notification.title" to "Offer"
    private val body = "gcm.notification.body" to "New themes"

    @Before
    fun setUp() {
        // This must run before any activity or worker calls WorkManager.getInstance, or no test
        // WorkManager will be in place.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    @Test
    fun homeSchedulesRemindersThatPostNotificationOpeningApp() {
        // Setting up MainActivity enqueues the one-off NotificationWorkStart job, tagged with its
        // class name.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val work = WorkManager.getInstance(app)
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val start = work.getWorkInfosByTag(NotificationWorkStart::class.java.name).get().single()
        // The job's initial delay is AppUpdateNavigator.getDelayMinutes converted to milliseconds.
        assertEquals(TimeUnit.MINUTES.toMillis(AppUpdateNavigator.getDelayMinutes()), start.initialDelayMillis)
        // Marking the delay as met runs the start worker at once, and its success is what enqueues
        // the periodic reminder.
        driver.setInitialDelayMet(start.id)
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(start.id).get()!!.state)

        val periodic = reminders().single()
        // The reminder repeats every 12 hours and needs a connected network, so nothing is posted
        // until the driver reports the constraints as met.
        assertEquals(TimeUnit.HOURS.toMillis(12), periodic.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(NetworkType.CONNECTED, periodic.constraints.requiredNetworkType)
        assertTrue(notifications().isEmpty())
        driver.setAllConstraintsMet(periodic.id)

        val shown = notifications().single()
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.notification_description), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // targetActivity is set when the resolved entry is an activity-alias; otherwise the
        // activity's own name identifies it.
        val opened = app.packageManager.resolveActivity(shadowOf(shown.contentIntent).savedIntent, 0)!!.activityInfo
        assertEquals(SplashActivity::class.java.name, opened.targetActivity ?: opened.name)
    }

    @Test
    fun schedulingAgainKeepsThePeriodicReminder() {
        // Running the start worker twice leaves a single unique periodic work with the same id, so
        // the existing schedule is kept and not replaced.
        worker(NotificationWorkStart::class.java).doWork()
        val first = reminders().single().id
        worker(NotificationWorkStart::class.java).doWork()
        assertEquals(first, reminders().single().id)
    }

    @Test
    fun reminderPostsNothingOnceAdsWereRemoved() {
        // With ads removed, the reminder worker still runs but posts nothing.
        AppPref.instance.setValue("REMOVE_ADS_KEY", true)
        worker(NotificationWorkManager::class.java).doWork()
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun pushMessagePostsNotificationOpeningSplash() {
        // A push with the gcm.n.e flag, a title and a body posts on a channel named after the
        // package with a PUSH suffix.
        push("gcm.n.e" to "1", title, body)
        val shown = notifications().single()
        assertEquals("${app.packageName}PUSH", shown.channelId)
        assertEquals("Offer", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("New themes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val opened: Intent = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun pushWithoutCompleteNotificationOrAfterAdRemovalPostsNothing() {
        // Leaving out the flag, the title or the body posts nothing, and so does a complete push
        // once ads are removed.
        push(title, body)
        push("gcm.n.e" to "1", title)
        push("gcm.n.e" to "1", body)
        assertTrue(notifications().isEmpty())
        AppPref.instance.setValue("REMOVE_ADS_KEY", true)
        push("gcm.n.e" to "1", title, body)
        assertTrue(notifications().isEmpty())
    }

    private fun reminders() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(NotificationWorkManager::class.java.name).get()

    /**
     * This executor runs each task inline, so doWork and all its effects finish before the next
     * line.
     */
    private fun <W : Worker> worker(cls: Class<W>) = TestWorkerBuilder.from(app, cls, Executor { it.run() }).build()

    private fun push(vararg pairs: Pair<String, String>) {
        val data = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
        // A new service instance is created for each push, and the message is handed to it
        // directly.
        Robolectric.buildService(FCMIntentService::class.java).create().get().onMessageReceived(RemoteMessage(data))
    }

    /**
     * Lists every notification posted so far through the NotificationManager shadow.
     */
    private fun notifications(): List<Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
}
