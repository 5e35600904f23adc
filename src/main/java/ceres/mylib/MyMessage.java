/*
 * Fetches a small message file from a URL at most once per interval, or whenever it is missing,
 * and records the download time. The file's first line is a link URL. A second line starting with
 * "http" is an image URL downloaded to message.img and shown in an ImageView; otherwise the
 * remaining lines become the text of a TextView. set() later inserts whichever view was built into
 * a parent, sized as a fraction of screen width, and opens the link when tapped. If the download
 * or read fails, the constructor returns early with no views, so set() adds nothing.
 */
package ceres.mylib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

public class MyMessage {
	public String linkUrl = "";
	public String msgText = "";
	public String imageUrl = "";

	// MyMessage(String url, long cycle(sec), Activity ac)
	// 参考　num=ad.getChildCount()で子エレメントの数が得らえる
	public TextView textView;
	public ImageView imageView;
	public Bitmap bitmap;
	Context context;
	/**
	 * Width fraction for the inserted view; with marginV, a 1080 px wide screen gives a width of
	 * 864 and a top margin of 54.
	 */
	public float scaleX = 0.8f;
	public float marginV = 0.05f;
	int widthPx;
	long lastDltime;
	int resolutionDPI;
	public static boolean debug = false;

	public MyMessage(String url, long interval, Activity ac) {
		// intervalはミリ秒ではなく、秒単位
		boolean update = false;
		// interval arrives in seconds; 3600 becomes 3600000 ms.
		interval = interval * 1000; // ミリ秒単位の変換
		String baseDir = ac.getFilesDir().getAbsolutePath();
		String messageFn = baseDir + "/message.txt";
		String imageFn = baseDir + "/message.img";

		lastDltime = DataUtil.loadLong("msgTime", ac); // 昔の時間
		context = ac;
		// ファイルデータの更新時間を調べる
		Calendar calendar = Calendar.getInstance();
		long nowTime = calendar.getTimeInMillis();
		if (debug)
			Log.d("MyMessage", "nowTime(sec)=" + (nowTime / 1000));

		// 画像解像度のチェック
		Display disp = ac.getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		resolutionDPI = metrics.densityDpi;
		widthPx = metrics.widthPixels;

		// Long.MIN_VALUE is taken to mean no earlier download; an expired interval or a missing
		// file also forces a fetch.
		if (lastDltime == Long.MIN_VALUE)
			update = true;
		if (nowTime > lastDltime + interval)
			update = true;
		if (new File(messageFn).exists() == false)
			update = true;
		// テキストのロード
		if (update) {
			if (debug)
				Log.d("MyMessage", "Downloading...");
			try {
				WebUtil.download(url, messageFn);
				// The time is saved only after a successful download, so a failure retries on the
				// next construction.
				DataUtil.saveData("msgTime", nowTime, ac);
			} catch (Exception e) {
				Log.w("MyMessage", "Loadig eror:" + e.toString());
				return;
			}
		} else {
			if (debug)
				Log.d("MyMessage", "not need to download. lastDL="
						+ ((nowTime - lastDltime) / 1000));
		}

		try {
			if (debug)
				Log.d("MyMessage", "Read message file..");

			String[] str = FileUtil.getString(messageFn).split("\n");
			// A file with fewer than two lines builds no view at all.
			if (str.length < 2) {
				if (debug)
					Log.d("MyMessage", "No Messages (lines < 2)");
				return;
			}
			linkUrl = str[0];
			if (debug)
				Log.d("MyMessage", "Link URL=" + linkUrl);

			if (str[1].startsWith("http")) { // imageファイル
				// A cached image is reused unless the text was just re-fetched or the image file
				// is missing.
				if (update || (new File(imageFn).exists() == false)) {
					// 画像ファイルのロード
					if (debug)
						Log.d("MyMessage", "Download imagefile:" + str[1]);
					WebUtil.download(str[1], imageFn);
				}
				imageView = new ImageView(ac);
			} else {
				// Lines from index 1 onward are joined with "\n", so lines "A" and "B" display as
				// two lines.
				for (int i = 1; i < str.length; i++) {
					if (i > 1)
						msgText += "\n";
					msgText += str[i];
				}
				textView = new TextView(ac);
				textView.setText(msgText);
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
			}

		} catch (Exception e) {
			Log.w("MyMessage", "File read eror:" + e.toString());
			return;
		}
		// The bitmap is decoded whenever message.img exists, even in text mode, but set() uses it
		// only when an ImageView was built.
		if (new File(imageFn).exists()) {
			bitmap = BitmapFactory.decodeFile(imageFn);
			if (debug)
				Log.d("MyMessage", "bitmap Created");
			if (bitmap == null)
				Log.w("MyMessage", "bitmap is empty file=" + imageFn);
		}
	}

	public void set(ViewGroup parentView, int insertPos) {
		// An out-of-range position appends the view at the end.
		if (insertPos > parentView.getChildCount() || insertPos < 0) {
			insertPos = parentView.getChildCount();
		}
		final int w = (int) (widthPx * scaleX);
		int margin = (int)(widthPx * marginV);
		if (textView != null) {
			// Detaching first is required because addView rejects a view that already has a
			// parent. If it was in this same parent, the child count drops, so the position is
			// clamped again.
			if (textView.getParent() != null) {
				((ViewGroup) textView.getParent()).removeView(textView);
				if (insertPos > parentView.getChildCount()) {
					insertPos = parentView.getChildCount();
				}
			}
			parentView.addView(textView, insertPos);

			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WebUtil.link(linkUrl, context);
				}
			});
			LayoutParams lp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = margin;
			textView.setLayoutParams(lp);
		}
		if (imageView != null && bitmap != null) {
			if (debug)
				Log.d("MyMessage", "set imageView...");
			if (imageView.getParent() != null) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
				if (insertPos > parentView.getChildCount()) {
					insertPos = parentView.getChildCount();
				}
			}
			parentView.addView(imageView, insertPos);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WebUtil.link(linkUrl, context);
				}
			});

			// Keeps the aspect ratio: a 600x300 bitmap at w 864 gives h 432, with the
			// multiplication done before the integer division.
			int h = bitmap.getHeight() * w / bitmap.getWidth();
			LayoutParams lp = new LayoutParams(w, h);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = margin;
			imageView.setLayoutParams(lp);
			if (debug)
				Log.d("MyMessage", "set bitmap to imageView");
			imageView.setImageBitmap(bitmap);
		}
	}
}
