/*
 * Network helpers: they fetch a URL as text in a given charset, decode an image from a URL, open a
 * URL in another app, and copy a URL's content into a file.
 */
package ceres.mylib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class WebUtil {
	public static String getStringWeb(String url,String code)throws MalformedURLException,IOException{
		String s=new String();
		char[] ch=new char[1024];
		int x,maxi;
		URL u=new URL(url); 
		try(InputStream st=u.openStream();
				InputStreamReader in=new InputStreamReader(st,code)){
			// Fills the 1024-char buffer one char at a time and appends what was filled. The loop
			// ends after the chunk in which read returns -1, including an empty final chunk.
			do{
			    x=0;
			    maxi=-1;
			    for(int i=0;i<ch.length;i++){
			    	x=in.read();
			    	if(x<0)break;
			    	ch[i]=(char)x;
			    	maxi=i;
			    }
			    s=s+String.copyValueOf(ch,0,maxi+1) ;
			}while(x>=0);
		}
		return s;
	}
	public static Bitmap getBitmapWeb(String url)throws IOException{
	    URL u=new URL(url);
	    InputStream st=u.openStream();
		// BitmapFactory.decodeStream gives null when the data cannot be decoded, so callers must
		// check the result.
		Bitmap bitmap =  BitmapFactory.decodeStream( st ) ;
		st.close();
		return bitmap;
	}
	public static void link(String url,Context c){
		try {
			// Any failure, such as no app able to handle the URL, is only logged.
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	      }catch(Exception ex){
	    	  Log.w("link error",ex.toString());
	     }
	}
	public static void download(String uri,String fname)throws Exception{
		int x;
		byte[] buf=new byte[1024];
		URL u=new URL(uri); 
		// Copies the stream in 1024-byte chunks into fname, replacing an existing file.
		try(InputStream st=u.openStream();
				FileOutputStream out=new FileOutputStream(fname)){
			while(true){
				x=st.read(buf, 0, buf.length);
				// read with length 1024 returns 0 only at zero length, so -1 at end of stream is
				// what ends the copy.
				if(x<=0)break;
				out.write(buf, 0, x);
			}
		}
	}
}
