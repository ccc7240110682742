/*
 * Parses one purchase from store JSON in its constructor and keeps it in package-visible fields
 * that plain getters return. The sku comes from the "productId" key.
 */
package com.melmetec.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's purchase JSON. Absent text fields are null.
 */
public class LHPurchase {

    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;

    public LHPurchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId", null);
        mPackageName = o.optString("packageName", null);
        mSku = o.optString("productId", null);
        // purchaseTime and purchaseState fall back to 0 when absent, so a missing state reads the
        // same as state 0.
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
    }

    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public int getPurchaseState() { return mPurchaseState; }
}
