/*
 * Immutable record of one purchase: its state code, quantity, time, order and token identifiers,
 * raw JSON with its signature, and the acknowledgement and auto-renew flags. Equality compares
 * every field.
 */
package billing.model

data class PurchasedProduct(
    val purchaseState: Int,
    val quantity: Int,
    val purchaseTime: Long,
    val developerPayload: String,
    val orderId: String,
    val originalJson: String,
    val packageName: String,
    val purchaseToken: String,
    val signature: String,
    val isAcknowledged: Boolean,
    val isAutoRenewing: Boolean
)
