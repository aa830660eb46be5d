/*
 * Stand-in for the Play Store's in-app billing service, API version 3 (IInAppBillingService: on a
 * device the app binds to com.android.vending and calls it through an AIDL it carries; no registry
 * serves it). Plain and local, same calls and same bundle keys, answered in-process:
 * - it has no product catalogue: getSkuDetails returns no details unless a test adds products;
 * - it takes no payment: every purchase ends unpaid (USER_CANCELED, or ITEM_UNAVAILABLE for a
 *   product it does not sell) unless a test's own call (setPaymentsAccepted) says otherwise;
 * - it owns what was paid here: getPurchases finds none unless a paid purchase was made, and the
 *   owned purchases are kept on the device (shared preferences "billing_stand_in") until consumed.
 * For a paid purchase the buy intent leads to no store screen: the result the Play Store would send
 * back to onActivityResult is kept and read with getLastPurchaseResult().
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";

    private static final String PREFS = "billing_stand_in";
    private static final String PREF_PURCHASES = "owned_purchases";

    private static InAppBillingService sInstance;

    private final Context mContext;
    /** Products on sale, by sku: their details JSON as the Play Store gives it. */
    private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<>();
    /** Owned purchases, by purchase token: {"type": ..., "data": purchase JSON}. */
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<>();
    private boolean mPaymentsAccepted;
    private Intent mLastPurchaseResult;
    private int mOrderCount;

    public static synchronized InAppBillingService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InAppBillingService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private InAppBillingService(Context context) {
        mContext = context;
        String stored = prefs().getString(PREF_PURCHASES, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject owned = array.getJSONObject(i);
                    JSONObject data = new JSONObject(owned.getString("data"));
                    mOwned.put(data.getString("purchaseToken"), owned);
                }
            } catch (JSONException e) {
                mOwned.clear();
            }
        }
    }

    // region Test calls

    /** Puts a product on sale (a test's own call). */
    public synchronized void addProduct(String sku, String type, String price, long priceAmountMicros,
                                        String priceCurrencyCode, String title, String description) {
        try {
            JSONObject details = new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("price", price)
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", priceCurrencyCode)
                    .put("title", title)
                    .put("description", description);
            mCatalogue.put(sku, details);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void removeAllProducts() {
        mCatalogue.clear();
    }

    /** Whether purchases get paid (a test's own call); false unless set. */
    public synchronized void setPaymentsAccepted(boolean paymentsAccepted) {
        mPaymentsAccepted = paymentsAccepted;
    }

    /**
     * The result data the Play Store would send back for the last paid purchase, for the caller's
     * onActivityResult with RESULT_OK; null when none was paid.
     */
    public synchronized Intent getLastPurchaseResult() {
        return mLastPurchaseResult;
    }

    // endregion

    // region IAB v3

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        return "inapp".equals(type) || "subs".equals(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle response = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList(ITEM_ID_LIST);
        if (skus == null) {
            response.putInt(RESPONSE_CODE, RESULT_DEVELOPER_ERROR);
            return response;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            JSONObject product = mCatalogue.get(sku);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        response.putInt(RESPONSE_CODE, RESULT_OK);
        response.putStringArrayList(DETAILS_LIST, details);
        return response;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle response = new Bundle();
        JSONObject product = mCatalogue.get(sku);
        if (product == null || !type.equals(product.optString("type"))) {
            response.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
            return response;
        }
        if (!mPaymentsAccepted) {
            response.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
            return response;
        }
        for (JSONObject owned : mOwned.values()) {
            try {
                if (sku.equals(new JSONObject(owned.getString("data")).getString("productId"))) {
                    response.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                    return response;
                }
            } catch (JSONException e) {
                // an unreadable entry is not this sku
            }
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject data = new JSONObject()
                    .put("orderId", "GPA.0000-STANDIN-" + (++mOrderCount) + "-" + System.currentTimeMillis())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", token);
            if ("subs".equals(type)) {
                data.put("autoRenewing", true);
            }
            mOwned.put(token, new JSONObject().put("type", type).put("data", data.toString()));
            saveOwned();

            Intent result = new Intent()
                    .putExtra(RESPONSE_CODE, RESULT_OK)
                    .putExtra(INAPP_PURCHASE_DATA, data.toString())
                    .putExtra(INAPP_DATA_SIGNATURE, "");
            mLastPurchaseResult = result;
            Intent storeScreen = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage(mContext.getPackageName())
                    .putExtras(result);
            int flags = PendingIntent.FLAG_ONE_SHOT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            response.putInt(RESPONSE_CODE, RESULT_OK);
            response.putParcelable(BUY_INTENT, PendingIntent.getActivity(mContext, mOrderCount, storeScreen, flags));
        } catch (JSONException e) {
            response.putInt(RESPONSE_CODE, RESULT_ERROR);
        }
        return response;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject owned : mOwned.values()) {
            try {
                if (type.equals(owned.getString("type"))) {
                    String purchaseData = owned.getString("data");
                    skus.add(new JSONObject(purchaseData).getString("productId"));
                    data.add(purchaseData);
                    signatures.add("");
                }
            } catch (JSONException e) {
                // an unreadable entry is left out
            }
        }
        Bundle response = new Bundle();
        response.putInt(RESPONSE_CODE, RESULT_OK);
        response.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
        response.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        response.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return response;
    }

    /** Only one-time products ("inapp") can be consumed. */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        JSONObject owned = purchaseToken == null ? null : mOwned.get(purchaseToken);
        if (owned == null) {
            return RESULT_ITEM_NOT_OWNED;
        }
        if (!"inapp".equals(owned.optString("type"))) {
            return RESULT_DEVELOPER_ERROR;
        }
        mOwned.remove(purchaseToken);
        saveOwned();
        return RESULT_OK;
    }

    // endregion

    private void saveOwned() {
        JSONArray array = new JSONArray();
        for (JSONObject owned : mOwned.values()) {
            array.put(owned);
        }
        prefs().edit().putString(PREF_PURCHASES, array.toString()).apply();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
