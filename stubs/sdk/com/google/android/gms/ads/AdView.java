// Stand-in for the AdMob SDK's banner view: an empty view that fetches nothing and reports each
// load to its listener as loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener;
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener is told before this returns, unlike the SDK, which reports back later, once the
	 * request completes.
	 */
	public void loadAd(AdRequest request) {
		if (listener == null) return;
		if (adUnitId == null || adSize == null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		else listener.onAdLoaded();
	}
}
