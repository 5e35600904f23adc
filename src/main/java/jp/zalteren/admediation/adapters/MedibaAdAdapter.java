/*
 * Adapts the mediba MasAdView SDK as one mediation source, keyed by auid. If auid is unset,
 * getAd() rolls over at once; otherwise it creates a MasAdView with a MedibaAdListener and starts
 * it. The listener posts the view to the owning AdMediationView on the first received ad. On
 * either failure callback it resets the adapter and calls rollover(). init() detaches the
 * listener, stops and destroys the view, and clears auid, so auid has to be set again after any
 * failure or destroy.
 */
package jp.zalteren.admediation.adapters;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;

import mediba.ad.sdk.android.openx.MasAdListener;
import mediba.ad.sdk.android.openx.MasAdView;

public class MedibaAdAdapter extends AdMediationAdapter {
		

	/**
	 * Returns true whenever it returns; a missing SDK class surfaces as NoClassDefFoundError from
	 * the class literals.
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError, Exception {
		if( MasAdListener.class != null && MasAdView.class != null ) {
			return true;
		}

		return false;
	}

	private MasAdView adView = null;
	private MedibaAdListener adListner = null;

	public String auid = null;



	public void willDestroy() {
		AdMediationUtil.log_start( "MedibaAdAdapter:willDestroy()" );
		super.willDestroy();
		init();
	}

	protected void init() {
		AdMediationUtil.log_start( "MedibaAdAdapter:init()" );

		// Both checks test the same field; with no view, init() only clears auid.
		if(adView != null){
			adView.setAdListener(null);
		}
		if ( adView!=null ) {
			adView.stop();
			adView.destroy();
			adView = null;
		}
		auid = null;
	}

	public void getAd() {
		AdMediationUtil.log_start( "MedibaAdAdapter:getAd()" );

		if ( !isExistAdNetwork() ) {
			init();
			AdMediationView adMediationView = this.adMediationViewReference.get();
			if( adMediationView == null ) {
				AdMediationUtil.log_error( "adMediationViewReference.get() == null" );
				return;
			} else {
				adMediationView.rollover();
				return;
			}
		} 
		// Each request gets a fresh listener, and isAddedSuperView is reset so that the first
		// onReceiveAd() for this view is posted.
		isAddedSuperView = false;
		adListner = new MedibaAdListener();

		AdMediationView adMediationView = this.adMediationViewReference.get();
		if( adMediationView == null ) {
			AdMediationUtil.log_error( "adMediationViewReference.get() == null" );
		} else {
			adView = new MasAdView(adMediationView.getContext());
			adView.setAuid(auid);
			adView.setAdListener(adListner);
			adView.start();
		}
	}


	public boolean isExistAdNetwork()  {
		AdMediationUtil.log_start( "MedibaAdAdapter:isExistAdNetwork()" );

		if( auid != null && !"".equals( auid ) ) {
			return true;
		} else {
			return false;
		}
	}

	private class MedibaAdListener extends MasAdListener {

		public void onReceiveAd(){
			AdMediationUtil.log_start("onReceiveAd");
			adReturned( adView );
		}

		public void onFailedToReceiveAd(){
			AdMediationUtil.log_start(" onFailedToReceiveAd ");		
			adFailed( adView );
		}

		/**
		 * A refreshed ad only logs because the view is already posted, while a failed refresh
		 * still resets and rolls over.
		 */
		public void onReceiveRefreshedAd(){
			AdMediationUtil.log_start(" onReceiveRefreshedAd ");
		}

		public void onFailedToReceiveRefreshedAd(){
			AdMediationUtil.log_start(" o onFailedToReceiveRefreshedAd ");
			adFailed( adView );
		}

		private void adFailed(MasAdView adView) {
			AdMediationUtil.log_start("MedibaAdAdapter:adFailed()");
			init();
			AdMediationView adMediationView = MedibaAdAdapter.this.adMediationViewReference.get();
			if( adMediationView == null ) {
				AdMediationUtil.log_error( "adMediationViewReference.get() == null" );
			} else {
				adMediationView.rollover();
			}
		}

		private void adReturned(MasAdView adView) {
			AdMediationUtil.log_start("MedibaAdAdapter:adReturned()");
			// Posts at most once per getAd(); later receive callbacks for the same view are
			// ignored.
			if ( !isAddedSuperView ) {
				AdMediationView adMediationView = MedibaAdAdapter.this.adMediationViewReference.get();
				if( adMediationView == null ) {
					AdMediationUtil.log_error( "adMediationViewReference.get() == null" );
				} else {
					adMediationView.handler.post( new AdMediationView.ViewAdRunnable( adMediationView, adView ) );
					isAddedSuperView = true;
				}
			}
		}
	}

	public String getAuid() {
		return this.auid;
	}

	public void setAuid(String param) {
		this.auid = param;
	}
}
