// Stand-in for the zalteren SDK's notifier: what reports ad requests to listeners.
package jp.zalteren.android;

public interface AdRequestNotifier {
	void addRequestListener(AdRequestListener listener);

	void removeRequestListener(AdRequestListener listener);
}
