/*
 * Every public operation first throws IllegalStateException if the helper is disposed or, except
 * startSetup, if setup has not succeeded, so startSetup must report success before anything else
 * is called. The async methods post their work to a main-thread handler and skip it once the
 * helper is disposed. A purchase keeps one pending flow (request code, item type, listener) from
 * its launch until the matching activity result clears it. An inventory query fills one Inventory
 * with the owned purchases and then the store listings, item type by item type. Failures travel as
 * IabResult codes, either the service's codes from 0 up or the helper's own codes from -1001 down.
 */
package com.lanrevio.ninetyfour.percent.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service (API version 3) for the app: setup, inventory queries
 * (owned purchases and store listings), purchase flows and consumption. Asynchronous calls answer
 * their listener on the main thread. The purchase flow is started with an activity and ends in
 * handleActivityResult, which the activity must forward its onActivityResult to; a purchase the
 * service refuses ends at once, through the listener.
 *
 * The public key is kept for signature checks, but the app's key is a placeholder, so purchases are
 * not checked against it here (the app accepts every purchase, see verifyDeveloperPayload).
 */
public class IabHelper {

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // The helper's own error codes
    public static final int IABHELPER_ERROR_BASE = -1000;
    /**
     * The helper's codes sit below IABHELPER_ERROR_BASE, so getResponseDesc tells them apart from
     * service codes and looks them up at index -1000 - code.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** onBeforeConsume runs just before the purchase is consumed, onConsumeFinished after. */
    public interface OnConsumeFinishedListener {
        void onBeforeConsume(Purchase purchase);

        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** onBeforeConsumeMulti runs just before the purchases are consumed; results are in their order. */
    public interface OnConsumeMultiFinishedListener {
        void onBeforeConsumeMulti(List<Purchase> purchases);

        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Async work is posted here, so the billing service calls inside it, not only the listener
     * calls, run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

    private InAppBillingService mService;
    /**
     * Set only after in-app support is confirmed; checkSetupDone throws until it is set, and
     * dispose clears it again.
     */
    private boolean mSetupDone = false;
    /**
     * Nothing in this class sets it back to false, so after dispose every public entry throws and
     * every queued task returns without calling its listener.
     */
    private boolean mDisposed = false;
    /**
     * Gates subscription purchase flows and the subscription part of queryInventory; it stays
     * false if in-app billing itself is unsupported.
     */
    private boolean mSubscriptionsSupported = false;

    // the purchase flow waiting for its activity result
    private int mRequestCode;
    /**
     * Recorded at launch because handleActivityResult builds the Purchase with this type.
     */
    private String mPurchasingItemType;
    /**
     * Non-null only while a purchase flow waits for its result; handleActivityResult treats null
     * as no flow pending.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context when there is one, so the helper holds no reference to the
        // activity that created it.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Connects to the billing service and checks that in-app products are supported; the
     * listener gets the result on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Only a successful setup sets mSetupDone, so a failed setup may be started again, but a
        // second call after a success throws.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        // The listener is always called later from the main looper, never inside startSetup, and
        // not at all if dispose runs first.
        mMainHandler.post(() -> {
            if (mDisposed) {
                return;
            }
            mService = InAppBillingService.getInstance(mContext);
            String packageName = mContext.getPackageName();
            // In-app support is required for setup to succeed; subscription support is checked
            // after it and only changes mSubscriptionsSupported.
            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                mSubscriptionsSupported = false;
                // Failed setup leaves mSetupDone false, so later operations throw
                // IllegalStateException.
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                }
                return;
            }
            mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            mSetupDone = true;
            logDebug("In-app billing version 3 supported; subscriptions: " + mSubscriptionsSupported);
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Ends the connection; listeners of calls still pending are not called. */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    // region Purchase

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the service for the purchase of sku and starts its purchase screen for result with
     * requestCode. A refusal (and any failure to start) reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");

        // Subscriptions are refused before the service is asked, and the listener is called at
        // once on the caller's thread.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            IabResult r = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
            if (listener != null) listener.onIabPurchaseFinished(r, null);
            return;
        }

        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
        // A bundle without a response code counts as OK (see getResponseCodeFromBundle).
        int response = getResponseCodeFromBundle(buyIntentBundle);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logError("Unable to buy item, error response: " + getResponseDesc(response));
            IabResult result = new IabResult(response, "Unable to buy item");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
            return;
        }

        PendingIntent pendingIntent = buyIntentBundle.getParcelable(InAppBillingService.BUY_INTENT);
        if (pendingIntent == null) {
            IabResult result = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the service's answer");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
            return;
        }
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        // The flow state is stored before the purchase screen starts, so that handleActivityResult
        // can match the result to this request code and listener.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        try {
            // The fill-in intent is empty and all flag arguments are 0, so the service's intent is
            // sent unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            logError("Unable to start the purchase screen for " + sku + ": " + e);
            // Cleared so that a later activity result with this request code is not taken as a
            // pending flow.
            mPurchaseListener = null;
            IabResult result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Ends the purchase flow started with requestCode; returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both must match: a result with the right request code and no flow pending also returns
        // false, leaving the activity to handle it.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared before any outcome, so it is called at most once per
        // flow, and each branch below calls it exactly once.
        mPurchaseListener = null;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");

        IabResult result;
        if (data == null) {
            logError("Null data in IAB activity result.");
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
            listener.onIabPurchaseFinished(result, null);
            return true;
        }

        // The service's code comes from the result extras; a missing code counts as OK.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);

        // Outcomes: RESULT_OK with service OK gives the purchase, RESULT_OK with another code
        // passes that code on, RESULT_CANCELED gives IABHELPER_USER_CANCELLED whatever the service
        // said, and any other result code gives IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Successful result code from purchase activity.");
            if (purchaseData == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData");
                listener.onIabPurchaseFinished(result, null);
                return true;
            }
            Purchase purchase;
            try {
                // The signature is stored in the Purchase; nothing here checks it.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                logError("Failed to parse purchase data: " + e);
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                listener.onIabPurchaseFinished(result, null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            logDebug("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            logError("Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDesc(responseCode));
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    // endregion

    // region Inventory

    /**
     * The purchases the user owns, with the store listings of moreItemSkus and moreSubsSkus (and
     * of the owned skus) when querySkuDetails is set. Synchronous.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus) throws IabException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        // In-app purchases are always queried, and the first failing step throws, so the caller
        // never gets a partly filled inventory.
        int r = queryPurchases(inv, ITEM_TYPE_INAPP);
        if (r != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(r, "Error refreshing inventory (querying owned items).");
        }
        if (querySkuDetails) {
            r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying prices of items).");
            }
        }
        // Without subscription support the inventory holds in-app items only, and moreSubsSkus is
        // ignored.
        if (mSubscriptionsSupported) {
            r = queryPurchases(inv, ITEM_TYPE_SUBS);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
            }
            if (querySkuDetails) {
                r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
                }
            }
        }
        return inv;
    }

    /** queryInventory, answered on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        mMainHandler.post(() -> {
            if (mDisposed) {
                return;
            }
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inv = null;
            try {
                // Runs the synchronous query on the main thread; a failure becomes the listener's
                // result with a null inventory.
                inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
            } catch (IabException ex) {
                result = ex.getResult();
            }
            if (listener != null) {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    private int queryPurchases(Inventory inv, String itemType) {
        logDebug("Querying owned items, item type: " + itemType);
        // The last argument, a continuation token, is null, and the answer is read once.
        Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
        int response = getResponseCodeFromBundle(ownedItems);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("getPurchases() failed: " + getResponseDesc(response));
            return response;
        }
        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = ownedItems.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        if (purchaseDataList == null || signatureList == null) {
            logError("Bundle returned from getPurchases() doesn't contain required fields.");
            return IABHELPER_BAD_RESPONSE;
        }
        for (int i = 0; i < purchaseDataList.size(); ++i) {
            // A missing signature becomes an empty string instead of an index error, so the
            // purchase is still added.
            String signature = i < signatureList.size() ? signatureList.get(i) : "";
            try {
                Purchase purchase = new Purchase(itemType, purchaseDataList.get(i), signature);
                // A purchase without a token is still added; consume later refuses it with
                // IABHELPER_MISSING_TOKEN.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    logDebug("Purchase without a token: " + purchaseDataList.get(i));
                }
                inv.addPurchase(purchase);
            } catch (JSONException e) {
                logError("Unreadable purchase data: " + purchaseDataList.get(i));
                // One unreadable entry fails the whole query; queryInventory then throws, so the
                // purchases already added are not returned.
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) {
        // Owned skus come first, then each extra sku not already listed: owned [a] with extras [a,
        // b] gives [a, b].
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to ask for, the service is not called and the query succeeds.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(InAppBillingService.ITEM_ID_LIST, skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
        int response = getResponseCodeFromBundle(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("getSkuDetails() failed: " + getResponseDesc(response));
            return response;
        }
        ArrayList<String> responseList = skuDetails.getStringArrayList(InAppBillingService.DETAILS_LIST);
        if (responseList == null) {
            logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
            return IABHELPER_BAD_RESPONSE;
        }
        for (String thisResponse : responseList) {
            try {
                // Each listing is added under the item type that was queried, since one call
                // covers only one type.
                inv.addSkuDetails(new SkuDetails(itemType, thisResponse));
            } catch (JSONException e) {
                logError("Unreadable sku details: " + thisResponse);
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    // endregion

    // region Consume

    /** Consumes a one-time purchase so it can be bought again. Synchronous. */
    void consume(Purchase itemInfo) throws IabException {
        checkNotDisposed();
        checkSetupDone("consume");
        // Only in-app items can be consumed; subscriptions throw IABHELPER_INVALID_CONSUMPTION
        // before the service is called.
        if (!ITEM_TYPE_INAPP.equals(itemInfo.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + itemInfo.getItemType() + "' can't be consumed.");
        }
        String token = itemInfo.getToken();
        String sku = itemInfo.getSku();
        if (TextUtils.isEmpty(token)) {
            logError("Can't consume " + sku + ". No token.");
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku + " " + itemInfo);
        }
        logDebug("Consuming sku: " + sku + ", token: " + token);
        // The token, not the sku, identifies the purchase to the service.
        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("Error consuming sku " + sku + ". " + getResponseDesc(response));
            throw new IabException(response, "Error consuming sku " + sku);
        }
        logDebug("Successfully consumed sku: " + sku);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        mMainHandler.post(() -> {
            if (mDisposed) {
                return;
            }
            if (listener != null) {
                // Called before consume, even when consume is about to fail.
                listener.onBeforeConsume(purchase);
            }
            IabResult result;
            try {
                consume(purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } catch (IabException ex) {
                result = ex.getResult();
            }
            // mDisposed is checked again because dispose may have run during onBeforeConsume or
            // the consume call; the callback is then dropped.
            if (listener != null && !mDisposed) {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        // Copied when the call is made, so later changes to the caller's list do not change what
        // is consumed or reported.
        final List<Purchase> toConsume = new ArrayList<>(purchases);
        mMainHandler.post(() -> {
            if (mDisposed) {
                return;
            }
            if (listener != null) {
                listener.onBeforeConsumeMulti(toConsume);
            }
            List<IabResult> results = new ArrayList<>();
            // Each purchase is consumed on its own: a failure adds its result and the loop goes
            // on, so results[i] belongs to toConsume[i].
            for (Purchase purchase : toConsume) {
                try {
                    consume(purchase);
                    results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } catch (IabException ex) {
                    results.add(ex.getResult());
                }
            }
            if (listener != null && !mDisposed) {
                listener.onConsumeMultiFinished(toConsume, results);
            }
        });
    }

    // endregion

    // region Utils

    public static String getResponseDesc(int code) {
        // Position in each array equals the code for service codes and -1000 - code for helper
        // codes.
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Example: -1003 gives index 3, "-1003:Purchase signature verification failed"; -1020
        // gives index 20, past the end, so "-1020:Unknown IAB Helper Error".
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index >= 0 && index < iabHelperMsgs.length) return iabHelperMsgs[index];
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    private int getResponseCodeFromBundle(Bundle b) {
        // A null bundle or a bundle without a response code counts as OK.
        Object o = b == null ? null : b.get(InAppBillingService.RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // A Long code is narrowed to int.
            return (int) ((Long) o).longValue();
        }
        logError("Unexpected type for bundle response code: " + o.getClass().getName());
        // Any other type is treated as a malformed answer.
        return IABHELPER_BAD_RESPONSE;
    }

    private int getResponseCodeFromIntent(Intent i) {
        Bundle extras = i.getExtras();
        return getResponseCodeFromBundle(extras);
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void logDebug(String msg) {
        // Debug messages appear only after enableDebugLogging(true); error messages are always
        // logged.
        if (mDebugLog) Log.d(TAG, msg);
    }

    private void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }

    // endregion
}
