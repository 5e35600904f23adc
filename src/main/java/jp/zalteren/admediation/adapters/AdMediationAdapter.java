package jp.zalteren.admediation.adapters;

import android.app.Activity;

import java.lang.ref.WeakReference;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;

/**
 * One ad network inside an AdMediationView: getAd() requests an ad, and the adapter either posts
 * its view to the slot or tells the slot to roll over.
 */
public abstract class AdMediationAdapter {
	/**
	 * Weak references, so an adapter never keeps the view or activity alive; get() may return
	 * null.
	 */
	protected WeakReference<AdMediationView> adMediationViewReference;
	protected WeakReference<Activity> activityReference;
	/**
	 * Set once this adapter has posted its ad view, so a repeated load callback does not post it
	 * again.
	 */
	public boolean isAddedSuperView = false;

	public void setAdMediationViewReference(WeakReference<AdMediationView> reference) {
		adMediationViewReference = reference;
	}

	public void setActivityReference(WeakReference<Activity> reference) {
		activityReference = reference;
	}

	public void willDestroy() {
		AdMediationUtil.log_start("AdMediationAdapter:willDestroy()");
		activityReference = null;
	}

	protected abstract void init();

	public abstract void getAd();

	public abstract boolean isExistAdNetwork();
}
