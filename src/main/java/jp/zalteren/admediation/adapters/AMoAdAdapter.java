/*
 * Plugs the AMoAd SDK into the mediation framework as one ad source. A caller sets sid (and
 * optionally interval); getAd() then builds an AMoAdView, attaches an AMoAdCallback and requests
 * an ad. The callback sends success to adReturned(), which posts the view to the owning
 * AdMediationView once. Empty or failed results go to adFailed(), which resets the adapter and
 * calls rollover(). init() is the shared reset and clears sid, so sid must be set again before
 * another getAd() can succeed.
 */
package jp.zalteren.admediation.adapters;

import android.view.ViewGroup;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;
import jp.co.cyberagent.AMoAdView;
import jp.co.cyberagent.AdCallback;

public class AMoAdAdapter extends AdMediationAdapter {

	private AMoAdView adView;
	public int interval;
	public String sid;

	/**
	 * Both class literals are non-null whenever they are evaluated, so the method returns true
	 * whenever it returns; if the SDK is absent, the class reference throws NoClassDefFoundError
	 * instead, and callers must catch it.
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError,
			Exception {
		if (AMoAdView.class != null && AdCallback.class != null) {
			return true;
		}
		return false;
	}

	@Override
	public void willDestroy() {
		AdMediationUtil.log_start("AMoAdAdapter:willDestroy()");
		super.willDestroy();
		init();
	}

	@Override
	protected void init() {
		AdMediationUtil.log_start("AMoAdAdapter:init()");
		if (adView != null) {
			adView.setCallback(null);
		}
		adView = null;
		interval = 0;
		sid = null;
	}

	@Override
	public boolean isExistAdNetwork() {
		AdMediationUtil.log_start("AMoAdAdapter:isExistAdNetwork()");
		if (sid != null && !"".equals(sid)) {
			return true;
		}
		return false;
	}

	@Override
	public void getAd() {
		AdMediationUtil.log_start("AMoAdAdapter:getAd()");

		// A null or empty sid goes straight to adFailed(null), which resets the adapter and rolls
		// over, without creating a view.
		if (!isExistAdNetwork()) {
			adFailed(null);
		} else {
			// Reset per request so that adReturned() posts this new view once.
			this.isAddedSuperView = false;
			AdMediationView adMediationView = this.adMediationViewReference.get();
			if (adMediationView == null) {
				AdMediationUtil
						.log_error("adMediationViewReference.get() == null");
			} else {
				this.adView = new AMoAdView(adMediationView.getContext());
				this.adView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				this.adView.setCallback(new AMoAdCallback());
				this.adView.setContentSizeIdentifier(0);

				// Zero or a negative value leaves the SDK's own interval in place; for example, 30
				// is passed through and 0 is not.
				if(this.interval > 0) {
					this.adView.setInterval(this.interval);
				}
				
				this.adView.setSid(this.sid);
				this.adView.requestFreshAd();
				
				AdMediationUtil.log_end("AMoAdAdapter:getAd()");
			}
		}
	}

	public String getSid() {
		return this.sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getInterval() {
		return this.interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	private void adFailed(AMoAdView adView) {
		AdMediationUtil.log_start("AMoAdAdapter:adFailed()");
		init();
		AdMediationView adMediationView = this.adMediationViewReference.get();
		if (adMediationView == null) {
			AdMediationUtil.log_error("adMediationViewReference.get() == null");
		} else {
			adMediationView.rollover();
		}
	}

	private void adReturned(ViewGroup adView) {
		AdMediationUtil.log_start("AMoAdAdapter:adReturned()");
		if (!this.isAddedSuperView) {
			AdMediationView adMediationView = this.adMediationViewReference.get();
			if (adMediationView == null) {
				AdMediationUtil
						.log_error("adMediationViewReference.get() == null");
			} else {
				adMediationView.handler
						.post(new AdMediationView.ViewAdRunnable(
								adMediationView, adView));
	
				this.isAddedSuperView = true;
			}
		}
	}

	class AMoAdCallback implements AdCallback {

		@Override
		public void didReceiveAd() {
			AdMediationUtil.log_start("AMoAdAdapter:didReceiveAd()");
			adReturned(adView);
		}

		@Override
		public void didReceiveEmptyAd() {
			AdMediationUtil.log_start("AMoAdAdapter:didReceiveEmptyAd()");
			adFailed(adView);
		}

		@Override
		public void didFailToReceiveAdWithError() {
			AdMediationUtil.log_start("AMoAdAdapter:didFailToReceiveAdWithError()");
			adFailed(adView);
		}
	}
}
