// Stand-in for the AppFlood ad service, which no registry serves. There is no ad network here:
// isConnected() answers false unless a test's own call to setConnected says otherwise, and
// showFullScreen only logs the request.
package com.appflood;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AppFlood {
    private static final String TAG = "AppFlood";
    private static boolean connected_ = false;

    public interface AFEventDelegate {
        void onFinished(boolean haveAd, int type);

        void onClick(JSONObject params);

        void onClose(JSONObject params);
    }

    public static void initialize(Context context, String appKey, String secretKey, int adType) {
        Log.i(TAG, "initialize " + context.getPackageName() + " ad type " + adType);
    }

    /** No ad is ever shown here, so the delegate is never told of one. */
    public static void setEventDelegate(AFEventDelegate delegate) {
    }

    public static boolean isConnected() {
        return connected_;
    }

    /** For tests only: no ad network answers here. */
    public static void setConnected(boolean connected) {
        connected_ = connected;
    }

    public static void showFullScreen(Context context) {
        Log.i(TAG, "full-screen ad requested by " + context.getClass().getSimpleName());
    }
}
