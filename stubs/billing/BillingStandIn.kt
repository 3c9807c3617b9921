// Plain stand-in for the billing service: answers unpaid.
package billing

import android.app.Activity

object BillingStandIn {
    /** Set only by a test, to stand for a bought ad-free purchase. */
    internal var purchasedByTest = false

    /** Whether the ad-free purchase is owned: never, unless a test says so. */
    fun isAdFreePurchased(): Boolean = purchasedByTest

    /** Opens no purchase screen: [onResult] hears at once whether the purchase is owned. */
    fun launchPurchase(activity: Activity, onResult: (purchased: Boolean) -> Unit) {
        onResult(isAdFreePurchased())
    }
}
