/*
 * WebView that sends chosen links outside the app. Its WebViewClient asks checkExtBrowser about
 * each navigation and, on true, launches an ACTION_VIEW intent from the stored Activity instead of
 * loading the page. Both constructors store the Activity and install that client.
 */
package ceres.mylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebView {
	public String[] extUrlLists = {
			"https://www.youtube.com/.*" ,
			"https://twitter.com/.*",
			"https://m.facebook.com/.*" ,
			"http://line.me/.*"
	};

	public String[] incUrlLists = {
	};
	public Activity activity ;
	public MyWebView( Activity ac ){
		super( ac ) ;
		InitCom.outLog("MyWebView:Constructor-1");
		activity = ac ;
		setClient() ;
	}
	@SuppressLint("SetJavaScriptEnabled") public MyWebView(Activity ac, AttributeSet attrs) {
		super(ac, attrs);
		InitCom.outLog("MyWebView:Constructor-2");
		activity = ac ;
		setClient() ;
	}
	void setClient(){
		setWebViewClient( new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				InitCom.outLog( "shouldOverrideUrlLoading:"+url ) ;
				boolean result = false ;
				if( checkExtBrowser( url )){
					InitCom.outLog("webView:start Browser") ;
					startBrowser( url ) ;
					result = true ;
				}
				return result ;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				InitCom.outLog( "pageFinish:" + url ) ;
				super.onPageFinished(view, url);
			}
			// No credentials are kept, so the request is cancelled and the load fails.
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {

				InitCom.outLog( "onReceivedHttpAuthRequest:host="+host+",realm="+realm ) ;
				handler.cancel() ;
			}

		}) ;
	}

	@SuppressLint("SetJavaScriptEnabled") public void enableScript()
	{
		getSettings().setJavaScriptEnabled(true);
	}
	public void setUA( String s){
		getSettings().setUserAgentString( s ) ;
	}
	public void appendUA( String s) {
		// s is appended without a separator, so it must carry its own leading space if one is
		// needed.
		setUA( getSettings().getUserAgentString() + s ) ;	
	}
	void startBrowser( String url ){
		Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse( url )) ;
		try {
			activity.startActivity( intent ) ;
		} catch( ActivityNotFoundException e ){
			InitCom.outLog( "startBrowser:" + e.toString() ) ;
		}
	}
	boolean checkExtBrowser( String url ){
		boolean result = true ;
		// URLs other than http and https, such as tel:, always return true and go to an external
		// app. Each extUrlLists entry must match the whole URL, as String.matches requires.
		if( url.startsWith( "http://") || url.startsWith( "https://")){
			int i ;			
			for( i = 0 ; i< extUrlLists.length ; i++ )
				if( url.matches( extUrlLists[i])) return result ;
			// With no inclusion prefixes, every http(s) URL that missed extUrlLists stays in the
			// view. Otherwise only URLs starting with a listed prefix stay, and the rest go
			// external.
			if( incUrlLists.length == 0 ) return false ;
			for( i = 0 ; i< incUrlLists.length ; i++ )
				if( url.startsWith( incUrlLists[i])) return false ;

		}
		return result ;
	}
}
