package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.common.module.storage.AppPref
import com.common.module.utils.SCREEN_WIDTH
import com.skydoves.powerspinner.PowerSpinnerView
import com.sm.gartelor.R
import o3.GoogleAssistantCheckListener
import o3.SavePasswordDialogListener
import o3.SettingsDialogClickListener

/**
 * A dialog which informs the user that internet is not working currently.
 */
fun Context.showInternetConnectionDialog() {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_internet_connection)
    val layoutParams = WindowManager.LayoutParams()
    // If the dialog has no window, the sizing and the transparent background are skipped, but the
    // dialog is still shown.
    dialog.window?.apply {
        // Starting from the window's current attributes means only width and height differ. The
        // copy takes effect only when it is assigned back to attributes.
        layoutParams.copyFrom(attributes)
        // This replaces the default window background, so only what the layout draws is visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Final width is 90% of SCREEN_WIDTH, using integer division. For 1080 px that is 1080 -
        // 108 = 972, and for 1085 px it is 1085 - 108 = 977. Every dialog in this file uses the
        // same rule.
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    dialog.findViewById<AppCompatImageView>(R.id.ivClose).apply {
        setOnClickListener {
            closeConnectionDialog(dialog, it)
        }
    }
    // There is no setCancelable call, so back press and outside taps also close this dialog.
    dialog.show()
}

/**
 * onClick function to handle click events on close button of internet connection dialog.
 */
private fun closeConnectionDialog(dialog: Dialog, view: View) {
    dialog.dismiss()
}

/**
 * A Dialog to inform user that the app is using Google Assistant feature.
 */
fun Context.showGoogleAssistantDialog(
    checkGoogleAssistantInterface: GoogleAssistantCheckListener
) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.layout_dialog_for_google_assistant)
    val layoutParams = WindowManager.LayoutParams()
    dialog.window?.apply {
        layoutParams.copyFrom(attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    dialog.findViewById<CardView>(R.id.cvConfirm).apply {
        setOnClickListener {
            confirmGoogleAssistant(checkGoogleAssistantInterface, dialog, it)
        }
    }
    dialog.findViewById<AppCompatTextView>(R.id.tvCancel)
        .apply {
            setOnClickListener {
                cancelGoogleAssistantDialog(dialog, it)
            }
        }
    // Back press and outside taps do not close this dialog; only the confirm and cancel views do.
    dialog.setCancelable(false)
    dialog.show()
}

/**
 * onClick function to handle click events on cancel button of Google Assistant Dialog.
 */
private fun cancelGoogleAssistantDialog(dialog: Dialog, view: View) {
    dialog.dismiss()
}

/**
 * onClick function to handle click events on confirm button of Google Assistant Dialog.
 */
private fun confirmGoogleAssistant(
    checkGoogleAssistantInterface: GoogleAssistantCheckListener,
    dialog: Dialog,
    view: View
) {
    // The listener runs while the dialog is still showing, and dismiss follows.
    checkGoogleAssistantInterface.openGoogleAppSettings()
    dialog.dismiss()
}


/**
 * A dialog to inform user that user are going to set Pattern.
 */
fun Context.showPatternConfirmationDialog(onClickListener: View.OnClickListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_for_pattern_confirmation)
    val layoutParams = WindowManager.LayoutParams()
    dialog.window?.apply {
        layoutParams.copyFrom(attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    dialog.findViewById<AppCompatTextView>(R.id.tvConfirm).apply {
        setOnClickListener {
            onPatternConfirmClick(onClickListener, dialog, it)
        }
    }
    dialog.setCancelable(false)
    dialog.show()
}

/**
 * onClick function to handle click events on confirm button of pattern confirmation dialog.
 */
private fun onPatternConfirmClick(onClickListener: View.OnClickListener, dialog: Dialog, view: View) {
    // The caller's listener receives the tapped confirm view, then the dialog closes.
    onClickListener.onClick(view)
    dialog.dismiss()
}

/**
 * A dialog to inform user that user are going to set Pin.
 */
fun Context.showPinConfirmationDialog(onClickListener: View.OnClickListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_for_pin_confirmation)
    val layoutParams = WindowManager.LayoutParams()
    dialog.window?.apply {
        layoutParams.copyFrom(attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    dialog.findViewById<AppCompatTextView>(R.id.tvConfirmPin)
        .apply {
            setOnClickListener {
                onPinConfirmClick(onClickListener, dialog, it)
            }
        }
    dialog.setCancelable(false)
    dialog.show()
}

/**
 * onClick function to handle click events on confirm button of Pin confirmation dialog.
 */
private fun onPinConfirmClick(onClickListener: View.OnClickListener, dialog: Dialog, view: View) {
    onClickListener.onClick(view)
    dialog.dismiss()
}

/**
 * A dialog to inform user that in-app purchase transaction is in pending mode.
 */
fun showBuyAdFreePendingDialog(context: Context) {
    // The context comes in as a parameter, not as a receiver like the other dialogs.
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_buy_adfree_pending)
    val layoutParams = WindowManager.LayoutParams()
    dialog.window?.apply {
        layoutParams.copyFrom(attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    dialog.setCancelable(false)
    dialog.findViewById<AppCompatTextView>(R.id.tvBuy)
        .apply {
            setOnClickListener {
                dismissBuyAdFreeDialog(dialog, it)
            }
        }
    dialog.show()
}

/**
 * onClick function to handle the dismiss of Buy Ad Free Dialog.
 */
private fun dismissBuyAdFreeDialog(dialog: Dialog, view: View) {
    dialog.dismiss()
}

/**
 * A dialog to inform user that there is an update available of the app.
 */
fun Context.showAppUpdateDialog() {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_app_update_check)
    val layoutParams = WindowManager.LayoutParams()
    dialog.window?.apply {
        layoutParams.copyFrom(attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    val tvUpdateNow = dialog.findViewById<TextView>(R.id.tvUpdateNow)
    val ivClose = dialog.findViewById<AppCompatImageView>(R.id.ivClose)
    tvUpdateNow.apply {
        setOnClickListener {
            onUpdateNowClick(this@showAppUpdateDialog, dialog, it)
        }
    }
    ivClose.apply {
        setOnClickListener {
            dismissAppUpdateDialog(dialog, it)
        }
    }
    // Outside taps are ignored, but back press still cancels this dialog. Most other dialogs here
    // turn off both.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

/**
 * onClick function to handle the update now button click of AppUpdate dialog.
 */
private fun onUpdateNowClick(context: Context, dialog: Dialog, view: View) {
    AppUpdateNavigator.openStorePage(context)
    // Navigation starts before the dialog closes. Cancel also notifies any cancel listener set on
    // the dialog before it dismisses.
    dialog.cancel()
}

/**
 * onClick function to handle the close button click of AppUpdate dialog.
 */
private fun dismissAppUpdateDialog(dialog: Dialog, view: View) {
    dialog.cancel()
}

/**
 * A dialog for directing user to settings screen.
 */
fun Context.showNavigateToSettingsDialog(
    onSettingScreenDialogClick: SettingsDialogClickListener
) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.layout_dialog_for_navigate_to_setting_screen)
    val layoutParams = WindowManager.LayoutParams()
    dialog.window?.apply {
        layoutParams.copyFrom(attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    dialog.findViewById<AppCompatTextView>(R.id.tvGoToSettings).setOnClickListener {
        onNavigateToSettingsClick(onSettingScreenDialogClick, dialog, it)
    }
    dialog.findViewById<AppCompatTextView>(R.id.tvCancelForDialog).apply {
        setOnClickListener {
            dismissNavigateToSettingsDialog(dialog, it)
        }
    }
    dialog.setCancelable(false)
    dialog.show()
}

/**
 * onClick function to handle the click events of go to setting button on of navigate to settings dialog.
 */
private fun onNavigateToSettingsClick(
    onSettingScreenDialogClick: SettingsDialogClickListener,
    dialog: Dialog,
    view: View
) {
    // The callback runs before the dialog closes.
    onSettingScreenDialogClick.launchOverlaySettings()
    dialog.dismiss()
}

/**
 * onClick function to handle the dismiss of navigate to settings dialog.
 */
private fun dismissNavigateToSettingsDialog(dialog: Dialog, view: View) {
    dialog.dismiss()
}


/**
 * A dialog for showing the password to the user.
 */
fun Context.showSavePasswordDialog(
    onSavePasswordDialogClickInterface: SavePasswordDialogListener, password: String
) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.layout_dialog_for_set_password)
    val layoutParams = WindowManager.LayoutParams()
    dialog.window?.apply {
        layoutParams.copyFrom(attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    // The password is shown exactly as passed in, with no masking.
    dialog.findViewById<AppCompatTextView>(R.id.tvPasswordTextForDialog).text = password
    dialog.findViewById<AppCompatTextView>(R.id.tvConfirmForDialog).apply {
        setOnClickListener {
            onSavePasswordConfirmClick(onSavePasswordDialogClickInterface, dialog, it)
        }
    }
    dialog.findViewById<AppCompatTextView>(R.id.tvCancelPasswordDialog).apply {
        setOnClickListener {
            dismissSavePasswordDialog(dialog, it)
        }
    }
    dialog.setCancelable(false)
    dialog.show()
}

/**
 * onClick function to handle the click event over the confirm button of save password dialog.
 */
private fun onSavePasswordConfirmClick(
    onSavePasswordDialogClickInterface: SavePasswordDialogListener,
    dialog: Dialog,
    view: View
) {
    onSavePasswordDialogClickInterface.onSavePasswordConfirmed()
    dialog.dismiss()
}

/**
 * onClick function to handle the click event over the cancel button of save password dialog.
 */
private fun dismissSavePasswordDialog(dialog: Dialog, view: View) {
    dialog.dismiss()
}

/**
 * A Dialog to help user save security question and answer.
 */
fun Context.showSecurityQuestionsDialog(onClickListener: View.OnClickListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.layout_dialog_for_secutiry_quetions)
    val layoutParams = WindowManager.LayoutParams()
    dialog.window?.apply {
        layoutParams.copyFrom(attributes)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = SCREEN_WIDTH - (SCREEN_WIDTH / 10)
        attributes = layoutParams
    }
    val spinnerSecurityQuestion =
        dialog.findViewById<PowerSpinnerView>(R.id.spinnerSecurityQuestion)
    val edtSecurityAnswer = dialog.findViewById<AppCompatEditText>(R.id.edtSecurityAnswer)
    var securityQuestion = ""
    // The closure updates securityQuestion on each selection. If the user never picks a question
    // it stays empty, and the save handler then leaves the stored question unchanged.
    spinnerSecurityQuestion.setOnSpinnerItemSelectedListener<String> { oldIndex, oldItem, newIndex, newItem ->
        securityQuestion = newItem
    }
    dialog.findViewById<AppCompatTextView>(R.id.tvSaveSecurityQuestion)
        .apply {
            setOnClickListener {
                // securityQuestion is read at tap time, so the latest spinner selection is passed,
                // not the empty starting value.
                saveSecurityQuestionAnswer(
                    securityQuestion,
                    edtSecurityAnswer,
                    dialog,
                    onClickListener,
                    it
                )
            }
        }
    dialog.findViewById<AppCompatTextView>(R.id.tvCancelForSecurityQuestion)
        .apply {
            setOnClickListener {
                dismissDialog(dialog, it)
            }
        }
    dialog.setCancelable(false)
    dialog.show()
}

/**
 * onClick function to handle the click event of dismiss button of security question dialog.
 */
private fun dismissDialog(dialog: Dialog, view: View) {
    dialog.dismiss()
}

/**
 * onClick function to handle save button to store the security question and answer.
 */
private fun saveSecurityQuestionAnswer(
    securityQuestion: String,
    edtSecurityAnswer: AppCompatEditText,
    dialog: Dialog,
    onClickListener: View.OnClickListener,
    view: View
) {
    // An empty question is not written, so a question saved earlier in AppPref stays as it was.
    if (securityQuestion.isNotEmpty()) {
        AppPref.getInstance().setValue("STRING_FOR_SECURITY_QUESTION", securityQuestion)
    }
    // A whitespace-only answer trims to empty and is not stored. The dialog still closes and the
    // listener still runs.
    val securityAnswer = edtSecurityAnswer.text.toString().trim()
    if (securityAnswer.isNotEmpty()) {
        AppPref.getInstance().setValue("STRING_FOR_SECURITY_ANSWER", securityAnswer)
    }
    dialog.dismiss()
    // Unlike the other confirm handlers, the listener runs after dismiss. It runs whether or not
    // either value was saved.
    onClickListener.onClick(view)
}
