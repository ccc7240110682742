/*
 * Parses one sku's details from store JSON in its constructor. The sku comes from "productId" and
 * the currency from "price_currency_code"; text that is not a JSON object throws JSONException.
 */
package com.melmetec.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sku's details, read from the store's sku JSON. Absent text fields are null.
 */
public class LHSkuDetails {

    String mSku;
    String mPrice;
    String mCurrencyCode;
    long mPriceInMicros;

    public LHSkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId", null);
        mPrice = o.optString("price", null);
        mCurrencyCode = o.optString("price_currency_code", null);
        // An absent value reads as 0. Micros are millionths, so 990000 is 0.99 in the given
        // currency.
        mPriceInMicros = o.optLong("price_amount_micros");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getCurrencyCode() { return mCurrencyCode; }
    public long getPriceInMicros() { return mPriceInMicros; }
}
