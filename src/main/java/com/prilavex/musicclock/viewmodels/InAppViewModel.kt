/*
 * Connects an in-app purchase manager to observable purchase data and a stored purchased flag. As
 * a lifecycle observer, onCreate opens the connection, and onDestroy closes it. Once onIapReady
 * fires, products and purchases are queried, and the results come back through the listener
 * callbacks. Those callbacks post to LiveData, so they may run on any thread. Connecting happens
 * only if this object is registered as an observer of some lifecycle.
 */
package com.prilavex.musicclock.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import billing.model.Product
import billing.model.PurchasedProduct
import iap.IapListener
import iap.IapManager
import purchase.PurchaseState
import repository.CommonRepository

class InAppViewModel(
    application: Application,
    val iapManager: IapManager,
    private val commonRepository: CommonRepository
) : AndroidViewModel(application), DefaultLifecycleObserver, IapListener {

    private val purchasesData = MutableLiveData<List<PurchasedProduct>>()
    val purchasesLiveData: LiveData<List<PurchasedProduct>> = purchasesData

    private val purchaseStateData = MutableLiveData<PurchaseState>()
    val purchaseStateLiveData: LiveData<PurchaseState> = purchaseStateData

    override fun onCreate(owner: LifecycleOwner) {
        iapManager.startConnection(this)
    }

    override fun onIapReady() {
        iapManager.queryProducts(this)
        iapManager.queryPurchases(this)
    }

    /**
     * Loaded products are dropped; only purchase results reach LiveData or preferences.
     */
    override fun onProductsLoaded(products: ArrayList<Product>) {}

    override fun onPurchasesLoaded(purchases: ArrayList<PurchasedProduct>) {
        purchasesData.postValue(purchases)
    }

    /**
     * Any non-empty update counts as purchased, and an empty one clears the flag and posts NONE,
     * so the stored flag follows the latest update.
     */
    override fun onPurchasesUpdated(purchases: ArrayList<PurchasedProduct>) {
        if (purchases.isNotEmpty()) {
            commonRepository.preferences.setPurchased(true)
            purchaseStateData.postValue(PurchaseState.PURCHASED)
        } else {
            commonRepository.preferences.setPurchased(false)
            purchaseStateData.postValue(PurchaseState.NONE)
        }
    }

    override fun onPurchasesRestored(restored: ArrayList<PurchasedProduct>) {
        if (restored.isNotEmpty()) {
            // Only report a restore when the purchase was not already known
            if (!commonRepository.isPurchased()) {
                commonRepository.preferences.setPurchased(true)
                purchaseStateData.postValue(PurchaseState.RESTORED)
            }
        } else {
            // An empty restore clears the stored flag but posts no state, so observers keep
            // whatever state they last saw.
            commonRepository.preferences.setPurchased(false)
        }
    }

    override fun onPurchaseCancelled() {}

    override fun onPurchaseError(message: String?) {}

    override fun onRestoreError(message: String?) {}

    override fun onProductError(message: String?) {}

    override fun onDestroy(owner: LifecycleOwner) {
        iapManager.endConnection()
    }
}
