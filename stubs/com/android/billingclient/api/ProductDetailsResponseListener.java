/* Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing Library, see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
