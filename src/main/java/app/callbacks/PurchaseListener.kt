package app.callbacks

import com.prilavex.musicclock.ui.MainActivity
import listeners.PurchaseCallback
import models.PurchaseInfo

//call for purchase
class PurchaseListener(private val activity: MainActivity) : PurchaseCallback {
    /**
     * Only the product id is passed on; other purchase info fields go unused here.
     */
    override fun onPurchase(info: PurchaseInfo) {
        activity.viewModel.value.iapManager.purchase(activity, info.productId)
    }
}
