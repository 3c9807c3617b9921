// Stand-in for the maker's exit screen: asks, then leaves the app or goes back.
package com.module.activities

import android.app.AlertDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Yes closes every screen of the app; no or cancel returns to the screen before. */
class ExitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setMessage("Do you want to exit?")
            .setPositiveButton(android.R.string.ok) { _, _ -> finishAffinity() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }
}
