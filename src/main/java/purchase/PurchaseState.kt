/*
 * Enumerates the purchase states as plain constants with no extra data.
 */
package purchase

enum class PurchaseState {
    NONE,
    PURCHASED,
    RESTORED,
    UNKNOWN,
    RECREATE
}
