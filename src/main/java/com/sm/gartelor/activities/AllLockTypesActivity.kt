package com.sm.gartelor.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sm.gartelor.R
import k3.BaseActivity

/**
 * Once setup is complete: change the voice phrase or the PIN.
 */
class AllLockTypesActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_all_lock_types

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(findViewById(R.id.tbAnother))
        findViewById<TextView>(R.id.txtToolbar).setText(R.string.lock_types)
        findViewById<View>(R.id.ivBackToolbar).setOnClickListener { finish() }
        findViewById<View>(R.id.tvChangeVoice).setOnClickListener {
            launchActivity(Intent(this, SetGarteLorActivity::class.java))
        }
        findViewById<View>(R.id.tvChangePin).setOnClickListener {
            launchActivity(Intent(this, PinLockActivity::class.java))
        }
    }
}
