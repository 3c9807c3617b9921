package resources

import com.sm.gartelor.R

/**
 * Icons of the fake launcher entries.
 */
object IconRes {
    val garteLor = R.drawable.ic_fake_voice_lock
    val calendar = R.drawable.ic_fake_calendar
    val folder = R.drawable.ic_fake_folder
    val chatting = R.drawable.ic_fake_chatting
    val email = R.drawable.ic_fake_email
    val setting = R.drawable.ic_fake_setting
    val diary = R.drawable.ic_fake_diary
    val calculation = R.drawable.ic_fake_calculator
}
