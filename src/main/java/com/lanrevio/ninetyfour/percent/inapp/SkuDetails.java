/*
 * Reads one product listing's JSON in the constructor into final fields and keeps the raw text for
 * toString; the getters only return what was read. A missing key falls back to the optX default
 * (empty string or 0), and only malformed JSON throws JSONException.
 */
package com.lanrevio.ninetyfour.percent.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing as the billing service reports it: formatted price, price in
 * micro-units with its currency, title and description.
 */
public class SkuDetails {

    private final String mItemType;
    private final String mSku;
    /**
     * mItemType is what the caller passed in, while this is whatever the JSON's "type" key held;
     * the two are stored separately and nothing here checks that they agree.
     */
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;
    private final String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        // A missing key yields 0, the same value a listing priced at zero would give.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    /** The price in micro-units: 1990000 for 1.99. */
    public long getPriceAmountMicro() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
