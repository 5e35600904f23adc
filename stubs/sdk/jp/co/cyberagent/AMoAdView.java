// Stand-in for the AMoAd SDK's view: an empty view that fetches nothing; a request with a sid is
// reported to the callback as received, one without as empty.
package jp.co.cyberagent;

import android.content.Context;
import android.widget.FrameLayout;

public class AMoAdView extends FrameLayout {
	private AdCallback callback;
	private String sid;

	public AMoAdView(Context context) {
		super(context);
	}

	public void setCallback(AdCallback callback) {
		this.callback = callback;
	}

	public void setContentSizeIdentifier(int identifier) {
	}

	public void setInterval(int interval) {
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void requestFreshAd() {
		if (callback == null) return;
		if (sid == null || sid.equals("")) callback.didReceiveEmptyAd();
		else callback.didReceiveAd();
	}
}
