package com.cydefen.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;

/**
 * Utility class of some tools for interacting with Unity.
 */
public class UnityUtil {
    private static final String TAG = "UnityUtil";

    /**
     * Helper method for sending message to Unity.
     */
    public static void UnitySendMessage(String gameObj, String message, byte[] content, int contentLength) {
        // Decodes the first contentLength bytes as UTF-8 text.
        try {
            // Throws IndexOutOfBoundsException if contentLength is negative or exceeds
            // content.length; malformed UTF-8 becomes replacement characters rather than an
            // error.
            String contentString = new String(content, 0, contentLength, "UTF-8");
            // UnityPlayer.UnitySendMessage passes the decoded text as the single string argument
            // to the named method on gameObj.
            UnityPlayer.UnitySendMessage(gameObj, message, contentString);
        } catch (UnsupportedEncodingException e) {
            // Only the exception is logged; no message reaches Unity in this case.
            Log.e(TAG, "Unsupported Encoding Exception: ");
        }
    }
}
