/*
 * Purchase callback that passes only the chosen product's ID, with the main activity, to the view
 * model's purchase manager.
 */
package app.callbacks

import com.prilavex.musicclock.ui.MainActivity
import billing.model.Product
import listeners.PurchaseCallback

//call for purchase
class PurchaseListener(private val activity: MainActivity) : PurchaseCallback {
    override fun onPurchase(info: Product) {
        activity.viewModel.iapManager.purchase(activity, info.productId)
    }
}
