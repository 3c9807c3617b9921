/*
 * Runs as a WorkManager task that posts the app-name notification, opening the update navigator's
 * launch intent, unless ads were removed. It reports success either way, so WorkManager never
 * retries it.
 */
package com.sm.gartelor.notification.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.dialog.AppUpdateNavigator
import com.common.module.storage.AppPref
import com.sm.gartelor.R
import com.sm.gartelor.application.BaseApplication

class NotificationWorkManager(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {


        val nChannelId = context.packageName + "ANDROID"

        val launchIntent = AppUpdateNavigator.launchIntent(context)

        val nTitle = context.resources.getString(R.string.app_name)
        val nDescription = context.resources.getString(R.string.notification_description)

        // A missing key reads as false, so the notification is shown.
        val removeAds :Boolean = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY",false)

        if (!removeAds){
            // Needs the application object to be a BaseApplication; its generateId supplies each
            // notification id.
            AppUpdateNavigator.showNotification(context, nChannelId, (applicationContext as BaseApplication).generateId(), nTitle, nDescription, launchIntent)

        }
        return Result.success()
    }

}
