/*
 * Declares a single callback, onReceiveAd, for being told an ad arrived.
 */
package jp.zalteren.admediation;

public interface AdMediationCallback {
    void onReceiveAd();
}
