package o3

/** Told once the base activity has set up the screen. */
interface ActivityCallbacks {
    fun onComplete()
}

/** Confirm button of the Google assistant dialog. */
interface GoogleAssistantCheckListener {
    fun openGoogleAppSettings()
}

/** "Go to settings" button of the overlay permission dialog. */
interface SettingsDialogClickListener {
    fun launchOverlaySettings()
}

/** Confirm button of the save-password dialog. */
interface SavePasswordDialogListener {
    fun onSavePasswordConfirmed()
}
