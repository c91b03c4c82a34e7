package settings

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import billing.model.Product
import com.android.billingclient.api.BillingClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prilavex.musicclock.R
import listeners.PurchaseCallback

/**
 * Offers the Pro product; "Buy" hands it to the callback, which starts the billing flow.
 */
class PurchaseDialog(private val callback: PurchaseCallback) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built anew each time the dialog is created, so the texts follow the current string
        // resources.
        val product = Product(
            getString(R.string.pro_title), getString(R.string.app_name), "",
            BillingClient.ProductType.INAPP, PRO_PRODUCT_ID, getString(R.string.pro_message)
        )
        // Cancel has a null listener: the dialog just closes and the callback is never called.
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(product.title)
            .setMessage(product.description)
            .setPositiveButton(R.string.buy) { _, _ -> callback.onPurchase(product) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /**
     * AppTest builds its recorded purchase with this id, so a change here must match the billing
     * setup.
     */
    companion object {
        /** The one in-app product, as listed in the billing configuration. */
        const val PRO_PRODUCT_ID = "com.prilavex.musicclock.tendoller"
    }
}
