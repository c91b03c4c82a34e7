/*
 * Holds a purchase's active flag, type code and its SKU strings.
 */
package billing

class PurchaseInfo(
    val active: Boolean,
    val type: Int,
    val skuList: List<String>
)
