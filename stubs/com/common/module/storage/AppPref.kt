// Stand-in for the maker's common preference module: the app's SharedPreferences.
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences

/** The app's one preference store; the Application calls [initialize] before any use. */
class AppPref private constructor(private val app: Context) {
    val sharedPreferences: SharedPreferences =
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)

    fun setValue(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun setValue(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun setValue(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    companion object {
        private var pref: AppPref? = null

        /** Opens the store; calls with the same application keep the store already open. */
        fun initialize(context: Context) {
            val app = context.applicationContext ?: context
            if (pref?.app !== app) pref = AppPref(app)
        }

        val instance: AppPref
            get() = checkNotNull(pref) { "AppPref.initialize was not called" }

        @JvmName("instanceOf")
        fun getInstance(): AppPref = instance
    }
}
