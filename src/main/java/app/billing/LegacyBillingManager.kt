/*
 * Connects to the Play billing service through a billing client object, then queries product
 * details and in-app purchases, starts a purchase flow, acknowledges and consumes purchases, and
 * closes the connection. startConnection must run first, because it creates the client and stores
 * it in billingClient. queryProductDetails, queryPurchases and acknowledgePurchases check that
 * field and the client's z() before any request, and call onBillingUnavailable when either check
 * fails. Each request then follows one pattern: a chain of checks passes a fixed result to the
 * request's listener, or the work goes to the client's H, and G() is reported when H returns null.
 * The client's integer o carries a connection state that startConnection reads and writes and
 * endConnection leaves at 3.
 */
package app.billing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import billing.PurchaseInfo
import callback.AcknowledgeCallback
import callback.PurchasesUpdatedCallback
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.play_billing.a_2
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.internal.play_billing.zzu
import com.prilavex.musicclock.ui.MainActivity
import app.tasks.CampaignTaskDispatcher
import app.tasks.MultiTaskDispatcher
import j2.c_2
import j2.d_2
import j2.f_2
import j2.k_2
import j2.l_2
import j2.m_2
import j2.p_2
import j2.s_2
import j2.v_2
import j2.w_2
import j2.x
import j2.y_2
import jc.k0_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The first version of BillingManager, which inlines the billing library's internals under short names;
// nothing current reaches it, and it is left out of the build for good (README).
class LegacyBillingManager(
    val context: Context,
    val settings: PurchaseInfo,
) : BillingService {

    /**
     * Assigned by startConnection on every call, replacing any earlier client. Three methods test
     * isInitialized first. launchBillingFlow and consumePurchase read it directly, so they depend
     * on startConnection having run.
     */
    lateinit var billingClient: j2.b_2

    /**
     * launchBillingFlow searches this list for the entry whose c equals the requested sku, and the
     * first match wins.
     */
    val purchases = arrayListOf<j2.j_2>()

    /**
     * Each call builds a new client and then checks that client's own state. A valid connection,
     * the state 1 or the state 3 each report a fixed result at once. Otherwise the method
     * registers the purchase broadcast receiver and binds to the Play Store billing service.
     */
    override fun startConnection(billingListener: BillingListener) {
        val purchasesUpdatedListener = PurchasesUpdatedCallback(this, 3, billingListener)
        if (context == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        val client = j2.b_2(true, context, purchasesUpdatedListener)
        billingClient = client
        // Only a result whose a is 0 reaches onBillingConnected. Any other value produces no
        // callback and no log.
        val stateListener = object : d_2 {
            override fun a(billingResult: f_2) {
                if (billingResult.a == 0) {
                    log("Connection success!")
                    billingListener.onBillingConnected()
                }
            }

            // Disconnection is reported through onBillingUnavailable, the same callback the
            // readiness guards in the other methods use.
            override fun b() {
                log("Disconnected")
                billingListener.onBillingUnavailable()
            }
        }
        if (client.z()) {
            zzb.e("BillingClient", "Service connection is valid. No need to re-initialize.")
            stateListener.a(w_2.i)
            return
        }
        // o is read as a state code. The value 1 is written just before binding starts, and 3 by
        // endConnection. Either value stops setup here, each with its own result and log.
        if (client.o == 1) {
            zzb.f(
                "BillingClient", "Client is already in the process of connecting to billing service."
            )
            stateListener.a(w_2.d)
            return
        }
        if (client.o == 3) {
            zzb.f(
                "BillingClient",
                "Client was already closed and can't be reused. Please create another instance."
            )
            stateListener.a(w_2.j)
            return
        }
        // Once this is set, a second pass over this client stops at the check for 1. Every failure
        // path further down puts it back to 0.
        client.o = 1
        val broadcastManager = client.r
        val intentFilter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
        intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING")
        val receiverState = broadcastManager.q as x
        val receiverContext = broadcastManager.p as Context
        // The b flag limits registration to once per receiver state; without it, a repeated setup
        // would register the same receiver a second time.
        if (!receiverState.b) {
            receiverContext.registerReceiver(receiverState.c.q as x, intentFilter)
            receiverState.b = true
        }
        zzb.e("BillingClient", "Starting in-app billing setup.")
        // The object stored in u is the one bindService receives, and the one endConnection later
        // marks and unbinds.
        client.u = v_2(client, stateListener)
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        intent.setPackage("com.android.vending")
        // Only the first resolved service is considered. It must belong to com.android.vending and
        // have a class name; anything else falls through to the unavailable path.
        val queryIntentServices =
            client.s.packageManager.queryIntentServices(intent, 0)
        if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
            val serviceInfo = queryIntentServices[0].serviceInfo
            if (serviceInfo != null) {
                val str = serviceInfo.packageName
                val str2 = serviceInfo.name
                if ("com.android.vending" == str && str2 != null) {
                    val componentName = ComponentName(str, str2)
                    val intent2 = Intent(intent)
                    intent2.component = componentName
                    intent2.putExtra("playBillingLibraryVersion", client.p)
                    // A successful bind returns with o still 1 and makes no call to the state
                    // listener from this method.
                    if (client.s.bindService(intent2, client.u, 1)) {
                        zzb.e("BillingClient", "Service was bonded successfully.")
                        return
                    }
                    zzb.f("BillingClient", "Connection to Billing service is blocked.")
                } else {
                    zzb.f("BillingClient", "The device doesn't have valid Play Store.")
                }
            }
        }
        // Reached when no service resolves, the first result has no serviceInfo, the package or
        // name check fails, or bindService refuses. Resetting o to 0 keeps a later setup from
        // being stopped by the check for 1, and the listener receives w_2.c.
        client.o = 0
        zzb.e("BillingClient", "Billing service unavailable on device.")
        stateListener.a(w_2.c)
    }

    /**
     * Requests details for every sku in settings, all with one type, and reports through
     * MultiTaskDispatcher. A missing or not-ready client ends in onBillingUnavailable before any
     * request is built.
     */
    override fun queryProductDetails(billingListener: BillingListener) {
        if (!::billingClient.isInitialized) {
            log("Billing client is not Initialized!")
            billingListener.onBillingUnavailable()
            return
        }

        if (billingClient.z().not()) {
            log("Billing client is not ready for available products!")
            billingListener.onBillingUnavailable()
            return
        }

        val client = billingClient
        
        val paramsBuilder = k_2.a_2()
        val productList = ArrayList<k_2.b_2>()
        val item = settings
        item.skus.forEach() { sku ->
            val productBuilder = k_2.b_2.a_2()
            productBuilder.a = sku
            // A type of 1 maps to inapp; any other value, for example 0 or 2, maps to subs.
            val productType = if (item.type == 1) {
                "inapp"
            } else {
                "subs"
            }
            productBuilder.b = productType
            if ("first_party" == productType) throw IllegalArgumentException("Serialized doc id must be provided for first party products.")
            if (productBuilder.a == null) throw IllegalArgumentException("Product id must be provided.")
            if (productBuilder.b == null) throw IllegalArgumentException("Product type must be provided.")
            productList.add(k_2.b_2(productBuilder))
        }

        // An empty settings.skus list throws here instead of reaching the listener, so the
        // exception goes to the caller.
        if (productList.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        // Collects the distinct product types, ignoring play_pass_subs. For example, inapp and
        // subs together would give size 2 and throw.
        val containsTypesOtherThanPlayPassSubs = HashSet<String>()
        for (product in productList) {
            if ("play_pass_subs" != product.b) {
                containsTypesOtherThanPlayPassSubs.add(product.b)
            }
        }
        if (containsTypesOtherThanPlayPassSubs.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        paramsBuilder.a = zzu.o(productList)
        val productParams = k_2(paramsBuilder)
        val detailsListener = MultiTaskDispatcher(this, 7, billingListener)
        // Each failure path hands the listener an empty list: w_2.j when z() is false, w_2.o when
        // C is false, and G() when H returns null. Otherwise no listener call is made here.
        if (!client.z()) {
            detailsListener.a(
                w_2.j,
                ArrayList()
            )
        } else if (!client.C) {
            zzb.f("BillingClient", "Querying product details is not supported.")
            detailsListener.a(
                w_2.o,
                ArrayList()
            )
        } else if (client.H(
                l_2(
                    client,
                    productParams,
                    detailsListener,
                    1
                ), 30000, m_2(
                    1,
                    detailsListener
                ), client.B()
            ) == null
        ) {
            detailsListener.a(
                client.G(),
                ArrayList()
            )
        }
    }

    /**
     * Finds the product for sku in purchases and starts the flow through billingClient.A; with no
     * match, nothing happens. runCatching catches every exception and its Result is discarded, so
     * the caller gets no signal. This covers the two null checks below and an uninitialized
     * billingClient.
     */
    override fun launchBillingFlow(activity: MainActivity, sku: String) {
        runCatching {
            var tempProduct: j2.j_2? = null
            for (aixProduct in purchases) {
                if (sku != aixProduct.c) continue
                tempProduct = aixProduct
                break
            }

            tempProduct?.let { product ->
                val detailsParamsList = j2.e.b_2.a_2().apply {
                    a = product
                    // b is taken from product.a() only when that is non-null. If b is still null
                    // afterwards, the check below throws, and runCatching swallows the exception.
                    if (product.a() != null) {
                        b = product.a().b
                    }
                    if (a == null) throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
                    if (b == null) throw NullPointerException("offerToken is required for constructing ProductDetailsParams.")
                }.run {
                    listOf(
                        j2.e.b_2(
                            this
                        )
                    )
                }
                j2.e.a_2().run {
                    a = ArrayList(detailsParamsList)
                    a()
                }.run {
                    billingClient.A(activity, this)
                }
            }
        }

    }

    /**
     * Queries purchases of type inapp only and reports through CampaignTaskDispatcher. Each
     * failure path passes a_2.s in place of results.
     */
    override fun queryPurchases(billingListener: BillingListener) {
        if (!::billingClient.isInitialized) {
            log("Billing client is not Initialized!")
            billingListener.onBillingUnavailable()
            return
        }

        if (billingClient.z().not()) {
            log("Billing client is not ready for purchased history!")
            billingListener.onBillingUnavailable()
            return
        }

        val client = billingClient
        val historyListener = CampaignTaskDispatcher(this, 5, billingListener)
        // The checks run in this order: w_2.j when z() is false, w_2.e when the type string is
        // empty, and G() when H returns null.
        if (!client.z()) {
            historyListener.a(
                w_2.j,
                a_2.s
            )
        } else if (TextUtils.isEmpty("inapp")) {
            zzb.f("BillingClient", "Please provide a valid product type.")
            historyListener.a(
                w_2.e,
                a_2.s
            )
        } else if (client.H(
                s_2(
                    client, "inapp",
                    historyListener,
                    0
                ), 30000,
                p_2(0, historyListener),
                client.B()
            ) == null
        ) {
            historyListener.a(
                client.G(),
                a_2.s
            )
        }
    }

    /**
     * Teardown runs in a fixed order. First r.i() is called. Next, under the connection object's
     * lock a, c is cleared and b is set. The client then unbinds, and F is stopped with
     * shutdownNow. The finally block sets o to 3 even after an exception, which is the value
     * startConnection reports with the already-closed log.
     */
    override fun endConnection() {
        if (::billingClient.isInitialized) {
            val client = billingClient
            try {
                client.r.i()
                if (client.u != null) {
                    val serviceConnection = client.u!!
                    synchronized(serviceConnection.a) {
                        serviceConnection.c = null
                        serviceConnection.b = true
                    }
                }

                // Unbinding needs both u and t. With only u set, the connection is marked but not
                // unbound, and u is kept.
                if (client.u != null && client.t != null) {
                    zzb.e("BillingClient", "Unbinding from service.")
                    client.s.unbindService(client.u)
                    client.u = null
                }

                client.t = null
                if (client.F != null) {
                    client.F!!.shutdownNow()
                    client.F = null
                }
            } catch (e: Exception) {
                zzb.g("BillingClient", "There was an exception while ending connection!", e)
            } finally {
                client.o = 3
            }
        } else return
    }

    /**
     * Acknowledges each purchase not yet acknowledged, and a null list does nothing. Results go to
     * AcknowledgeCallback; billingListener only hears about a client that is missing or not ready.
     */
    fun acknowledgePurchases(list: List<Purchase>?, billingListener: BillingListener) {
        if (!::billingClient.isInitialized) {
            log("Billing client is not Initialized!")
            billingListener.onBillingUnavailable()
            return
        }

        if (billingClient.z().not()) {
            log("Billing client is not ready for acknowledge purchase!")
            billingListener.onBillingUnavailable()
            return
        }
        // A purchase whose JSON lacks the acknowledged key counts as acknowledged, because of the
        // default true, and is skipped.
        list?.forEach() { purchase ->
            if (purchase.c.optBoolean("acknowledged", true)) return@forEach
            // Each pending purchase is acknowledged on its own background scope
            CoroutineScope(k0_2.b).launch {
                val client = billingClient
                // A null token throws inside the launched coroutine, not to the caller of
                // acknowledgePurchases.
                val purchaseToken =
                    purchase.a() ?: throw IllegalArgumentException("Purchase token must be set")
                j2.a_2().apply {
                    a = purchaseToken
                }.run {
                    val acknowledgeListener = AcknowledgeCallback(8, this@BillingManager)
                    // The checks run in this order: w_2.j when z() is false, w_2.g for an empty
                    // token, w_2.b when y is false, and G() when H returns null.
                    if (!client.z()) {
                        acknowledgeListener.c(w_2.j)
                    } else if (TextUtils.isEmpty(this.a)) {
                        zzb.f("BillingClient", "Please provide a valid purchase token.")
                        acknowledgeListener.c(w_2.g)
                    } else if (!client.y) {
                        acknowledgeListener.c(w_2.b)
                    } else if (client.H(
                            l_2(
                                client,
                                this,
                                acknowledgeListener,
                                0
                            ), 30000,
                            m_2(
                                0,
                                acknowledgeListener
                            ),
                            client.B()
                        ) == null
                    ) {
                        acknowledgeListener.c(client.G())
                    }
                }
            }
        }
    }

    /**
     * Runs on k0_2.b and hands consumeResult to c_2 as the listener's target. await suspends until
     * that deferred is completed, and the outcome is only logged, never passed to a
     * BillingListener.
     */
    private suspend fun consumePurchase(
        params: j2.g_2,
    ) = withContext(k0_2.b) {
        val client = billingClient
        val consumeResult = CompletableDeferred<j2.i_2>(null)
        val consumeListener = c_2(consumeResult)
        if (!client.z()) {
            consumeListener.a(
                w_2.j,
                params.a
            )
        } else if (client.H(
                s_2(
                    client,
                    params,
                    consumeListener,
                    1
                ),
                30000,
                y_2(
                    params,
                    consumeListener
                ),
                client.B()
            ) == null
        ) {
            consumeListener.a(
                client.G(),
                params.a
            )
        }
        // Success means the completed result's a.a equals 0; any other code logs failure.
        if (consumeResult.await().a.a == 0) {
            log("Consume purchase success!")
        } else {
            log("Consume purchase fail!")
        }
    }

    /**
     * Writes only when settings.active is true, and always under the tag a.
     */
    fun log(string: String) {
        if (settings.active) Log.d("a", string)
    }

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * Maps each Purchase to a PurchaseRecord built from its JSON c, its string a, its token
         * a() and its signature b. A null list gives an empty list. Missing keys take defaults:
         * quantity 1, acknowledged true, and the opt defaults for the rest.
         */
        @JvmStatic
        fun convertPurchases(
            purchases: List<Purchase>?,
        ): ArrayList<PurchaseRecord> {
            val list = arrayListOf<PurchaseRecord>()
            purchases?.forEach { purchase ->
                val state = if (purchase.c.optInt("purchaseState", 1) != 4) 1 else 2
                val js = purchase.c
                val quantity = js.optInt("quantity", 1)
                val purchaseTime = js.optLong("purchaseTime")
                val developerPayload = js.optString("developerPayload")
                val orderId = js.optString("orderId")
                val originalJson = purchase.a
                val packageName = js.optString("packageName")
                val purchaseToken = purchase.a()
                val signature = purchase.b
                val acknowledged = js.optBoolean("acknowledged", true)
                val autoRenewing = js.optBoolean("autoRenewing")
                val detail = PurchaseRecord(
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
