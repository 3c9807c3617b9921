package com.sm.gartelor.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.FakeIconAdapter
import com.sm.gartelor.R
import com.sm.gartelor.datalayers.model.FakeIconModel
import constants.IntentKeys
import k3.BaseActivity
import listeners.FakeIconClickListener

/**
 * Lists the fake launcher icons; a tap opens ApplyFakeIconActivity for that icon.
 */
class FakeIconActivity : BaseActivity(), FakeIconClickListener {

    // Same entries and order as ApplyFakeIconActivity.populateFakeIcons: the stored position indexes both.
    private val fakeIcons = arrayListOf(
        FakeIconModel(R.drawable.ic_fake_voice_lock, "Voice Locks", "com.sm.gartelor.activities.SplashActivity"),
        FakeIconModel(R.drawable.ic_fake_calendar, "Calender", "com.sm.gartelor.activities.calender"),
        FakeIconModel(R.drawable.ic_fake_folder, "Folder", "com.sm.gartelor.activities.folder"),
        FakeIconModel(R.drawable.ic_fake_chatting, "Chatting", "com.sm.gartelor.activities.chatting"),
        FakeIconModel(R.drawable.ic_fake_email, "Email", "com.sm.gartelor.activities.email"),
        FakeIconModel(R.drawable.ic_fake_setting, "Setting", "com.sm.gartelor.activities.setting"),
        FakeIconModel(R.drawable.ic_fake_diary, "Diary", "com.sm.gartelor.activities.diary"),
        FakeIconModel(R.drawable.ic_fake_calculator, "Calculation", "com.sm.gartelor.activities.calculator")
    )

    override fun getLayoutId(): Int = R.layout.activity_fake_icon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(findViewById(R.id.tbAnother))
        findViewById<TextView>(R.id.txtToolbar).setText(R.string.fake_icon)
        findViewById<View>(R.id.ivBackToolbar).setOnClickListener { finish() }
    }

    /**
     * The adapter reads the stored position when built, so a new one here shows the icon just applied.
     */
    override fun onResume() {
        super.onResume()
        findViewById<RecyclerView>(R.id.rvFakeIcons).adapter = FakeIconAdapter(this, fakeIcons, this)
    }

    override fun onFakeIconClicked(pos: Int, fakeIconModel: FakeIconModel) {
        launchActivity(
            Intent(this, ApplyFakeIconActivity::class.java)
                .putExtra(IntentKeys.fakeIconKey(), fakeIconModel)
                .putExtra(IntentKeys.positionKey(), pos)
        )
    }
}
