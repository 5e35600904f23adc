/*
 * Static helpers for the mediation code: debug and error logging under one tag with start and end
 * markers, and a check for a connected network.
 */
package jp.zalteren.admediation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AdMediationUtil {
    static final String TAG = "AdMediation";

    public static void log_start(String what) {
        Log.d(TAG, "start " + what);
    }

    public static void log(String what) {
        Log.d(TAG, what);
    }

    public static void log_end(String what) {
        Log.d(TAG, "end " + what);
    }

    public static void log_error(String what) {
        Log.e(TAG, what);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
