/*
 * Lets the user disguise the app's launcher entry as one of several fake icons. onCreate inflates
 * the layout and calls init, which reads the chosen FakeIconModel and position from the intent,
 * shows its icon and title, builds the list of selectable aliases and wires the buttons. Pressing
 * apply first disables every alias in that list, then disables the SplashActivity component,
 * enables the chosen model's component and saves the position in AppPref. populateFakeIcons must
 * run before apply, or disableAllAliases has nothing to loop over.
 */
package com.sm.gartelor.activities

import constants.IntentKeys
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import com.common.module.storage.AppPref
import com.sm.gartelor.R
import com.sm.gartelor.datalayers.model.FakeIconModel
import databinding.ActivityApplyFakeIconBinding
import androidx.viewbinding.ViewBinding
import k3.BaseActivity

class ApplyFakeIconActivity : BaseActivity() {
    /**
     * Set only by readIntentExtras; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fakeIconModel: FakeIconModel
    private lateinit var binding: ActivityApplyFakeIconBinding
    private val fakeIcons = ArrayList<FakeIconModel>()
    /**
     * Stays 0 when the intent carries a model but no position.
     */
    private var selectedPosition = 0

    /**
     * Returns null because onCreate inflates and sets the layout itself.
     */
    override fun getViewBinding(): ViewBinding? {
        return null
    }

    override fun getTitleResId(): Int? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityApplyFakeIconBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setStatusBarLight(false)
        setWindowFullScreen(binding.toolbarLayout.tbAnother)
        setWindowFullScreenView(binding.root)
        init()
    }
    fun init(){
        readIntentExtras()
        // finish() does not stop execution, so without this check bindFakeIconDetails would read
        // the unset fakeIconModel and crash.
        if (isFinishing) return
        bindFakeIconDetails()
        populateFakeIcons()
        setupClickListeners()
    }

    private fun readIntentExtras() {
        if (intent.hasExtra(IntentKeys.fakeIconKey())) {
            fakeIconModel = intent.getSerializableExtra(IntentKeys.fakeIconKey()) as FakeIconModel
            selectedPosition = intent.getIntExtra(IntentKeys.positionKey(), 0)
        } else {
            finish()
        }
    }

    private fun bindFakeIconDetails() {
        binding.ivIcon.setImageResource(fakeIconModel.icon)
        binding.tvTitle.text = fakeIconModel.title
    }

    private fun setupClickListeners() {
        binding.toolbarLayout.ivBack.setOnClickListener { onBackPressed() }
        binding.btnApply.setOnClickListener { applySelectedIcon() }
    }

    private fun applySelectedIcon() {
        // The alias list includes SplashActivity and every other alias, so disabling them all
        // first leaves only the one enabled next active.
        disableAllAliases()
        applyIcon(selectedPosition)
    }

    // Hides the default launcher entry and enables the alias of the chosen fake icon
    private fun applyIcon(index: Int) {
        // The chosen component is enabled after SplashActivity is disabled, so choosing the
        // SplashActivity entry still leaves it enabled.
        val pm = packageManager
        pm.setComponentEnabledSetting(
            ComponentName(this, "com.sm.gartelor.activities.SplashActivity"),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm.setComponentEnabledSetting(
            ComponentName(this, fakeIconModel.data),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        // The saved value is the position from the intent, not an index looked up in fakeIcons.
        AppPref.getInstance().setValue("INT_VAL_FOR_POSITION_OF_SET_ICON", index)
    }

    private fun disableAllAliases() {
        // DONT_KILL_APP keeps the process alive while each component's state changes.
        fakeIcons.forEach { fakeIcon ->
            packageManager.setComponentEnabledSetting(
                ComponentName(this, fakeIcon.data),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }

    /**
     * Each entry holds a drawable, a label and a component class name; setComponentEnabledSetting
     * throws IllegalArgumentException for a name that is not a component of this package.
     */
    private fun populateFakeIcons() {
        fakeIcons.add(
            FakeIconModel(
                R.drawable.ic_fake_voice_lock,
                "Voice Locks",
                "com.sm.gartelor.activities.SplashActivity"
            )
        )
        fakeIcons.add(
            FakeIconModel(
                R.drawable.ic_fake_calendar,
                "Calender",
                "com.sm.gartelor.activities.calender"
            )
        )
        fakeIcons.add(
            FakeIconModel(
                R.drawable.ic_fake_folder,
                "Folder",
                "com.sm.gartelor.activities.folder"
            )
        )
        fakeIcons.add(
            FakeIconModel(
                R.drawable.ic_fake_chatting,
                "Chatting",
                "com.sm.gartelor.activities.chatting"
            )
        )
        fakeIcons.add(
            FakeIconModel(
                R.drawable.ic_fake_email,
                "Email",
                "com.sm.gartelor.activities.email"
            )
        )
        fakeIcons.add(
            FakeIconModel(
                R.drawable.ic_fake_setting,
                "Setting",
                "com.sm.gartelor.activities.setting"
            )
        )
        fakeIcons.add(
            FakeIconModel(
                R.drawable.ic_fake_diary,
                "Diary",
                "com.sm.gartelor.activities.diary"
            )
        )
        fakeIcons.add(
            FakeIconModel(
                R.drawable.ic_fake_calculator,
                "Calculation",
                "com.sm.gartelor.activities.calculator"
            )
        )
    }



}
