package com.sm.gartelor.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sm.gartelor.R
import k3.BaseActivity

/**
 * The libraries' licences as text.
 */
class LicenseDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_license_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(findViewById(R.id.tbAnother))
        findViewById<TextView>(R.id.txtToolbar).setText(R.string.licenses)
        findViewById<View>(R.id.ivBackToolbar).setOnClickListener { finish() }
    }
}
