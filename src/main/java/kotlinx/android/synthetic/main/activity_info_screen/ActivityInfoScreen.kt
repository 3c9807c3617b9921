package kotlinx.android.synthetic.main.activity_info_screen

import android.app.Activity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sm.gartelor.R

// Views of activity_info_screen, in place of the retired synthetic view properties.
val Activity.ivIcon: AppCompatImageView get() = findViewById(R.id.ivIcon)
val Activity.tvTitle: AppCompatTextView get() = findViewById(R.id.tvTitle)
val Activity.tbAnother: Toolbar get() = findViewById(R.id.tbAnother)
val Activity.tvPermission: AppCompatTextView get() = findViewById(R.id.tvPermission)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
