// Stand-in for the mediba SDK's listener.
package mediba.ad.sdk.android.openx;

public abstract class MasAdListener {
	public void onReceiveAd() {
	}

	public void onFailedToReceiveAd() {
	}

	public void onReceiveRefreshedAd() {
	}

	public void onFailedToReceiveRefreshedAd() {
	}
}
