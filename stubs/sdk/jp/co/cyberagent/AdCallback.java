// Stand-in for the AMoAd SDK's callback.
package jp.co.cyberagent;

public interface AdCallback {
	void didReceiveAd();

	void didReceiveEmptyAd();

	void didFailToReceiveAdWithError();
}
