/*
 * Drives the ZalterenView as a mediation source, keyed by publisherId. getAd() builds the view
 * once, wraps it in a LinearLayout parent and registers an AdRequestListener. It then posts the
 * parent to the owning AdMediationView at once, before any ad arrives. Because isAddedSuperView is
 * already true at that point, the listener's onReceiveAd() only logs for this view.
 * onFailedToReceiveAd() either defers to onReceiveAd() or, by default, resets the adapter and
 * calls rollover(). init() unregisters the listener and clears the views and publisherId; destroy,
 * failure and the missing-id path all share it.
 */
package jp.zalteren.admediation.adapters;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;
import jp.zalteren.android.AdRequestListener;
import jp.zalteren.android.AdRequestNotifier;
import jp.zalteren.android.ZalterenView;
import jp.zalteren.android.utils.ZalterenUtils;

/**
 * Adapter that wraps an ZalterenView in a LinearLayout sized to the ZalteRen ad height.
 */
public class ZalteRenAdapter extends AdMediationAdapter {

	/**
	 * The method returns true whenever it returns; if any of the four SDK classes is missing,
	 * evaluating its class literal throws NoClassDefFoundError instead.
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError, Exception {

		if (AdRequestListener.class != null 
				&& AdRequestNotifier.class != null
				&& ZalterenView.class != null
				&& ZalterenUtils.class != null
				) {
			return true;
		}

		return false;
	}
	
	private ZalterenView adView = null;
	private AdRequestListener adRequestListener = null;
	
	public String publisherId = null;

	/**
	 * When true, a failed ad request is handled as if an ad had been received
	 * instead of rolling over to the next network.
	 */
	public boolean notAllowFailed = false;
	
	private LinearLayout zalteRenParentView = null;
	private ViewGroup.LayoutParams zalteRenParentViewLayoutParams = null;
	
	public void willDestroy() {
		AdMediationUtil.log_start( "ZalteRenAdapter:willDestroy()" );
		super.willDestroy();
		init();
	}
	
	protected void init() {
		AdMediationUtil.log_start( "ZalteRenAdapter:init()" );
		// The listener can only be removed while both it and the view exist; isAddedSuperView and
		// notAllowFailed are left unchanged by this reset.
		if( adRequestListener != null && adView != null ) {
			adView.removeRequestListener( adRequestListener );
		}
		adRequestListener = null;
		adView = null;
		zalteRenParentView = null;
		zalteRenParentViewLayoutParams = null;
		publisherId = null;
	}

	public boolean isExistAdNetwork()  {
		AdMediationUtil.log_start( "ZalteRenAdapter:isExistAdNetwork()" );
		if( this.publisherId != null
				&& !"".equals( this.publisherId ) ) {
    		return true;
    	} else {
    		return false;
    	}
	}	

	public void getAd() {
		AdMediationUtil.log_start( "ZalteRenAdapter:getAd()" );
		// Unlike the failure paths, a missing publisherId calls stop() on the mediation view
		// rather than rollover().
		if( !isExistAdNetwork() ) {
			init();
			AdMediationView adMediationView = this.adMediationViewReference.get();
			if( adMediationView == null ) {
				AdMediationUtil.log_error( "adMediationViewReference.get() == null" );
			}
			else {
	        	adMediationView.stop();
			}
		} else {
			// Only the first call after a reset builds anything; while adView is set, getAd() does
			// nothing.
			if( adView == null ) {
				isAddedSuperView = false;
				AdMediationView adMediationView = this.adMediationViewReference.get();
				if( adMediationView == null ) {
					AdMediationUtil.log_error( "adMediationViewReference.get() == null" );
				}
				else {
					this.zalteRenParentView = new LinearLayout( adMediationView.getContext() );
					// The parent fills the width and takes the ZalteRen ad height, and the same
					// params are shared with the ad view.
					this.zalteRenParentViewLayoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ZalterenUtils.adHeightPixels(adMediationView.getContext()) );
					this.zalteRenParentView.setLayoutParams( zalteRenParentViewLayoutParams );
					AdMediationUtil.log("zalteRenParentViewLayoutParams = " + zalteRenParentViewLayoutParams.toString() );
					AdMediationUtil.log("zalteRenParentViewLayoutParams.width = " + zalteRenParentViewLayoutParams.width );
					AdMediationUtil.log("zalteRenParentViewLayoutParams.height = " + zalteRenParentViewLayoutParams.height );
					this.adView = new ZalterenView( adMediationView.getContext() );
					
					
					adView.setLayoutParams( zalteRenParentViewLayoutParams );
					adView.setPublisherID( this.publisherId );
					
					// The anonymous listener reads adapter fields such as notAllowFailed,
					// isAddedSuperView and adMediationViewReference at callback time, not when it
					// is created.
					adRequestListener = new AdRequestListener() {
						@Override
						public void onFailedToReceiveAd(AdRequestNotifier notifier) {
							AdMediationUtil.log( "onFailedToReceiveAd notifier = " + notifier );
							if( notAllowFailed ) {
								// With notAllowFailed set, a failure is handled like a success and
								// keeps the ZalteRen view on screen.
								onReceiveAd( notifier );
							} else {
								// init() clears publisherId, so the adapter stays inactive until
								// it is configured again.
								init();
								AdMediationView adMediationView = adMediationViewReference.get();
								if( adMediationView == null ) {
									AdMediationUtil.log_error( "adMediationViewReference.get() == null" );
								}
								else {
									adMediationView.rollover();
								}
							}
						}
						@Override
						public void onReceiveAd(AdRequestNotifier notifier) {
							AdMediationUtil.log( "onReceiveAd notifier = " + notifier );
							// getAd() sets this flag right after posting the parent, so for
							// callbacks of the current view this branch is the usual one and
							// nothing is posted twice.
							if( isAddedSuperView ) {
								AdMediationUtil.log( "isAddedSuperView = true" );
							} else {
								AdMediationUtil.log( "isAddedSuperView = false" );
								AdMediationView adMediationView = adMediationViewReference.get();
								if( adMediationView == null ) {
									AdMediationUtil.log( "adMediationView = null" );
								}
								else {
									AdMediationUtil.log( "adMediationView != null" );
									AdMediationUtil.log("zalteRenParentView = " + zalteRenParentView.toString() );
									adMediationView.handler.post( new AdMediationView.ViewAdRunnable( adMediationView, zalteRenParentView ) );
									isAddedSuperView = true;
								}
							}
						}
						
					};

					adView.addRequestListener( adRequestListener );
					this.zalteRenParentView.addView( adView );

					// The parent, not adView, is posted, so the ad is shown inside the full-width
					// LinearLayout whose height is fixed to the ZalteRen ad height.
					adMediationView.handler.post( new AdMediationView.ViewAdRunnable( adMediationView, zalteRenParentView ) );
					isAddedSuperView = true;
				}
			}
		}
	}

	public String getPublisherId() {
		return this.publisherId;
	}

	public void setPublisherId(String param) {
		this.publisherId = param;
	}

	public boolean isNotAllowFailed() {
		return this.notAllowFailed;
	}

	public void setNotAllowFailed(boolean param) {
		this.notAllowFailed = param;
	}
}
