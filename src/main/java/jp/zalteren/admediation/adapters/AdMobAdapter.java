/*
 * Shows an AdMob banner as one network of a mediation slot. getAd builds a fresh AdView from the
 * unit id and targeting fields, then loads it. The listener turns a load into adReturned, which
 * posts the view to the slot once, and a failure into adFailed, which resets the adapter and asks
 * the slot to roll over. init and willDestroy drop the view and unit id, so a unit id must be set
 * again before the next getAd.
 */
package jp.zalteren.admediation.adapters;

import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;

/**
 * Adapter that shows an AdMob banner inside the mediation view and rolls over to the next network
 * when it fails to load.
 */
public class AdMobAdapter extends AdMediationAdapter {

	private AdView adView;
	public String adUnitId;
	public String[] testDevices;
	public Date birthday;
	public int gender;
	public Location location;
	public String[] keywords;

	/**
	 * Referencing AdView and AdListener throws NoClassDefFoundError when the AdMob library is
	 * missing at run time, so reaching a return means both classes resolved.
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError,
			Exception {
		if (AdView.class != null && AdListener.class != null) {
			return true;
		}
		return false;
	}

	@Override
	public void willDestroy() {
		AdMediationUtil.log_start("AdMobAdapter:willDestroy()");
		super.willDestroy();
		init();
	}

	@Override
	protected void init() {
		AdMediationUtil.log_start("AdMobAdapter:init()");
		if (adView != null) {
			// Detaching the listener first keeps late callbacks of the old view from reaching this
			// adapter.
			adView.setAdListener(null);
		}
		adView = null;
		adUnitId = null;
	}

	@Override
	public boolean isExistAdNetwork() {
		AdMediationUtil.log_start("AdMobAdapter:isExistAdNetwork()");
		// Null and empty ids both count as no network, so getAd rolls over at once.
		if (adUnitId != null && !"".equals(adUnitId)) {
			return true;
		}
		return false;
	}

	@Override
	public void getAd() {
		AdMediationUtil.log_start("AdMobAdapter:getAd()");
		if (!isExistAdNetwork()) {
			adFailed();
			return;
		}
		// Cleared per request so that this request's load callback posts its view only once.
		this.isAddedSuperView = false;
		AdMediationView adMediationView = this.adMediationViewReference.get();
		// With the slot already collected there is nowhere to show or roll over to, so only a log
		// remains.
		if (adMediationView == null) {
			AdMediationUtil.log_error("adMediationViewReference.get() == null");
			return;
		}
		adView = new AdView(adMediationView.getContext());
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				AdMediationUtil.log_start("AdMobAdapter:onAdLoaded()");
				adReturned();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				AdMediationUtil.log_start("AdMobAdapter:onAdFailedToLoad(" + errorCode + ")");
				adFailed();
			}
		});
		AdRequest.Builder builder = new AdRequest.Builder();
		if (testDevices != null) {
			for (String device : testDevices) {
				builder.addTestDevice(device);
			}
		}
		if (keywords != null) {
			for (String keyword : keywords) {
				builder.addKeyword(keyword);
			}
		}
		builder.setBirthday(birthday).setGender(gender).setLocation(location);
		adView.loadAd(builder.build());
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setTestDevices(String[] testDevices) {
		this.testDevices = testDevices;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	private void adFailed() {
		AdMediationUtil.log_start("AdMobAdapter:adFailed()");
		// init runs before the rollover so the failed view and unit id are released first.
		init();
		AdMediationView adMediationView = this.adMediationViewReference.get();
		if (adMediationView == null) {
			AdMediationUtil.log_error("adMediationViewReference.get() == null");
		} else {
			adMediationView.rollover();
		}
	}

	private void adReturned() {
		AdMediationUtil.log_start("AdMobAdapter:adReturned()");
		if (!this.isAddedSuperView) {
			AdMediationView adMediationView = this.adMediationViewReference.get();
			if (adMediationView == null) {
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
			} else {
				// The flag is set only after posting, so a collected slot leaves it false and a
				// later load may still post.
				adMediationView.handler.post(new AdMediationView.ViewAdRunnable(adMediationView, adView));
				this.isAddedSuperView = true;
			}
		}
	}
}
