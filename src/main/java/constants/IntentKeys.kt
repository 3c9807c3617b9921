package constants

/**
 * Extra keys for ApplyFakeIconActivity.
 */
object IntentKeys {
    fun fakeIconKey() = "FAKE_ICON"

    fun positionKey() = "POSITION"
}
