package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.sm.gartelor.R

// Views of activity_main, in place of the retired synthetic view properties.
val Activity.tbMain: Toolbar get() = findViewById(R.id.tbMain)
val Activity.relativeSpace: RelativeLayout get() = findViewById(R.id.relativeSpace)
val Activity.ivInApp: AppCompatImageView get() = findViewById(R.id.ivInApp)
val Activity.ivRateHome: AppCompatImageView get() = findViewById(R.id.ivRateHome)
val Activity.rlSetLocks: RelativeLayout get() = findViewById(R.id.rlSetLocks)
val Activity.rlCenter: RelativeLayout get() = findViewById(R.id.rlCenter)
val Activity.rlSetTheme: RelativeLayout get() = findViewById(R.id.rlSetTheme)
val Activity.rlSetting: RelativeLayout get() = findViewById(R.id.rlSetting)
val Activity.switchLockStateVoice: SwitchCompat get() = findViewById(R.id.switchLockStateVoice)
