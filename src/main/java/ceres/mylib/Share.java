/*
 * Hands text to other apps: mail, tweet and facebook build URLs with UTF-8 encoded parameters and
 * open them via ACTION_VIEW intents, while copy2clip puts text on the clipboard.
 */
package ceres.mylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Share {

	// メール送信機能
	public static void mail(Activity ac, String to, String title, String body) throws UnsupportedEncodingException {
		// URLEncoder turns spaces into plus signs; the recipient address is inserted unencoded.
		String url = String.format("mailto:%s?subject=%s&body=%s",
				to, URLEncoder.encode(title, "utf-8"), URLEncoder.encode(body, "utf-8"));
		// Opening the URL lets the system pick whichever app handles mailto links; with none
		// installed startActivity throws.
		ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// Twitterに転送して記事をつぶやく
	public static void tweet (Activity ac, String body) throws UnsupportedEncodingException {
		String format = "https://twitter.com/intent/tweet?text=%s";
		String url = String.format(format, URLEncoder.encode(body, "utf-8"));
		ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// Facebookに転送して記事をつぶやく
	public static void facebook(Activity ac, String title, String body) throws UnsupportedEncodingException {
		String format= "https://m.facebook.com/sharer.php?u=%s&t=%s";
		String url = String.format(format, URLEncoder.encode(title, "utf-8"), URLEncoder.encode(body, "utf-8"));
		ac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Suppresses the new-API lint warning, since the version check guards the newer calls.
	 */
	@SuppressLint("NewApi")
	public static void copy2clip(Activity ac, String s) {
		// Before Honeycomb only the text-only clipboard exists; later versions use ClipData with a
		// fixed label.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager cm = (ClipboardManager) ac.getSystemService(Activity.CLIPBOARD_SERVICE);
			cm.setText(s);
		} else {
			android.content.ClipboardManager cm = 
				(android.content.ClipboardManager) ac.getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData cd = ClipData.newPlainText("Copied Text", s);
			cm.setPrimaryClip(cd);
		}
	}

}
