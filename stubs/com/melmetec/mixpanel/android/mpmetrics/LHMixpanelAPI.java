// Replacement for the MelmeTec tracker's analytics client (mixpanel-android, whose served form is
// an aar with unserved dependencies): only the members that MelmeTecSDK calls. Events carry the
// super properties and their time; since the analytics server can't be had, flush prints the
// queued events and empties the queue.
package com.melmetec.mixpanel.android.mpmetrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LHMixpanelAPI {

    private static final Map<String, LHMixpanelAPI> sInstances = new HashMap<String, LHMixpanelAPI>();

    private final String mToken;
    private final boolean mFirstSession;
    private final JSONObject mSuperProperties = new JSONObject();
    private final List<JSONObject> mQueue = new ArrayList<JSONObject>();

    private LHMixpanelAPI(Context context, String token) {
        mToken = token;
        // Kept on the device, so only the very first run counts as the first session.
        SharedPreferences prefs = context.getSharedPreferences("com.melmetec.mixpanel", Context.MODE_PRIVATE);
        mFirstSession = !prefs.getBoolean("has_run", false);
        prefs.edit().putBoolean("has_run", true).commit();
    }

    public static synchronized LHMixpanelAPI getInstance(Context context, String token) {
        LHMixpanelAPI instance = sInstances.get(token);
        if (instance == null) {
            instance = new LHMixpanelAPI(context.getApplicationContext(), token);
            sInstances.put(token, instance);
        }
        return instance;
    }

    public boolean isFirstSession() {
        return mFirstSession;
    }

    /**
     * Super properties live only in memory here and are lost on restart, unlike mixpanel-android,
     * which saves them in SharedPreferences.
     */
    public synchronized void registerSuperProperties(JSONObject superProperties) {
        copy(superProperties, mSuperProperties);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        JSONObject all = new JSONObject();
        try {
            copy(mSuperProperties, all);
            if (properties != null)
                copy(properties, all);
            all.put("token", mToken);
            all.put("time", System.currentTimeMillis() / 1000);
            event.put("event", eventName);
            event.put("properties", all);
        } catch (JSONException e) {
            Log.e("LHMixpanelAPI", "event not tracked: " + eventName);
            return;
        }
        mQueue.add(event);
    }

    public synchronized void flush() {
        for (JSONObject event : mQueue)
            System.out.println("LHMixpanelAPI event: " + event);
        mQueue.clear();
    }

    private static void copy(JSONObject from, JSONObject to) {
        for (Iterator<String> keys = from.keys(); keys.hasNext();) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException ignored) {}
        }
    }
}
