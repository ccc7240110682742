/*
 * Keeps one process-wide analytics object that wraps LHMixpanelAPI, tracks app sessions and
 * reports purchases. startSession must run first with a context and API key, because it creates
 * the instance; until then the other static methods pass nulls and only log an error. Matched
 * startSession and stopSession calls keep a count, and when it reaches zero a five-minute
 * countdown marks the next start as a new session, which sends "DAU". loadSkus fills a SKU
 * inventory that logTransaction reads to add price fields to each "purchase" event.
 */
package com.melmetec;

import android.content.Context;
import android.util.Log;

import com.melmetec.mixpanel.android.mpmetrics.LHMixpanelAPI;
import com.melmetec.util.LHInventory;
import com.melmetec.util.LHPurchase;
import com.melmetec.util.LHSkuDetails;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MelmeTecSDK {

    public static final String LH_SDK_VERSION     = "1.0.0";

    private static final String LOGGING_TAG = "melmetec_sdk";

    /**
     * Created once by getInstance and never cleared, so later calls keep the first context and API
     * key.
     */
    private static MelmeTecSDK sInstance = null;

    /**
     * Counts startSession calls not yet matched by stopSession; reaching zero starts the close
     * countdown.
     */
    private int mActivityCount = 0;
    /**
     * Set back to true by the countdown task; startSession sends "DAU" only while it is true.
     */
    private boolean mShouldStartNewSession = true;
    private Timer mCloseSessionTimer = new Timer();

    // milliseconds in 5 minutes
    private static final int CLOSE_SESSION_DELAY = 60 * 5 * 1000;

    /**
     * Filled by loadSkus and read by logTransaction; entries are never removed.
     */
    private LHInventory mSkuInventory = new LHInventory();

    private LHMixpanelAPI mMixpanel;

    MelmeTecSDK(Context context, String apiKey) {
        mMixpanel = LHMixpanelAPI.getInstance(context, apiKey);

        JSONObject superProperties = new JSONObject();
        // put with a non-null key and a string value cannot throw, so the empty catch does not
        // run.
        try {
            superProperties.put("LH Lib Version", LH_SDK_VERSION);
        } catch (JSONException ignored) {}

        mMixpanel.registerSuperProperties(superProperties);

        if (mMixpanel.isFirstSession())
            mMixpanel.track("install", null);
    }

    /**
     * The arguments are checked and used only on first creation; once sInstance exists, nulls are
     * accepted and differing arguments are ignored.
     */
    private static MelmeTecSDK getInstance(Context context, String apiKey) {
        if (sInstance == null) {
            if (apiKey == null || context == null) {
                Log.e(LOGGING_TAG, "Attempted to create MelmeTecSDK instance without an API key or a context!");
                return null;
            }
            sInstance = new MelmeTecSDK(context, apiKey);
        }
        return sInstance;
    }

    public static synchronized void startSession(Context context, String apiKey) {
        MelmeTecSDK lhSdk = getInstance(context, apiKey);
        if (lhSdk == null) {
            Log.e(LOGGING_TAG, "Failed to get MelmeTecSDK instance inside startSession!");
            return;
        }

        // Example: two starts give a count of 2 and one "DAU"; two stops bring it to 0 and start
        // the countdown; a start within 300000 ms cancels it, so no second "DAU".
        lhSdk.mActivityCount++;
        lhSdk.mCloseSessionTimer.cancel();

        if (lhSdk.mShouldStartNewSession) {
            Log.v(LOGGING_TAG, "Starting session.");

            lhSdk.mShouldStartNewSession = false;

            lhSdk.mMixpanel.track("DAU", null);
            lhSdk.mMixpanel.flush();
        }
    }

    public static synchronized void stopSession(Context context) {
        MelmeTecSDK lhSdk = getInstance(context, null);

        if (lhSdk == null) {
            Log.e(LOGGING_TAG, "Failed to get MelmeTecSDK instance inside stopSession!");
            return;
        }

        // Extra stops keep the count at 0, but a stop at 0 still restarts the countdown.
        lhSdk.mActivityCount = Math.max(0, lhSdk.mActivityCount - 1);
        if (lhSdk.mActivityCount == 0)
            lhSdk.beginSessionClosedCountdown();
    }

    public static synchronized void loadSkus(ArrayList<String> skuDetailsJSON) {
        MelmeTecSDK lhSdk = getInstance(null, null);
        if (lhSdk == null) {
            Log.e(LOGGING_TAG, "Failed to get MelmeTecSDK instance inside loadSKUs!");
            return;
        }

        // A string that fails to parse is logged and skipped while the rest are still added; a
        // repeated SKU replaces its earlier details.
        for (String skuJSON : skuDetailsJSON) {
            try {
                LHSkuDetails sku = new LHSkuDetails(skuJSON);
                lhSdk.mSkuInventory.addSkuDetails(sku);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(LOGGING_TAG, "Failed to parse response as a sku: " + skuJSON);
            }
        }

    }

    public static synchronized void logTransaction(String jsonPurchaseInfo) {
        MelmeTecSDK lhSdk = getInstance(null, null);
        if (lhSdk == null) {
            Log.e(LOGGING_TAG, "Failed to get MelmeTecSDK instance inside logTransaction!");
            return;
        }

        // If the purchase JSON fails to parse, no event is tracked.
        try {
            // Parse the transaction object
            LHPurchase transaction = new LHPurchase(jsonPurchaseInfo);

            // Prepare the properties (include the purchase properties)
            JSONObject props = new JSONObject();
            try {
                // putOpt skips null values, so missing fields are left out instead of failing.
                props.putOpt("orderId", transaction.getOrderId());
                props.putOpt("packageName", transaction.getPackageName());
                props.putOpt("productId", transaction.getSku());
                props.put("purchaseTime", transaction.getPurchaseTime());
                props.put("purchaseState", transaction.getPurchaseState());
            } catch (JSONException e) {}

            // Price fields are added only when loadSkus stored details for this SKU; otherwise the
            // event is still sent without them.
            if (lhSdk.mSkuInventory.hasDetails(transaction.getSku())) {

                // Add sku details as well
                LHSkuDetails skuDetails = lhSdk.mSkuInventory.getSkuDetails(transaction.getSku());
                try {
                    props.putOpt("price", skuDetails.getPrice());
                    props.putOpt("currencyCode", skuDetails.getCurrencyCode());
                    props.put("priceInMicros", skuDetails.getPriceInMicros());
                } catch (JSONException e) {}
            } else
                Log.w(LOGGING_TAG, "Failed to find SKU details for sku: " + transaction.getSku());

            lhSdk.mMixpanel.track("purchase", props);
            lhSdk.mMixpanel.flush();

        } catch (JSONException e) {
            Log.e(LOGGING_TAG, "Error parsing jsonPurchaseInfo inside MelmeTecSDK!");
            e.printStackTrace();
        }
    }

    private void beginSessionClosedCountdown() {
        mCloseSessionTimer.cancel();
        // A cancelled Timer rejects new tasks, so a fresh one is made; cancelling first drops any
        // earlier pending countdown.
        mCloseSessionTimer = new Timer();
        mCloseSessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(LOGGING_TAG, "Closing session.");
                // Runs on the Timer's own thread, so it takes the class lock that startSession holds.
                synchronized (MelmeTecSDK.class) {
                    mShouldStartNewSession = true;
                }
            }
        }, CLOSE_SESSION_DELAY);
    }
}
