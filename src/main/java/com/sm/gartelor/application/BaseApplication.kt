/*
 * Sets up the process-wide application object and registers it with the process lifecycle, so that
 * moving to the background marks the app as stopped unless the launched flag is set.
 */
package com.sm.gartelor.application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import appbase.CoreApplication
import appbase.CoreInitializer
import k3.BaseActivity
import com.common.module.storage.AppPref
import com.common.module.utils.setBaseWindowDimensions
import app.dialog.AppConstants
import java.util.Date
import java.util.Random

class BaseApplication :
    CoreApplication(), LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {

            Lifecycle.Event.ON_STOP -> {
                // ON_STOP from ProcessLifecycleOwner arrives once all activities have stopped; it
                // is ignored while launchedFlag is true.
                if (!AppConstants.launchedFlag) {
                    BaseActivity.setAppStopped(true)
                }
            }

            else -> {}
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        CoreInitializer.initialize(this)
        AppPref.initialize(this)
        setBaseWindowDimensions()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this);
    }

    /**
     * Returns seconds since epoch modulo Int.MAX_VALUE, e.g. 1,700,000,000,000 ms gives
     * 1,700,000,000; on an exception it returns a random value from 10 to 9008.
     */
    fun generateId(): Int {
        return try {
            ((Date().time / 1000L) % Int.MAX_VALUE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            Random().nextInt(8999) + 10
        }
    }

    companion object {
        lateinit var instance: BaseApplication

        val isEnabled = true
    }
}
