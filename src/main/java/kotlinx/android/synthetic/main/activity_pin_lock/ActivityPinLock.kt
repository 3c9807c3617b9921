package kotlinx.android.synthetic.main.activity_pin_lock

import android.app.Activity
import androidx.appcompat.widget.AppCompatTextView
import com.sm.gartelor.R

// Views of activity_pin_lock, in place of the retired synthetic view properties.
val Activity.tvFirst: AppCompatTextView get() = findViewById(R.id.tvFirst)
val Activity.tvSecond: AppCompatTextView get() = findViewById(R.id.tvSecond)
val Activity.tvThird: AppCompatTextView get() = findViewById(R.id.tvThird)
val Activity.tvFourth: AppCompatTextView get() = findViewById(R.id.tvFourth)
