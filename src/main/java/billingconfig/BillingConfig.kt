package billingconfig

/**
 * Billing settings: an active flag (logging), a numeric product type (1 = in-app) and the product
 * ids to offer.
 */
class BillingConfig(
    val active: Boolean,
    val type: Int,
    val skuList: List<String>
)
