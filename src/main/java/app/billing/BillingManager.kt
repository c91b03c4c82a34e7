/*
 * Connects to Google Play Billing, loads the product details named in BillingConfig, launches
 * purchase flows for them, restores and acknowledges purchases, and reports every outcome through
 * an IapListener. startConnection must run first: it builds the BillingClient stored in
 * billingClient and installs the listener that receives the results of flows started by purchase.
 * queryProducts fills the shared purchases list, which purchase searches, so a product can only be
 * bought after a successful product query. Purchase results from both the update listener and
 * queryPurchases pass through acknowledgePurchases and are then turned into PurchasedProduct
 * values by convertPurchases.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import billing.model.Product
import billing.model.PurchasedProduct
import billingconfig.BillingConfig
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import iap.IapListener
import iap.IapManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingManager(
    val context: Context,
    val settings: BillingConfig,
) : IapManager {

    /**
     * Set only by startConnection, so every other method checks isInitialized before touching it.
     */
    lateinit var billingClient: BillingClient

    /**
     * Holds ProductDetails, not purchases; it is cleared and refilled on each successful
     * queryProducts and is the only place purchase looks up a sku.
     */
    val purchases = arrayListOf<ProductDetails>()

    override fun startConnection(billingListener: IapListener) {
        // Receives the results of every billing flow launched through this client; purchases may
        // be null, in which case convertPurchases yields an empty list.
        val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Acknowledgement is only started here and runs in the background, so it need
                    // not have finished when onPurchasesUpdated is called.
                    acknowledgePurchases(purchases, billingListener)
                    billingListener.onPurchasesUpdated(convertPurchases(purchases))
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> billingListener.onPurchaseCancelled()
                else -> billingListener.onPurchaseError(billingResult.debugMessage)
            }
        }
        if (context == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        // Each call builds a new client and replaces billingClient; any earlier client is not
        // ended here.
        val client = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener)
            .enablePendingPurchases().build()
        billingClient = client
        val stateListener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only a result code of 0 is reported as connected. Any other code passed here
                // produces no callback to billingListener.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    log("Connection success!")
                    billingListener.onIapReady()
                }
            }

            // No reconnect is tried here; the caller must call startConnection again to get a
            // working client.
            override fun onBillingServiceDisconnected() {
                log("Disconnected")
                billingListener.onBillingUnavailable()
            }
        }
        // Setup is asynchronous, so until onBillingSetupFinished reports OK, isReady is false and
        // the query methods report onBillingUnavailable.
        client.startConnection(stateListener)
    }

    override fun queryProducts(billingListener: IapListener) {
        if (!::billingClient.isInitialized) {
            log("Billing client is not Initialized!")
            billingListener.onBillingUnavailable()
            return
        }

        if (billingClient.isReady.not()) {
            log("Billing client is not ready for available products!")
            billingListener.onBillingUnavailable()
            return
        }

        val client = billingClient
        
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        val item = settings
        // Every sku gets the same product type from settings.type: 1 gives INAPP and any other
        // value, for example 2, gives SUBS.
        item.skuList.forEach() { sku ->
            val productType = if (item.type == 1) {
                BillingClient.ProductType.INAPP
            } else {
                BillingClient.ProductType.SUBS
            }
            productList.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                    .setProductType(productType).build()
            )
        }

        // An empty settings.skuList makes this throw, and the caller's listener is never called.
        val productParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        // On success the cached product details are replaced wholesale, so a sku missing from this
        // reply can no longer be bought.
        val detailsListener = ProductDetailsResponseListener { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                log("Available products! size -> " + list.size + " " + list.map { it.productId })
                purchases.clear()
                purchases.addAll(list)
                val products = ArrayList<Product>()
                list.forEach {
                    // A product with no one-time offer gets an empty price instead of null.
                    val price = it.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                    // Fields are passed by position, so their order must follow Product's
                    // constructor.
                    products.add(Product(it.title, it.name, price, it.productType, it.productId, it.description))
                }
                billingListener.onProductsLoaded(products)
            } else {
                log("Available products fail! " + billingResult.debugMessage)
                billingListener.onProductError(billingResult.debugMessage)
            }
        }
        client.queryProductDetailsAsync(productParams, detailsListener)
    }

    /**
     * Returns nothing; the outcome of a launched flow arrives in the purchases update listener set
     * up in startConnection.
     */
    override fun purchase(activity: Activity, sku: String) {
        // runCatching swallows any failure while building the flow params, so a bad product
        // quietly launches nothing.
        runCatching {
            var matchingProduct: ProductDetails? = null
            // The first entry in purchases whose productId matches sku is used. With no match,
            // nothing is launched.
            for (candidate in purchases) {
                if (sku != candidate.productId) continue
                matchingProduct = candidate
                break
            }

            // For example, purchase with sku "x" before queryProducts has loaded "x" finds no
            // match and launches nothing, with no callback.
            matchingProduct?.let { product ->
                val detailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()
                )
                BillingFlowParams.newBuilder().setProductDetailsParamsList(detailsParamsList).build().run {
                    billingClient.launchBillingFlow(activity, this)
                }
            }
        }

    }

    /**
     * Only INAPP purchases are queried, whatever settings.type says, so subscriptions are never
     * returned here.
     */
    override fun queryPurchases(billingListener: IapListener) {
        if (!::billingClient.isInitialized) {
            log("Billing client is not Initialized!")
            billingListener.onBillingUnavailable()
            return
        }

        if (billingClient.isReady.not()) {
            log("Billing client is not ready for purchased history!")
            billingListener.onBillingUnavailable()
            return
        }

        val client = billingClient
        val historyListener = PurchasesResponseListener { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                log("Purchased history! $purchasesList")
                // Unacknowledged purchases found here are acknowledged as well, the same as
                // purchases delivered by the update listener.
                acknowledgePurchases(purchasesList, billingListener)
                val purchases = convertPurchases(purchasesList)
                billingListener.onPurchasesLoaded(purchases)
                // Both callbacks receive the same list object, so changes made by one listener
                // method are seen by the other.
                billingListener.onPurchasesRestored(purchases)
            } else {
                log("Purchased history fail! " + billingResult.debugMessage)
                billingListener.onRestoreError(billingResult.debugMessage)
            }
        }
        client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            historyListener
        )
    }

    /**
     * billingClient stays initialized after this, so later calls pass the isInitialized check but
     * fail isReady and report onBillingUnavailable.
     */
    override fun endConnection() {
        if (::billingClient.isInitialized) {
            billingClient.endConnection()
        } else return
    }

    /**
     * A null list does nothing, and purchases already acknowledged are skipped; the guards report
     * onBillingUnavailable once for the whole list, not per purchase.
     */
    fun acknowledgePurchases(list: List<Purchase>?, billingListener: IapListener) {
        if (!::billingClient.isInitialized) {
            log("Billing client is not Initialized!")
            billingListener.onBillingUnavailable()
            return
        }

        if (billingClient.isReady.not()) {
            log("Billing client is not ready for acknowledge purchase!")
            billingListener.onBillingUnavailable()
            return
        }
        list?.forEach() { purchase ->
            if (purchase.isAcknowledged) return@forEach
            // Each pending purchase is acknowledged on its own background scope
            CoroutineScope(Dispatchers.IO).launch {
                // billingClient is read when the coroutine runs, so if startConnection has
                // meanwhile built a new client, that newer client sends the acknowledgement.
                val client = billingClient
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build().run {
                    val acknowledgeListener = AcknowledgePurchaseResponseListener {
                        // The acknowledgement result is only logged; the listener is never told
                        // whether it succeeded.
                        log("Acknowledge purchase: " + it.responseCode)
                    }
                    client.acknowledgePurchase(this, acknowledgeListener)
                }
            }
        }
    }

    fun log(string: String) {
        // Output appears only while settings.active is true, all under the same tag.
        if (settings.active) Log.d("a", string)
    }

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * JvmStatic lets Java callers use this as a plain static method; a null list gives an
         * empty result, and output order follows input order.
         */
        @JvmStatic
        fun convertPurchases(
            purchases: List<Purchase>?,
        ): ArrayList<PurchasedProduct> {
            val list = arrayListOf<PurchasedProduct>()
            purchases?.forEach { purchase ->
                val state = purchase.purchaseState
                val quantity = purchase.quantity
                val purchaseTime = purchase.purchaseTime
                val developerPayload = purchase.developerPayload
                val orderId = purchase.orderId
                val originalJson = purchase.originalJson
                val packageName = purchase.packageName
                val purchaseToken = purchase.purchaseToken
                val signature = purchase.signature
                val acknowledged = purchase.isAcknowledged
                val autoRenewing = purchase.isAutoRenewing
                // Values are passed by position, so this order must match PurchasedProduct's
                // constructor parameters.
                val detail = PurchasedProduct(
                    state,
                    quantity,
                    purchaseTime,
                    developerPayload,
                    orderId,
                    originalJson,
                    packageName,
                    purchaseToken,
                    signature,
                    acknowledged,
                    autoRenewing,
                )

                list.add(detail)
            }

            return list
        }
    }
}
