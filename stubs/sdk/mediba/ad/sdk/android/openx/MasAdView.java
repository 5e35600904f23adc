// Stand-in for the mediba SDK's view: an empty view that fetches nothing; start() reports an ad
// received when it has an auid, a failure when not.
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.widget.FrameLayout;

public class MasAdView extends FrameLayout {
	private MasAdListener listener;
	private String auid;

	public MasAdView(Context context) {
		super(context);
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public void setAdListener(MasAdListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (listener == null) return;
		if (auid == null || auid.equals("")) listener.onFailedToReceiveAd();
		else listener.onReceiveAd();
	}

	public void stop() {
	}

	public void destroy() {
	}
}
