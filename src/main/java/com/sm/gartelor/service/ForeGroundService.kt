/*
 * Runs as a foreground service that keeps the lock-screen overlay in step with the screen and with
 * calls. onStartCommand makes the service foreground, then registers a screen receiver and a phone
 * receiver once. The screen receiver hides the overlay when the screen goes off and rebuilds it
 * after unlock. The phone receiver attaches a call-state listener that hides it while ringing and
 * shows it when idle. Both receivers act on the shared lockController, and onDestroy unregisters
 * them and releases the overlay.
 */
package com.sm.gartelor.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.core.app.NotificationCompat
import app.dialog.AppUpdateNavigator
import com.sm.gartelor.R
import gartelor.overlay.LockScreenOverlay

class ForeGroundService : Service() {
    private var phoneReceiver: BroadcastReceiver? = null
    private var screenReceiver: BroadcastReceiver? = null
    /**
     * Set by the first screen-off and cleared after the overlay is rebuilt, so repeated screen-off
     * broadcasts hide the overlay only once.
     */
    private var screenOff = false
    /**
     * Every use goes through ?., so while this is null, screen and call events change nothing.
     */
    var lockController:LockScreenOverlay? =null



    @SuppressLint("LaunchActivityFromNotification")
    private fun startForegroundNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = getString(R.string.notification_id)

            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.background_service),
                NotificationManager.IMPORTANCE_DEFAULT
            )

            val notificationIntent = AppUpdateNavigator.launchIntent(this)
            // From S on, a PendingIntent must state its mutability. Below S, FLAG_UPDATE_CURRENT
            // keeps the intent usable for every tap on the ongoing notification.
            val flag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val pendingIntent: PendingIntent? =
                PendingIntent.getActivity(this, 0, notificationIntent, flag)

            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)


            val notification = NotificationCompat.Builder(this,CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle(getString(R.string.service_running))
                .setPriority(NotificationManager.IMPORTANCE_DEFAULT)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build()
            // On R and later the microphone foreground type is declared. Notification id 2 here
            // differs from the id 1 used for the blank pre-O notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(2, notification,  ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
            } else {
                startForeground(2, notification)
            }
        }
    }
    override fun onCreate() {
        super.onCreate()
    }

    // unregister the broadcast receivers.
    override fun onDestroy() {
        // The steps run in order in one try, so an exception from any of them skips the remaining
        // ones and is ignored.
        try {
            unregisterReceiver(screenReceiver)
            unregisterReceiver(phoneReceiver)
            (phoneReceiver as? PhoneReceiver)?.stopListening(this)
            lockController?.release()
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForegroundNotification does nothing below O, which is why the other branch
            // supplies its own empty notification.
            startForegroundNotification()
        } else {
            startForeground(1, Notification())
        }
        // A repeated start keeps the receivers that the first one registered.
        if (screenReceiver != null) return START_STICKY
        // screenReceiver doubles as the marker that registration is done, so it is assigned before
        // the phone receiver.
        screenReceiver = ScreenReceiver()
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        registerReceiver(screenReceiver, filter)
        phoneReceiver = PhoneReceiver()
        val filterPhone = IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        registerReceiver(phoneReceiver, filterPhone)
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


  // show only when the phone is NOT ringing.
    inner class PhoneReceiver : BroadcastReceiver() {
        /**
         * One listener instance per receiver, so each listen call re-registers the same object and
         * stopListening can detach it with LISTEN_NONE.
         */
        private val callStateListener: PhoneStateListener = CallStateListener()

        /**
         * Each phone-state broadcast attaches the one call-state listener, which replaces its
         * earlier registration. Lookup or listen failures are ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            } catch (ignored: Exception) {
            }
        }

        fun stopListening(context: Context) {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        }

        private inner class CallStateListener : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                // Any other state, such as off-hook, leaves the overlay as it is.
                when (state) {

                    // state incoming call ringing
                    TelephonyManager.CALL_STATE_RINGING -> {
                        // hide the lock view.
                        lockController?.hideLockView()
                    }
                    // Idle state
                    TelephonyManager.CALL_STATE_IDLE -> {
                        // show the lock view.
                        lockController?.showLockView()
                    }
                }
            }
        }
    }

    // hides the lock view when the screen turns off and recreates it when the user unlocks.
    inner class ScreenReceiver : BroadcastReceiver() {
        /**
         * Trace: screen off sets screenOff and hides the overlay. A second screen off does
         * nothing. USER_PRESENT then hides and releases the old overlay, builds a new one on the
         * application context, shows it and clears the flag. USER_PRESENT without an earlier
         * screen off changes nothing.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == Intent.ACTION_SCREEN_OFF) {
                if (!screenOff) {
                    screenOff = true
                lockController?.hideLockView()
                }
            }
            // when the user unlocks the phone, recreate and show the lock view.
            else if (intent.action == Intent.ACTION_USER_PRESENT) {
                // if phone was in sleep state.
                if (screenOff) {
                    // With a null context the overlay is not rebuilt, but the flag is still
                    // cleared below.
                    if (context != null) {
                        lockController?.hideLockView()
                        lockController?.release()
                          lockController =LockScreenOverlay(context.applicationContext)
                            lockController?.showLockView()
                    }
                    screenOff = false
                }
            }
        }
    }
}
