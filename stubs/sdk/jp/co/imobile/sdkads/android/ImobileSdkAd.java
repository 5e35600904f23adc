// Stand-in for the i-mobile SDK: spots are registered here and their listeners told of each step;
// nothing is fetched or drawn, and a full-screen ad closes as soon as it is shown.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;

public class ImobileSdkAd {
	private static final HashMap<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();

	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
		listeners.put(spotId, null);
	}

	public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
		listeners.put(spotId, null);
	}

	public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
		listeners.put(spotId, listener);
	}

	public static void start(String spotId) {
		ImobileSdkAdListener listener = listeners.get(spotId);
		if (listener != null) listener.onAdReadyCompleted();
	}

	public static void stop(String spotId) {
	}

	public static void showAd(Activity activity, String spotId, ViewGroup parent) {
		ImobileSdkAdListener listener = listeners.get(spotId);
		if (listener != null) listener.onAdShowCompleted();
	}

	public static void showAd(Activity activity, String spotId) {
		ImobileSdkAdListener listener = listeners.get(spotId);
		if (listener == null) return;
		listener.onAdShowCompleted();
		listener.onAdCloseCompleted();
	}
}
