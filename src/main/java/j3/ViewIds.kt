package j3

import com.sm.gartelor.R

/**
 * View ids looked up by the screens and list items; each one is the R.id that the same class
 * compares in its onClick.
 */
object ViewIds {
    val rippleBackground = R.id.rippleBackground
    val micAnimation = R.id.micAnimation
    val tbAnother = R.id.tbAnother
    val toolbarTitle = R.id.txtToolbar
    val micButton = R.id.ivVoiceMic
    val backButton = R.id.ivBackToolbar
    val tryAgainText = R.id.tvTryAgain
    val rlAdContainer = R.id.adView
    val cardConsent = R.id.cardConsent
    val cardPurchase = R.id.cardPurchase
    val tvTitle = R.id.txtToolbar
    val ivBackIcon = R.id.ivBackToolbar
    val switchVibration = R.id.switchVibration
    val switchSoundOnUnlock = R.id.switchSoundOnUnlock
    val ivBackToolbar = R.id.ivBackToolbar
    val llCheckUpdate = R.id.llCheckUpdate
    val llLicenses = R.id.llLicenses
    val llShareApp = R.id.llShareApp
    val llPrivacy = R.id.llPrivacy
    val llConsent = R.id.llConsent
    val llRateApp = R.id.llRateApp
    val llInApp = R.id.llInApp
    val llPreviewLockScreen = R.id.llPreviewLockScreen
    val llExtra1 = R.id.llExtra1
    val llExtra2 = R.id.llExtra2
    val questionText = R.id.tvQuestion
    val okayButton = R.id.tvOkayDialogService
    val cancelButton = R.id.tvCancelDialogService
    val answerInput = R.id.edtAnswer
    val adLayout = R.id.adView
    val doneButton = R.id.tvDoneToolbar
    val themeList = R.id.rvThemes

    // list items
    val rightCheck = R.id.ivRightCheck
    val fakeIconContainer = R.id.llFakeIconContainer
    val imgFakeIcon = R.id.imgFakeIcon
    val txtAppName = R.id.txtAppName
    val imgSetTheme = R.id.imgSetTheme
}
