/*
 * Turns incoming Firebase push messages into local notifications. onMessageReceived fills the
 * shared channel ID and time-derived notification ID fields, then sendOtherNotification reads them
 * to build and show the notification through AppUpdateNavigator. Messages without a notification
 * payload produce nothing, and so do messages received while the remove-ads preference is set.
 */
package com.sm.gartelor.notification.push.service

import android.content.Intent
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sm.gartelor.activities.SplashActivity
import com.sm.gartelor.application.BaseApplication
import app.dialog.AppUpdateNavigator
import java.util.Date
import java.util.Random

// Push Notification
class FCMIntentService :
    FirebaseMessagingService() {
    private var NOTIFICATION_ID = 0
    private var channelId: String? = null

    private fun sendOtherNotification(remoteMessage: RemoteMessage) {
        remoteMessage.notification ?: return
        val title = remoteMessage.notification?.title
        val body = remoteMessage.notification?.body

        // Defaults to true, so if reading the companion field fails during class loading or
        // initialization, the tap intent still opens SplashActivity.
        var isEnabled = true
        try {
            isEnabled = BaseApplication.isEnabled
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }

        val clsActivity: Intent = if (isEnabled) {
            Intent(
                applicationContext, SplashActivity::class.java
            )
        } else {
            // With isEnabled false, this intent has no target component.
            Intent()
        }


        // Check if the user has removed ads
        if (!(AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
                    )
        ) {
            channelId ?: return
            if (title != null && body != null) AppUpdateNavigator.showNotification(
                this,
                channelId!!,
                NOTIFICATION_ID,
                title,
                body,
                clsActivity
            )
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        channelId = "${this.packageName}PUSH"

        // Seconds since epoch modulo Int.MAX_VALUE, so messages received within the same second
        // get the same ID; the fallback is a random value from 10 to 9008.
        NOTIFICATION_ID = try {
            ((Date().time / 1000L) % Int.MAX_VALUE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            Random().nextInt(8999) + 10
        }

        // Notification message
        sendOtherNotification(remoteMessage)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }


}
