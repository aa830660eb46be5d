/*
 * Runs the in-app billing flows that a concrete activity builds on. On creation it sets up the
 * billing helper through the delegate and queries the inventory. The inventory result writes store
 * prices into the billing manager's items, restores the two managed SKUs and collects owned
 * unmanaged SKUs for consumption. Every purchase, whether restored, found in inventory or newly
 * bought, is first checked with a server through VerifyPurchasesTask. Only after that are managed
 * ones reported through onManagedProductConsumeFinished, while unmanaged ones are consumed and
 * then reported. The helper held by the delegate is the shared state: each listener returns early
 * once onDestroy has disposed of it and set it to null.
 */
package com.lanrevio.ninetyfour.percent;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.inapp.IabHelper;
import com.lanrevio.ninetyfour.percent.inapp.IabHelperDelegate;
import com.lanrevio.ninetyfour.percent.inapp.IabHelperOwner;
import com.lanrevio.ninetyfour.percent.inapp.IabResult;
import com.lanrevio.ninetyfour.percent.inapp.Inventory;
import com.lanrevio.ninetyfour.percent.inapp.OnVerifyPurchasesFinishListener;
import com.lanrevio.ninetyfour.percent.inapp.Purchase;
import com.lanrevio.ninetyfour.percent.inapp.SkuDetails;
import com.lanrevio.ninetyfour.percent.inapp.VerifyPurchaseResponseWrapper;
import com.lanrevio.ninetyfour.percent.inapp.VerifyPurchasesTask;
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager;
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingItem;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.JsonObjectCallback;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.thread.ThreadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the UI hooks (setWaitScreen, updateUi), the list of unmanaged SKUs and the
 * provisioning callbacks, while this class drives the billing, verification and consumption steps
 * that lead to them.
 */
public abstract class InAppBillingActivity extends BaseActivity implements IabHelperOwner {

    /**
     * Owns the IabHelper; a null helper from it means the activity was destroyed or setup failed,
     * which is why every listener below checks it first.
     */
    private IabHelperDelegate mIabHelperDelegate;
    /**
     * Sent as "uuid" when checking in with the validator server; set once in onCreate before any
     * purchase can start.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the identifier cached in app preferences, so ANDROID_ID is read only when nothing
        // is stored yet.
        deviceId = AppPrefs.getPrefsApp().getString("PREF_ANDROID_ID", null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // commit() writes synchronously, so the cached value is on disk before billing setup
            // begins.
            AppPrefs.getEditorApp().putString("PREF_ANDROID_ID", deviceId).commit();
        }

        // The delegate receives this activity as its IabHelperOwner, and the setup call hands it
        // mGotInventoryListener for the inventory query; the wait screen turned on just before
        // stays on until one of the end or failure paths clears it.
        mIabHelperDelegate = new IabHelperDelegate(this);

        // Getting ready for buying progress wheel
        setWaitScreen(true);

        // Load the product inventory
        mIabHelperDelegate.setup(this, mGotInventoryListener);
    }

    /**
     * Returns true only when setup succeeded and the helper still exists; both failure branches
     * clear the wait screen, but only a failed result is passed to complain.
     */
    @Override
    public boolean onIabStartSetupCompleted(IabResult pResult) {
        boolean success = true;

        // Oh noes, there was a problem.
        if (!pResult.isSuccess()) {
            complain("Problem setting up in-app billing: " + pResult);
            setWaitScreen(false);
            success = false;
        } else if (mIabHelperDelegate.getIabHelper() == null) {
            setWaitScreen(false);
            success = false;
        }

        return success;
    }

    protected abstract void setWaitScreen(boolean pState);

    /**
     * Copies the store price, the price in micros and the currency code into the matching
     * InAppBillingItem; a SKU without store details, or one the manager does not know, is skipped
     * without error.
     */
    private void updateProduct(Inventory pInventory, String pSku) {

        SkuDetails productDetails = pInventory.getSkuDetails(pSku);

        if (productDetails != null) {

            InAppBillingItem inAppBillingItem = InAppBillingManager.Companion.get(this).getInAppBillingItem(pSku);

            if (inAppBillingItem != null) {
                inAppBillingItem.setStorePrice(productDetails.getPrice());
                inAppBillingItem.setStorePriceMicro(productDetails.getPriceAmountMicro());
                inAppBillingItem.setCurrencyCode(productDetails.getPriceCurrencyCode());
            }
        }
    }

    /**
     * A null purchase means the managed SKU is not owned; since this runs once per managed SKU, a
     * user owning neither gets onNoManagedProductToRestore twice.
     */
    private void tryToRestoreManagedProduct(Purchase pPurchase) {
        if (pPurchase == null) {
            onNoManagedProductToRestore();

        } else {
            Map<String, Purchase> map = new HashMap<>(1);
            map.put(pPurchase.getSku(), pPurchase);
            // Verified as managed and as a restore, so a success is reported with pRestore true.
            verifyPurchases(map, true, true, true);
        }
    }

    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Steps run in a fixed order: prices first, then managed restores, then consumption of
        // owned unmanaged SKUs.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            AppLog.d("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mIabHelperDelegate.getIabHelper() == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                setWaitScreen(false);
                return;
            }

            AppLog.d("Query inventory was successful.");

            for (String iSku : getUnmanagedProductSkuList()) {
                updateProduct(inventory, iSku);
            }

            // The managed SKUs are not in the subclass list, so their prices are filled in
            // separately.
            updateProduct(inventory, "com.lanrevio.94percent.products.premium");
            updateProduct(inventory, "com.lanrevio.94percent.products.stopads");

            tryToRestoreManagedProduct(inventory.getPurchase("com.lanrevio.94percent.products.premium"));
            tryToRestoreManagedProduct(inventory.getPurchase("com.lanrevio.94percent.products.stopads"));

            // Collect owned unmanaged products that still have to be consumed
            List<Purchase> purchaseList = new ArrayList<>();
            for (String iSku : getUnmanagedProductSkuList()) {
                Purchase purchase = inventory.getPurchase(iSku);
                // verifyDeveloperPayload returns true for every purchase, so every owned unmanaged
                // SKU is collected here.
                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    purchaseList.add(inventory.getPurchase(iSku));
                }
            }
            if (!purchaseList.isEmpty()) {
                AppLog.d("We have unmanaged product. Consuming it.");
                int size = purchaseList.size();
                // Keyed by SKU, which is also the key the validator response is read with in
                // parseValidatorServerSuccessfulResponse.
                final Map<String, Purchase> map = new HashMap<>(size);

                for (int i = 0; i < size; i++) {
                    Purchase purchase = purchaseList.get(i);
                    map.put(purchase.getSku(), purchase);
                }
                // Unmanaged and marked as a restore; the batch consume listener or the final
                // runnable of the response parser clears the wait screen afterwards.
                verifyPurchases(map, false, true, true);
            } else {
                // Only when nothing has to be consumed does the inventory step itself refresh the
                // UI and clear the wait screen.
                updateUi();
                setWaitScreen(false);
                AppLog.d("Initial inventory query finished; enabling main UI.");
            }
        }
    };

    // Launches the purchase flow, checking in with the validator server first if no access token is stored.
    public void buyProduct(final String purchaseSku) {

        // Cleared again on any failure path or at the end of verification and consumption.
        setWaitScreen(true);

        AppLog.d("Launching purchase flow for unmanaged product: %s.", purchaseSku);

        // A stored token skips the check-in call and launches the purchase flow directly.
        String accessToken = AppPrefs.getPrefsApp().getString("PREF_ACCESS_TOKEN", null);

        if (accessToken == null) {

            // Both callbacks post their UI work to the main thread before touching views or the
            // helper.
            checkInWithValidatorServer(new JsonObjectCallback() {

                @Override
                public void onFailure(Call arg0, IOException arg1) {
                    ThreadUtil.postInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            setWaitScreen(false);
                            showIABError();
                        }
                    });
                }

                @Override
                public void onResponse(Call arg0, final JSONObject result) {
                    try {
                        // A response without a string "token" throws here and is ignored, so no
                        // purchase flow starts and the wait screen keeps its state.
                        String accessToken = result.getString("token");
                        ThreadUtil.postInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Saved before launching, so later calls to buyProduct take the
                                // direct branch.
                                AppPrefs.getEditorApp().putString("PREF_ACCESS_TOKEN", accessToken).apply();

                                if (mIabHelperDelegate.getIabHelper() != null) {
                                    // The SKU is passed both as the product and as the final extra
                                    // argument; the result comes back through onActivityResult,
                                    // which hands it to the helper.
                                    mIabHelperDelegate.getIabHelper().launchPurchaseFlow(InAppBillingActivity.this, purchaseSku, 10001, mPurchaseFinishedListener, purchaseSku);
                                }
                            }
                        });
                    } catch (JSONException ignored) {
                    }
                }
            });
        } else {

            if (mIabHelperDelegate.getIabHelper() != null) {
                mIabHelperDelegate.getIabHelper().launchPurchaseFlow(InAppBillingActivity.this, purchaseSku, 10001, mPurchaseFinishedListener, purchaseSku);
            }
        }
    }

    // Called when a purchase flow is complete
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            AppLog.d("Purchase finished: " + result + ", purchase: " + purchase);

            // If we were disposed of in the meantime, quit.
            if (mIabHelperDelegate.getIabHelper() == null) {
                return;
            }

            // A failed result or a missing purchase ends the flow here, and -1005 goes to the
            // onProductCanceled hook rather than to complain.
            if (result.isFailure() || purchase == null) {
                // -1005: user cancelled
                if (result.getResponse() == -1005) {
                    onProductCanceled();
                } else {
                    complain("Error purchasing: " + result);
                }
                setWaitScreen(false);
                return;
            }

            Map<String, Purchase> map = new HashMap<>(1);

            // The two managed SKUs are verified as managed, not as a restore, and are not
            // consumed.
            if (purchase.getSku().equals("com.lanrevio.94percent.products.premium") || purchase.getSku().equals("com.lanrevio.94percent.products.stopads")) {

                map.put(purchase.getSku(), purchase);
                verifyPurchases(map, true, false, true);
                return;

            } else {

                // Unmanaged purchases are verified only if the subclass lists their SKU; a SKU in
                // neither set is not verified.
                for (String iSku : getUnmanagedProductSkuList()) {
                    if (purchase.getSku().equals(iSku)) {
                        map.put(purchase.getSku(), purchase);
                        verifyPurchases(map, false, false, true);
                        return;
                    }
                }
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onBeforeConsume(Purchase purchase) {

            AppLog.d("Before consumption. Purchase: " + purchase);

            // If we were disposed of in the meantime, quit.
            if (mIabHelperDelegate.getIabHelper() == null) {
                return;
            }

            // Lets the subclass react before the single consumption takes place.
            onBeforeUnmanagedProductConsume(purchase.getSku());
        }

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            AppLog.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // If we were disposed of in the meantime, quit.
            if (mIabHelperDelegate.getIabHelper() == null) {
                return;
            }

            if (result.isSuccess()) {
                AppLog.d("Consumption successful. Provisioning.");
                // Order id and item type come from the consumed purchase and are handed to the
                // subclass for provisioning.
                onUnmanagedProductConsumeFinished(purchase.getSku(), purchase.getOrderId(), purchase.getItemType());
            } else if (result.getResponse() == -1005) {
                onProductCanceled();
            } else {
                complain("Error while consuming: " + result);
            }
            // The UI is refreshed and the wait screen cleared whatever the result above.
            updateUi();
            setWaitScreen(false);
            AppLog.d("End consumption flow.");

            // Stop the trace
            TagManager.fp().putAttribute("valid_iap", "buy", "true");
            TagManager.fp().putAttribute("valid_iap", "error", "false");
            // Closes the "valid_iap" trace, which showIABError otherwise closes with the opposite
            // flags.
            TagManager.fp().stopTrace("valid_iap");

            Adjust.trackEvent(new AdjustEvent("4a1xaw"));
        }
    };

    /**
     * Used for the batch consumption of unmanaged purchases that passed server verification.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

        @Override
        public void onBeforeConsumeMulti(List<Purchase> purchase) {

            // If we were disposed of in the meantime, quit.
            if (mIabHelperDelegate.getIabHelper() == null) {
                return;
            }

            // Notifies the subclass once per purchase, in list order, before any of them is
            // consumed.
            for (Purchase iPurchase : purchase) {
                onBeforeUnmanagedProductConsume(iPurchase.getSku());
            }
        }

        @Override
        public void onConsumeMultiFinished(List<Purchase> purchase, List<IabResult> result) {

            // If we were disposed of in the meantime, quit.
            if (mIabHelperDelegate.getIabHelper() == null) {
                return;
            }

            // Pairs each result with the purchase at the same position, so both lists must share
            // order and length; for example, results [success, failure] provision purchase 0 and
            // report an error for purchase 1.
            int index = 0;

            for (IabResult iResult : result) {
                if (iResult.isSuccess()) {
                    AppLog.d("Consumption successful. Provisioning.");
                    onUnmanagedProductConsumeFinished(purchase.get(index).getSku(), purchase.get(index).getOrderId(), purchase.get(index).getItemType());
                } else if (iResult.getResponse() == -1005) {
                    onProductCanceled();
                } else {
                    complain("Error while consuming: " + iResult);
                }
                index++;
            }
            // Runs once after the whole batch, not once per purchase.
            updateUi();
            setWaitScreen(false);
            AppLog.d("End consumption flow.");

            // Stop the trace
            TagManager.fp().putAttribute("valid_iap", "buy", "true");
            TagManager.fp().putAttribute("valid_iap", "error", "false");
            TagManager.fp().stopTrace("valid_iap");

            Adjust.trackEvent(new AdjustEvent("4a1xaw"));
        }
    };

    /**
     * Empty here, so a cancel only ends the flow unless a subclass overrides it.
     */
    void onProductCanceled() {
    }

    protected abstract void onManagedProductConsumeFinished(String pProductSku, String pOrderId, String pItemType, boolean pRestore);

    protected abstract void onNoManagedProductToRestore();

    protected abstract void onBeforeUnmanagedProductConsume(String pProductSku);

    protected abstract void onUnmanagedProductConsumeFinished(String pProductSku, String pOrderId, String pItemType);

    protected abstract void updateUi();

    protected abstract ArrayList<String> getUnmanagedProductSkuList();

    /**
     * Reads the payload but returns true for any purchase, so the check at the inventory step
     * never filters one out.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.d("Destroying helper.");
        if (mIabHelperDelegate.getIabHelper() != null) {
            // Disposing and then setting the helper to null makes any listener that fires later
            // return at its null check.
            mIabHelperDelegate.getIabHelper().dispose();
            mIabHelperDelegate.setIabHelper(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper handles the result of the purchase flow launched with request code 10001 and
        // returns false for other requests.
        if (mIabHelperDelegate.getIabHelper() != null) {
            // Pass on the activity result to the helper for handling
            if (!mIabHelperDelegate.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                AppLog.d("onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Logs the message; alert has no body, so nothing is shown to the user.
     */
    void complain(String message) {
        AppLog.e("**** Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
    }

    /**
     * The task runs against the server; status 4 is taken as a valid response and parsed, while
     * any other status or a parse error logs "Purchase failed", clears the wait screen and shows
     * the error toast.
     */
    private void verifyPurchases(final Map<String, Purchase> pPurchases, boolean pManaged, boolean pRestore, boolean pRetryWithNewToken) {
        new VerifyPurchasesTask(pPurchases, pManaged, pRestore).execute(new OnVerifyPurchasesFinishListener() {
            @Override
            public void onVerifyPurchasesFinish(VerifyPurchaseResponseWrapper pResp) {
                if (pResp.getStatus() == 4) {
                    // Purchase valid.
                    try {
                        parseValidatorServerSuccessfulResponse(pResp.getBody(), pResp.getPurchases(), pResp.isManaged(), pResp.isRestore());
                    } catch (JSONException e) {

                        Answers.getInstance().logCustom(new CustomEvent("Purchase failed").putCustomAttribute("Where", "Middleware Validation"));

                        complain("Error purchasing. Authenticity verification failed.");
                        setWaitScreen(false);
                        showIABError();
                    }

                } else {
                    // Purchase invalid
                    Answers.getInstance().logCustom(new CustomEvent("Purchase failed").putCustomAttribute("Where", "Middleware Validation"));

                    complain("Error purchasing. Authenticity verification failed.");
                    setWaitScreen(false);
                    showIABError();
                }
            }
        });
    }

    /**
     * Sends the application key, a value read from app preferences (empty when absent) and the
     * cached deviceId; the token in the reply is read in buyProduct.
     */
    private void checkInWithValidatorServer(JsonObjectCallback pCallback) {
        JSONObject body = new JSONObject();

        String localyticsId = AppPrefs.getPrefsApp().getString("localytics_advertising_info_is_tagged", "");

        try {
            body.put("applicationKey", "YOUR_APPLICATION_KEY")
                    .put("deviceId", localyticsId)
                    .put("uuid", deviceId);
        } catch (JSONException ignored) {
        }

        NetworkUtils.enqueueJsonObjectRequest("https://api.validator.example/api/1/account/checkIn", body, pCallback);
    }

    /**
     * The body is a JSON array of objects keyed by SKU, and a purchase counts as valid when an
     * element has that SKU with status "200". For example,
     * [{"sku.a":{"status":"200"},"sku.b":{"status":"400"}}] validates sku.a only, while missing
     * keys and malformed elements are skipped without error.
     */
    private void parseValidatorServerSuccessfulResponse(String pRes, Map<String, Purchase> pPurchases, boolean pManaged, boolean pRestore) throws JSONException {
        JSONArray jResponse = new JSONArray(pRes);

        final List<Purchase> validPurchases = new ArrayList<>();

        for (int i = 0; i < jResponse.length(); i++) {

            try {
                JSONObject response = jResponse.getJSONObject(i);

                for (String iProductId : pPurchases.keySet()) {
                    try {
                        // Verify the status returned by the server
                        if ("200".equals(response.getJSONObject(iProductId).getString("status"))) {

                            // Each valid managed purchase is dispatched at once on the main
                            // thread, not collected.
                            if (pManaged) {
                                final Purchase p = pPurchases.get(iProductId);
                                ThreadUtil.postInMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The two managed SKUs are reported without consumption;
                                        // callers in this class pass pManaged true only with these
                                        // SKUs, so the consume branch below is not reached from
                                        // here.
                                        if (p.getSku().equals("com.lanrevio.94percent.products.premium") || p.getSku().equals("com.lanrevio.94percent.products.stopads")) {
                                            onManagedProductConsumeFinished(p.getSku(), p.getOrderId(), p.getItemType(), pRestore);
                                        } else {
                                            if (mIabHelperDelegate.getIabHelper() != null) {
                                                mIabHelperDelegate.getIabHelper().consumeAsync(p, mConsumeFinishedListener);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Unmanaged purchases are gathered so they can be consumed
                                // together in one batch.
                                validPurchases.add(pPurchases.get(iProductId));
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
            } catch (JSONException ignored) {
            }
        }

        // For managed input, or when no unmanaged purchase passed, this only clears the wait
        // screen; otherwise the consume-multi listener clears it after consumption.
        ThreadUtil.postInMainThread(new Runnable() {
            @Override
            public void run() {
                if (!validPurchases.isEmpty() && !pManaged && mIabHelperDelegate.getIabHelper() != null) {
                    mIabHelperDelegate.getIabHelper().consumeAsync(validPurchases, mConsumeMultiFinishedListener);
                } else {
                    setWaitScreen(false);
                }
            }
        });
    }

    /**
     * Shows a short error toast and closes the "valid_iap" trace with buy false and error true.
     */
    private void showIABError() {
        Toast.makeText(InAppBillingActivity.this, R.string.ntf_error_loading, Toast.LENGTH_SHORT).show();

        // Stop the trace
        TagManager.fp().putAttribute("valid_iap", "buy", "false");
        TagManager.fp().putAttribute("valid_iap", "error", "true");
        TagManager.fp().stopTrace("valid_iap");
    }
}
