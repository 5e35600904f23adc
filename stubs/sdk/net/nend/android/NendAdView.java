// Stand-in for the nend SDK's banner view: an empty view that fetches nothing and reports each
// load to its listener as received.
package net.nend.android;

import android.content.Context;
import android.widget.FrameLayout;

public class NendAdView extends FrameLayout {
	private NendAdListener listener;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
	}

	public void setListener(NendAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (listener != null) listener.onReceiveAd(this);
	}
}
