// Stand-in for the zalteren SDK's ad view: an empty view that fetches nothing; once it is on
// screen with a publisher id it tells its listeners that an ad was received.
package jp.zalteren.android;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ZalterenView extends FrameLayout implements AdRequestNotifier {
	private final ArrayList<AdRequestListener> listeners = new ArrayList<AdRequestListener>();
	private String publisherId;

	public ZalterenView(Context context) {
		super(context);
	}

	public void setPublisherID(String publisherId) {
		this.publisherId = publisherId;
	}

	@Override
	public void addRequestListener(AdRequestListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeRequestListener(AdRequestListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		for (AdRequestListener listener : new ArrayList<AdRequestListener>(listeners)) {
			if (publisherId == null || publisherId.equals("")) listener.onFailedToReceiveAd(this);
			else listener.onReceiveAd(this);
		}
	}
}
