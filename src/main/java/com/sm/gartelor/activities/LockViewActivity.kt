package com.sm.gartelor.activities

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.common.module.storage.AppPref
import com.sm.gartelor.R

/**
 * Preview of the lock screen with the stored theme.
 */
class LockViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_view)
        // Same order as SetThemeActivity.loadThemes: the stored value is an index into it.
        val themes = intArrayOf(
            R.drawable.img_one, R.drawable.img_two, R.drawable.img_three, R.drawable.img_four,
            R.drawable.img_five, R.drawable.img_six, R.drawable.img_seven, R.drawable.img_eight,
            R.drawable.img_nine, R.drawable.img_ten, R.drawable.img_eleven, R.drawable.img_twelve,
            R.drawable.img_thirteen, R.drawable.img_fourteen, R.drawable.img_fifteen, R.drawable.img_sixteen
        )
        val position = AppPref.instance.sharedPreferences.getInt("INT_VAL_FOR_POSITION_OF_SET_THEME", 0)
        findViewById<ViewGroup>(android.R.id.content).getChildAt(0).setBackgroundResource(themes[position])
    }
}
