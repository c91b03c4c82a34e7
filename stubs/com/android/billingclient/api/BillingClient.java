/*
 * Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library, artifact
 * com.android.billingclient:billing, not served from Maven Central). There is no Play Store here:
 * the client connects, finds each product asked for, answers that nothing is purchased and answers
 * a purchase flow as cancelled by the user. Only a test's own call to recordPurchase marks a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real client needs it to reach Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always OK, called back before returning; the real client answers once bound to Play, and may
     * fail.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.products) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        responseListener.onProductDetailsResponse(notReadyOr(BillingResponseCode.OK), details);
    }

    /** No Play Store takes the payment: the flow ends as cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = notReadyOr(BillingResponseCode.OK);
        if (ready) listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No Play Store"), null);
        return launched;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(notReadyOr(BillingResponseCode.OK),
                ready ? new ArrayList<>(purchases) : new ArrayList<>());
    }

    /**
     * The params are not read: any token is acknowledged as OK.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(notReadyOr(BillingResponseCode.OK));
    }

    /**
     * Stand-in only, for tests: owns the purchase from now on (later purchase queries return it) and
     * reports it to the purchases-updated listener, as Play does when a purchase completes.
     */
    public void recordPurchase(Purchase purchase) {
        purchases.add(purchase);
        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
    }

    private BillingResult notReadyOr(int code) {
        return ready ? result(code, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
