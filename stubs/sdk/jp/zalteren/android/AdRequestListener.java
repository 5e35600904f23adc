// Stand-in for the zalteren SDK's listener.
package jp.zalteren.android;

public interface AdRequestListener {
	void onReceiveAd(AdRequestNotifier notifier);

	void onFailedToReceiveAd(AdRequestNotifier notifier);
}
