/*
 * Callbacks that report billing readiness, loaded lists, purchase outcomes, restores and errors.
 * List payloads are typed ArrayList<*>, so receivers must cast the items themselves.
 */
package billing2

interface BillingListener {
    fun onReady()

    fun onError(message: String)

    fun onSkuSelected(sku: String)

    fun onProductsLoaded(products: ArrayList<*>)

    fun onPurchasesUpdated(purchases: ArrayList<*>)

    fun onRestore()

    fun onPurchaseFailed(reason: String)

    fun onSkuDetails(skuDetails: ArrayList<*>)
}
