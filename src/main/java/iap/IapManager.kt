package iap

import android.app.Activity

/**
 * The billing connection the purchase screens and InAppViewModel talk to. Results come back through
 * the IapListener handed in.
 */
interface IapManager {
    fun startConnection(billingListener: IapListener)
    fun queryProducts(billingListener: IapListener)
    fun queryPurchases(billingListener: IapListener)
    fun purchase(activity: Activity, sku: String)
    /**
     * This closes the connection that startConnection opened; purchase takes no listener of its
     * own.
     */
    fun endConnection()
}
