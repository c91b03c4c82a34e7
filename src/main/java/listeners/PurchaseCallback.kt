package listeners

import billing.model.Product

/**
 * Told which product the user chose to buy in the purchase dialog.
 */
interface PurchaseCallback {
    /**
     * This receives the product the user chose; buying it is left to the implementer.
     */
    fun onPurchase(info: Product)
}
