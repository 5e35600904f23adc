/*
 * Picks and shows banner ads in a host activity by a weighted random draw between a local house
 * image and several network banners, and shows a full-screen ad at finish time that closes the
 * activity. The constructor reads each placement's weights and ids from stored settings under keys
 * ending in sufix. It builds each network's view and sets a network's weight to zero when its view
 * cannot be built, then sums the weights into totalR. setLinear and setFrame call changeView,
 * which runs stop() to detach the old view, draws a new ad, runs start() to load it, and then adds
 * currentView to the given parent. The static activity and interstitial fields are shared by every
 * instance, and initFinishAd must run before showFinishAd.
 */
package ceres.mylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

import jp.zalteren.admediation.AdMediationView;
import jp.co.cyberagent.AMoAdView;
import jp.co.cyberagent.AdCallback;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

@SuppressLint("DefaultLocale")
public class Myad2 implements AdCallback,NendAdListener {

	/**
	 * Ad IDs held in currentAd and passed to changeView(int); 0 means no ad is selected.
	 */
	public static final int MYAD=99;
	public static final int ADMOB=1;
	public static final int AMOAD=2;
	public static final int NENDO=3;
	public static final int ZALTEREN=4;
	public static final int IMOBILE=5;
	/**
	 * ID of the ad whose view is in currentView; stop() resets it to 0 and start() does nothing
	 * while it is 0.
	 */
	public int currentAd=0;
	AdRequest adRequest;
	public static String imobilePub="YOUR_IMOBILE_PUBLISHER_ID";
	public static String imobileMedia;
	public static String imSpot="";
	public String imobileSpot;//for inline
	public static String admobFul="";
	public static boolean useFullScreenImobile=false;
	
	
	String myUrl;
	String myadimage;
	Bitmap myadBitmap;
	ImageView myadView; 
	ViewGroup imobileView;
	int myadWidth,myadHeight;
	
	static Activity activity; 
	/**
	 * Draw weights, with totalR kept as their sum; each weight is the share of draws that go to
	 * that source, and the constructor overwrites these defaults.
	 */
	int totalR=1;
	int admobR=0;
	int nendoR=0;
	int imobileR=0;
	int myadR=1;
	public int nendID;
	public String nendKey;
	AdView admobView;
	AdMediationView zalterenView;
	AdSize admobSize;
	AMoAdView aMoAdView;
	NendAdView nendAdView;
	boolean imobileShown=false;
	String sufix="";
	public boolean imobileFailed=false;
	static InterstitialAd mInterstitialAd;
	/**
	 * Set only by imobileShow, so a failure reported while the full-screen ad is still preloading
	 * does not finish the activity; only a failure after the show was requested does.
	 */
	static boolean finishRequested=false;
	
	
	View currentView;
	public Myad2(Activity ac,String s)
	{
		InitCom.outLog("Myad2():"+s);
		sufix=s;
		// House image width in pixels is two inches' worth of pixels, e.g. resolutionDPI 160 gives
		// 320.
		myadWidth=2*InitCom.resolutionDPI;
		activity=ac;
		admobR=DataUtil.loadStrInt("AdmobR"+sufix, ac);
		nendoR=DataUtil.loadStrInt("NendoR"+sufix, ac);
		imobileR=DataUtil.loadStrInt("ImobileR"+sufix, ac);
		myadR=DataUtil.loadStrInt("MyadR"+sufix, ac);
		imobileMedia=DataUtil.loadString("imMedia", ac);
		imobileSpot=DataUtil.loadString("imobileSpot"+sufix, ac);
		
		String ss = DataUtil.loadString("NOAD",ac);
		// Only the exact stored value "Yes" turns ads off, and nothing here turns them back on.
		if(ss!=null) if(ss.equals("Yes")) InitCom.noad=true;
		
		//Admob contruct
		if(admobR>0)
		{
			String admob = DataUtil.loadString("Admob"+sufix,ac);
			// A network whose view cannot be built gets weight 0, so changeView never draws it.
			if(!createAdmob(ac,admob)) admobR=0;
		}
		
		//NEND contruct
		if(nendoR>0)
		{
			String nendoid = DataUtil.loadString("Nendo"+sufix,ac);
			int spot = DataUtil.loadStrInt("Spot"+sufix, ac);
			if(!createNendo(ac,nendoid,spot)) nendoR=0;
		}
		
		//imobile contruct
		if(imobileR>0)
		{
			imobileSpot=DataUtil.loadString("imobileSpot"+sufix,ac);
			if(!createImobile(ac,imobilePub,imobileMedia,imobileSpot)) imobileR=0;
		}
		
		//Myad contruct
		if(myadR>0) createMyad(ac);
		
		// E.g. myadR 1, admobR 2, nendoR zeroed after a failed build and imobileR 1 give totalR 4.
		totalR=myadR+admobR+nendoR+imobileR;
		InitCom.outLog("Myad2() finish");
	}

	public boolean createAdmob(Activity ac,String id)
	{
		boolean result=false;
		InitCom.outLog(String.format("createAdmob id=%s", id));
		if(id!=null && !id.equals(""))
		{
			// Uses the static activity, which the constructor set to ac just before.
			admobView=new AdView(activity);
			admobView.setAdUnitId(id);
			
			String s = DataUtil.loadString("admobSize"+sufix,ac);
			admobSize=AdSize.BANNER;
			// Any stored value other than "Large", including null, keeps the standard banner size.
			if(s!=null) if(s.equals("Large")) admobSize=AdSize.LARGE_BANNER;
			admobView.setAdSize(admobSize);
			admobView.setAdListener(new AdListener(){
				public void onAdLoaded(){
					InitCom.outLog("Admob loaded");
				}
				public void onAdFailedToLoad( int error ) {
					InitCom.outLog("Admob failed to load, errorCode="+error );
				}
			});
			InitCom.outLog("createAdmob finish");
			result=true;
		}
		return result;
	}
	public boolean createNendo(Activity ac,String id,int spot)
	{
		boolean result = false;
		InitCom.outLog(String.format("createNendo id=%s,spot=%d",id,spot));
		// A spot of 0 counts as not configured, the same as an empty id.
		if(id!=null && !id.equals("") && spot!=0)
		{
			// Kept so that start() can rebuild the view after stop() has dropped it.
			nendID=spot;
			nendKey=id;
			nendAdView = new NendAdView(ac,spot, id);
	    	nendAdView.setListener(this);
	    	result=true;
		}
		return result;
	}
	public boolean createImobile(Activity ac,String pub,String media,String spot)
	{
		boolean result = false;
		InitCom.outLog(String.format("createImobile spot=%s", spot));
		// The container is created even when the ids are missing, so imobileView is non-null once
		// this has run.
		imobileView = new FrameLayout(ac);
		if(pub!=null && !pub.equals("") && media!=null && !media.equals("") && spot!=null && !spot.equals(""))
		{
			ImobileSdkAd.registerSpotInline(ac, pub, media, spot);
			
			ImobileSdkAd.setImobileSdkAdListener(spot, new ImobileSdkAdListener() {
				@Override
				public void onAdReadyCompleted() {InitCom.outLog("Myad imobile ready Complete");}
				@Override
				public void onAdShowCompleted() {InitCom.outLog("Myad imobile show Complete");}
				
				@Override
				public void onAdCliclkCompleted() {InitCom.outLog("Myad imobile click Complete");}
				
				@Override
				public void onAdCloseCompleted() {InitCom.outLog("Myad imobile close Complete");}
				@Override
				public void onFailed(FailNotificationReason reason) {
					imobileFailed=true;
					InitCom.outLog("Myad imobile Faild:"+reason.toString());
				}
			});
			InitCom.outLog("Myad start imobile:"+imobileSpot);
			ImobileSdkAd.start(imobileSpot);

			result=true;
		}
		return result;
	}

	public boolean createMyad(Activity ac)
	{
		boolean result=false;
		myUrl=DataUtil.loadString("myadurl"+sufix,ac);
		myadimage=DataUtil.loadString("myadimg"+sufix, ac);
		String baseDIR=InitCom.baseDir+"/ad/";
		// Creates the ad directory if needed; the result is ignored and a missing image simply
		// leaves the house ad unbuilt.
		new File(baseDIR).mkdir();
		String filename=baseDIR+myadimage;
		InitCom.outLog("Myad Click Url="+myUrl+",image="+myadimage);
		if((new File(filename).exists()))
		{
			try {
				  myadBitmap=BitmapFactory.decodeFile(filename);
				  // decodeFile gives null for an unreadable image, which takes the house ad out of
				  // the draw.
				  if(myadBitmap==null) myadR=0;
				} catch (Exception e) {
				  Log.e("myad", "Download image "+e.toString());
				  myadR=0;
				}
			if(myadR!=0) 
			{
				myadView =new ImageView(ac);
				// Keeps the image's aspect ratio at the fixed width: width 320 and a 640x100
				// bitmap give 320*100/640 = 50; multiplying before dividing limits integer
				// rounding.
				myadHeight=myadWidth*myadBitmap.getHeight()/myadBitmap.getWidth();
				myadView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						WebUtil.link(myUrl,InitCom.context);
				}});
				InitCom.outLog("Myad createMyad OK.");
				result=true;
			}
		}
		return result;
	}
	
    /**
     * Draws and starts a new ad, then inserts its view into a linear parent at index pos with a
     * top margin given in points.
     */
    public void setLinear(ViewGroup p,int pos,float margin)
    {
    	if(!InitCom.noad)
    	{
	    	InitCom.outLog("Myad setLinear()-1 totalR="+totalR);
	    	if(totalR>0) 
	    	{
	    		changeView();
	    		// The warnings come after changeView, so the drawn ad is already started even when
	    		// it cannot be attached.
	    		if(p==null) Log.w("myad", "parentView = null!");
	    		else if(currentView==null) Log.w("myad", "currentView = null!");
	    		else
	    		{
	    			// A negative or too-large index appends the view at the end.
	    			if(pos>p.getChildCount() || pos<0) pos= p.getChildCount();
	    			LinearLayout.LayoutParams params;
	    			if(currentView==myadView) params = new LinearLayout.LayoutParams(myadWidth,myadHeight);
	    			else params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    			params.gravity = (Gravity.CENTER_HORIZONTAL);
	    			// Points are 1/72 inch, so pixels = dpi*points/72: dpi 320 and margin 9 give
	    			// 40.
	    			params.topMargin=(int)(InitCom.resolutionDPI*margin/72f);
	    			currentView.setLayoutParams(params);
	    			p.addView(currentView,pos);
	    		}
	    	}
    	}
	}
    /**
     * Shows one given ad; only ADMOB, NENDO and IMOBILE are checked for a zero weight, and any
     * other ID goes straight to changeView(ad).
     */
    public void setLinear(ViewGroup p,int pos,float margin,int ad)
    {
    	if(!InitCom.noad)
    	{
	    	InitCom.outLog("Myad2 setLinear()-1 totalR="+totalR);
	    	switch(ad)
	    	{
	    	case ADMOB:
	    		if(admobR==0) return;
	    		break;
	    	case NENDO:
	    		if(nendoR==0) return;
	    		break;
	    	case IMOBILE:
	    		if(imobileR==0) return;
	    		break;
	    	}

			changeView(ad);
    		if(p==null) Log.w("myad", "parentView = null!");
    		else if(currentView==null) Log.w("myad", "currentView = null!");
    		else
    		{
    			if(pos>p.getChildCount() || pos<0) pos= p.getChildCount();
    			LinearLayout.LayoutParams params;
    			if(currentView==myadView) params = new LinearLayout.LayoutParams(myadWidth,myadHeight);
    			else params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    			params.gravity = (Gravity.CENTER_HORIZONTAL);
    			params.topMargin=(int)(InitCom.resolutionDPI*margin/72f);
    			currentView.setLayoutParams(params);
    			p.addView(currentView,pos);
    		}
    	}
	}
	/**
	 * Draws and starts a new ad, then adds its view to a frame parent at the given gravity, with
	 * margins in points on the edges that gravity names.
	 */
	public void setFrame(ViewGroup p,int gravity,float marginH,float marginV)
	{
		if(!InitCom.noad)
		{
			if(totalR>0) 
			{
				FrameLayout.LayoutParams params;
				changeView();
				if(p==null || currentView==null) Log.w("myad", "view = null!");
				else
				{
					if(currentView==myadView) params = new FrameLayout.LayoutParams(myadWidth,myadHeight);
					else params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = gravity;
					// A margin is set only for LEFT or RIGHT; a centered gravity ignores marginH,
					// and likewise TOP or BOTTOM for marginV.
					switch(gravity&Gravity.HORIZONTAL_GRAVITY_MASK)
					{
					case Gravity.LEFT:
						params.leftMargin=(int)(InitCom.resolutionDPI*marginH/72f);
						break;
					case Gravity.RIGHT:
						params.rightMargin=(int)(InitCom.resolutionDPI*marginH/72f);
						break;
					}
					switch(gravity&Gravity.VERTICAL_GRAVITY_MASK)
					{
					case Gravity.TOP:
						params.topMargin=(int)(InitCom.resolutionDPI*marginV/72f);
						break;
					case Gravity.BOTTOM:
						params.bottomMargin=(int)(InitCom.resolutionDPI*marginV/72f);
						break;
					}
					currentView.setLayoutParams(params);
					p.addView(currentView);
				}
			}
		}
	}

	/**
	 * Detaches the current ad's view from its parent, stops the imobile spot or drops the nend
	 * view, and clears currentAd.
	 */
	public void stop()
	{
		if(currentAd!=0)
		{
			switch(currentAd)
			{
			case MYAD:currentView=myadView;break;
			case ADMOB:currentView=admobView;break;
			case AMOAD:currentView=aMoAdView;break;
			case NENDO:currentView=nendAdView;break;
			case ZALTEREN:currentView=zalterenView;break;
			case IMOBILE:currentView=imobileView;break;
			default:
				currentView=null;
			}
			if(currentView!=null)
			{
				switch(currentAd)
				{
				default:
					// A view still attached to a parent cannot be added again, so removing it here
					// lets setLinear or setFrame reuse it under a new parent.
					ViewGroup previousView = (ViewGroup)currentView.getParent();
					if(previousView!=null) previousView.removeView(currentView);
					switch(currentAd)
					{
					// Dropped so the next start() builds and loads a fresh nend view.
					case NENDO:nendAdView=null;break;
					case IMOBILE:ImobileSdkAd.stop(imobileSpot);
						InitCom.outLog("Myad imobile stopped");
						break;
					}
					break;
				}
			}
			InitCom.outLog("Myad stopAd="+currentAd);
			currentAd=0;
		}
	}
	
	/**
	 * Picks the view for currentAd, creating the nend or mediation view if needed, then asks that
	 * source to load or show its ad.
	 */
	@SuppressWarnings("deprecation")
	public void start()
	{
		if(currentAd!=0)
		{
			if(InitCom.debug) InitCom.outLog("Myad startAd...("+currentAd);
			
			switch(currentAd)
			{
			case MYAD:
				currentView=myadView;
				if(InitCom.debug)
				{
					if(myadView==null) Log.e("myad", "myadView=null!");
				}
				break;
			case ADMOB:currentView=admobView;break;
			case AMOAD:currentView=aMoAdView;break;
			case NENDO:
				if(nendAdView==null)
				{
					nendAdView = new NendAdView(activity,nendID, nendKey);
			    	nendAdView.setListener(this);
				}
				currentView=nendAdView;
				break;
			case ZALTEREN:
				// The mediation view is created on first use and kept afterwards.
				if(zalterenView==null) zalterenView=new AdMediationView(activity,null);
				currentView=zalterenView;
				break;
			case IMOBILE:
				currentView=imobileView;
				ImobileSdkAd.start(imobileSpot);
				InitCom.outLog("Myad imobile started");
				break;
			default:
				currentView=null;
			}
			if(currentView==null){InitCom.outLog("Myad currentView=null!");}
			else{
				// Load errors are logged, not thrown, so a failing network does not stop the
				// caller from adding the view.
				try {
					switch(currentAd)
					{
					case ADMOB:
						adRequest = new AdRequest.Builder().build();
						admobView.loadAd(adRequest);
						break;
					case NENDO:
						nendAdView.loadAd();
						break;
					case ZALTEREN:
						zalterenView.load();
						break;
					case IMOBILE:
						InitCom.outLog("Myad imobile showad");
						ImobileSdkAd.showAd(activity,imobileSpot,imobileView);//Outer layout
						break;
					case MYAD:
						// The house ad needs no network request; it only shows the decoded bitmap
						// scaled to fit.
						myadView.setScaleType(ScaleType.FIT_CENTER);
						myadView.setImageBitmap(myadBitmap);
						break;
					}
					InitCom.outLog("Myad startAd="+currentAd);
				}
				catch(Exception e){Log.w("myad", e.toString());}
			}
		}
	}
	
	/**
	 * Stops the current ad and draws the next one from the weights, so each call can switch
	 * sources.
	 */
	public void changeView()
	{
		InitCom.outLog("Myad2 change view start");
		stop();
		InitCom.outLog("Myad2 stop prev. ad");
		if(totalR>0)
		{
			// x is uniform in [0,totalR); with weights 1,2,0,1, x=0.5 gives MYAD, x=1.7 gives
			// ADMOB and x=3.2 gives IMOBILE, since NENDO's range is empty.
			double x=Math.random()*totalR;
			InitCom.outLog("Myad Total="+totalR+",RandVal="+x);
			if(x<myadR) currentAd=MYAD;
			else if(x<myadR+admobR) currentAd=ADMOB;
			else if(x<myadR+admobR+nendoR) currentAd=NENDO;
			else currentAd=IMOBILE;
		}
		else currentAd=0;
		InitCom.outLog("Myad2 start new ad="+currentAd);
		start();
		InitCom.outLog("Myad2 change view finish");
	}
	/**
	 * Switches to the given ad with no weight check.
	 */
	public void changeView(int ad)
	{
		stop();
		currentAd=ad;
		start();
	}
	
	/**
	 * Only sets the weights; no views are built here, so a source raised from 0 whose view was
	 * never built leaves currentView null in start().
	 */
	public void setRatio(int myad,int admob,int nendo,int imobile)
	{
		myadR=myad; admobR=admob; imobileR=imobile; nendoR=nendo;
		totalR=myadR+admobR+nendoR+imobileR;
		InitCom.outLog("Myad2 setRario totalR" + totalR);
	}
	/**
	 * AMoAd callbacks only log.
	 */
	@Override
	public void didFailToReceiveAdWithError() {InitCom.outLog("Myad didFailToReceiveAdWithError(amoad)");}
	@Override
	public void didReceiveAd() {InitCom.outLog("Myad didReceiveAd(amoad)");}
	@Override
	public void didReceiveEmptyAd() {InitCom.outLog("Myad didReceiveEmptyAd(amoad)");}

	/**
	 * nend callbacks only log; a failed load leaves the view in place.
	 */
	@Override
    public void onFailedToReceiveAd(NendAdView adView) {InitCom.outLog("Myad onFailedToReceiveAd(nend)");}
    @Override
    public void onReceiveAd(NendAdView adView) {InitCom.outLog("Myad onReceiveAd(nend)");}
    @Override
    public void onClick(NendAdView adView) {InitCom.outLog("Myad onClick(nend)");}
	@Override
	public void onDismissScreen(NendAdView adView) {InitCom.outLog("Myad nend onDissmiss");}
	

	
	/**
	 * useFullScreenImobile must have the same value here and in showFinishAd, since each branch
	 * prepares only its own ad.
	 */
	public static void initFinishAd()
	{
		if(useFullScreenImobile) imobileInit();
		else initAdmobFul();
	}
	public static void showFinishAd()
	{
		if(useFullScreenImobile) imobileShow();
		else admobFulShow();
	}

	/**
	 * Registers and preloads the full-screen imobile spot read from settings, using the static
	 * activity set by the last Myad2 constructed.
	 */
	public static void imobileInit()
	{
		finishRequested=false;
		String imMedia=DataUtil.loadString("imMedia", activity);
		imSpot=DataUtil.loadString("imSpot",activity);
		if(imSpot==null) Log.e("myad", "imSpot=null");
		else
		{
			ImobileSdkAd.registerSpotFullScreen(activity, imobilePub, imMedia, imSpot);
			ImobileSdkAd.setImobileSdkAdListener(imSpot, new ImobileSdkAdListener() {
				@Override
				public void onAdReadyCompleted() {InitCom.outLog("Myad imobile for stop ready Complete");}
				@Override
				public void onAdShowCompleted() {InitCom.outLog("Myad imobile for stop show Complete");}
				@Override
				public void onAdCliclkCompleted() {InitCom.outLog("Myad imobile for stop click Complete");}
				@Override
				public void onAdCloseCompleted() {
					InitCom.outLog("Myad imobile for stop close Complete");
					// Closing the ad finishes the activity, which is how showFinishAd ends the
					// screen.
					activity.finish();
				}
				@Override
				public void onFailed(FailNotificationReason reason) {
					Log.e("imobile", "Failed:" + reason.toString());
					if(finishRequested) activity.finish();
				}
			});
			ImobileSdkAd.start(imSpot);
		}
	}
	/**
	 * Finishes at once when ads are off or no spot is set; otherwise the finish is left to the
	 * listener set in imobileInit.
	 */
	public static void imobileShow()
	{
		if(InitCom.noad) activity.finish();
		else
		{
			if(imSpot==null) activity.finish();
			else if(imSpot.equals("")) activity.finish();
			else
			{
				InitCom.outLog("Myad full screen start:"+imSpot);
				finishRequested=true;
				ImobileSdkAd.start(imSpot);
				ImobileSdkAd.showAd(activity, imSpot);
			}
		}
	}
	/**
	 * Reads the interstitial unit id and starts loading it; with no id, mInterstitialAd stays
	 * unset and admobFulShow just finishes.
	 */
	public static void initAdmobFul()
	{
		admobFul=DataUtil.loadString("Admobful", activity);
		if(admobFul!=null && !admobFul.equals(""))
		{
			MobileAds.initialize(activity, admobFul);
			mInterstitialAd = new InterstitialAd(activity);
			mInterstitialAd.setAdUnitId(admobFul);
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {InitCom.outLog("admob-full onAdLoaded");}
				@Override
				public void onAdFailedToLoad(int errorCode) {InitCom.outLog("admob-full onAdFailedToLoad");}
				@Override
				public void onAdOpened() {InitCom.outLog("admob-full onAdOpened");}
				@Override
				public void onAdLeftApplication() {InitCom.outLog("admob-full onAdLeftApplication");}
				@Override
				public void onAdClosed() {
					InitCom.outLog("admob-full onAdClosed");
					// As in the imobile path, closing the ad ends the activity.
					activity.finish();
				}
			});
		}
	}
	public static void admobFulShow()
	{
		// If the interstitial is missing or not yet loaded, the activity finishes without showing
		// an ad.
		if(mInterstitialAd==null) activity.finish();
		else if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
		else activity.finish();
	}
	
}
