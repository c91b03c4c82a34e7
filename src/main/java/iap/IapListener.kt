/*
 * Callbacks through which a billing connection reports readiness, loaded products and purchases,
 * cancellation and each error; only onBillingUnavailable has a default body.
 */
package iap

import billing.model.Product
import billing.model.PurchasedProduct

/**
 * Billing results reported by IapManager.
 */
interface IapListener {
    fun onIapReady()
    /**
     * The empty body lets a listener ignore it.
     */
    fun onBillingUnavailable() {}
    fun onProductsLoaded(products: ArrayList<Product>)
    fun onPurchasesLoaded(purchases: ArrayList<PurchasedProduct>)
    fun onPurchasesUpdated(purchases: ArrayList<PurchasedProduct>)
    fun onPurchasesRestored(restored: ArrayList<PurchasedProduct>)
    fun onPurchaseCancelled()
    fun onPurchaseError(message: String?)
    fun onRestoreError(message: String?)
    fun onProductError(message: String?)
}
