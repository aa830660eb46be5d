/*
 * Stand-in for Google Analytics' ecommerce ProductAction (see GoogleAnalytics).
 */
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final String mAction;
    private String mTransactionId;

    public ProductAction(String action) {
        mAction = action;
    }

    public ProductAction setTransactionId(String transactionId) {
        mTransactionId = transactionId;
        return this;
    }

    public String getAction() {
        return mAction;
    }

    public String getTransactionId() {
        return mTransactionId;
    }
}
