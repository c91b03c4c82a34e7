/*
 * Immutable value that holds a product's display text, price and identifiers, all kept as strings.
 */
package billing.model

data class Product(
    val title: String,
    val name: String,
    val price: String,
    val type: String,
    val productId: String,
    val description: String
)
