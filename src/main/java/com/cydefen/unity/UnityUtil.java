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
    public static void UnitySendMessage(String gameObj, String message, byte[] latestPose, int pointCloud) {
        // Decodes the first pointCloud bytes as UTF-8 text.
        try {
            // Throws IndexOutOfBoundsException if pointCloud is negative or exceeds
            // latestPose.length; malformed UTF-8 becomes replacement characters rather than an
            // error.
            String latestPoseString = new String(latestPose, 0, pointCloud, "UTF-8");
            // UnityPlayer.UnitySendMessage passes the decoded text as the single string argument
            // to the named method on gameObj.
            UnityPlayer.UnitySendMessage(gameObj, message, latestPoseString);
        } catch (UnsupportedEncodingException e) {
            // Only the exception is logged; no message reaches Unity in this case.
            Log.e(TAG, "Unsupported Encoding Exception: ");
        }
    }
}
