package app.dialog

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.sm.gartelor.R
import com.sm.gartelor.activities.SplashActivity

/**
 * Store page, sharing, settings, connectivity and notification helpers.
 */
object AppUpdateNavigator {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Only this app's own services are listed by the system, which is all that is asked here.
     */
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    fun rateApp(context: Context) {
        openStorePage(context)
    }

    /**
     * Minutes before the first reminder runs.
     */
    fun getDelayMinutes(): Long = 30

    /**
     * Opens this app's details screen; the result comes back under [requestCode].
     */
    fun navigateToAppSettings(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
            requestCode
        )
    }

    /**
     * Shares [message] followed by the store link.
     */
    fun shareApp(context: Context, message: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, message + storeUri(context))
        context.startActivity(Intent.createChooser(send, null))
    }

    /**
     * Opens the app's store page.
     */
    fun openStorePage(context: Context) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(storeUri(context))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun storeUri(context: Context) = "https://play.google.com/store/apps/details?id=" + context.packageName

    /**
     * The launcher entry that is enabled now (a fake icon may have replaced SplashActivity).
     */
    fun launchIntent(context: Context): Intent =
        context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(context, SplashActivity::class.java)

    /**
     * Posts a notification that opens [intent]; the channel is created first where channels exist.
     */
    fun showNotification(
        context: Context, channelId: String, notificationId: Int, title: String, body: String, intent: Intent
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val pending = PendingIntent.getActivity(
            context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        manager.notify(notificationId, notification)
    }
}
