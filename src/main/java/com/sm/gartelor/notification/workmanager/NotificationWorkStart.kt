/*
 * Runs as a one-shot worker that schedules NotificationWorkManager every 12 hours, only while a
 * network is connected. The periodic work's unique name and its tag are both the worker's class
 * name.
 */
package com.sm.gartelor.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

class NotificationWorkStart(context: Context, workerParams: WorkerParameters)  : Worker(context, workerParams) {

    override fun doWork(): Result {

        val constraint = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val workRequest = PeriodicWorkRequest.Builder(NotificationWorkManager::class.java, 12, TimeUnit.HOURS)
            .addTag(NotificationWorkManager::class.java.name)
            .setConstraints(constraint)
            .build()


        // KEEP leaves an existing schedule with this name in place, so running this worker again
        // neither duplicates nor restarts the 12-hour cycle.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            NotificationWorkManager::class.java.name,
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
        return Result.success()
    }
}
