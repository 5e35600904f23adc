/*
 * Holds app-wide settings in static fields and fills them in stages. init00 records the activity,
 * locale, storage paths, screen metrics and a first-run flag. init0 or init9 then picks the
 * parameter script and base URL and sets up a user identity: an SID string on the init9 path, a
 * numeric userid on the init0 path. InitNet builds a request from those fields, stores each
 * returned key=value line through DataUtil, downloads any referenced ad images, and derives update
 * flags from the stored values. The order matters: init0 and InitNet read packageName, lang,
 * superuser and baseDir, which only init00 sets.
 */
package ceres.mylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

@SuppressLint("DefaultLocale")
// 共通初期化変数、共通関数
public class InitCom {
	/**
	 * Saved under "stamp" on first launch; init00 treats any stored value other than this one as a
	 * first run.
	 */
	static final int stamp = 12345678;
	static final String password = "PASSWORD_PLACEHOLDER";
	public static boolean firstAccess = false;
	public static SendData sendData;
	public static boolean superuser = false;
	/**
	 * Set to superuser by init00; outLog writes nothing unless it is true.
	 */
	public static boolean debug = false;
	public static String extdeviceDir;
	public static String cyleliaDir;
	public static String superuserfile;
	// ネットワークデータ
	static String AdmobID = "";
	static String AmoAdID = "";
	static String NendKey = "";
	static int NendSpot = 0;
	static String ZalterenID = "";
	static String myadurl = "";
	static String myadImageUrl = "";
	public static int adInterval = 60;
	public static String baseUrl = "https://vendor.example/";
	public static String baseUrl2;
	public static int dataVersion = 0;

	public static String baseDir = "";
	public static String packageName = "";
	public static int versionCode;
	public static long userid;
	public static String SID; // シリアルIDもしくは固有の乱数
	public static String cgiName;
	public static String nickname = "";
	public static float marginV = 0f; // 液晶端からのマージン

	public static int currentDataVer;
	public static String lang = "";
	public static int screenHeightPx, screenWidthPx, resolutionDPI;
	public static boolean newData = false;
	public static boolean newApp = false;
	public static int appVersion = 0;
	public static boolean noad = false;
	public static boolean nouserid = false;
	public static boolean netError = false;
	public static String errorMsg = "";
	public static Context context;
	public static Activity activity;

	/**
	 * Logs under the package name as tag, which stays empty until init00 has run.
	 */
	public static void outLog(String what) {
		if (debug)
			Log.d(packageName, what);
	}

	public static void init00(Activity callingActivity) {
		context = callingActivity;
		activity = callingActivity;

		packageName = callingActivity.getPackageName();
		Locale locale = Locale.getDefault();
		lang = locale.toString();

		extdeviceDir = System.getenv("EXTERNAL_STORAGE").toString();
		superuserfile = extdeviceDir + "/31415.owner.vendor.example";
		// superuser is true only when this marker file exists on external storage, and it also
		// switches on debug logging below.
		superuser = new File(superuserfile).exists();
		Log.d(packageName, "super=" + superuser);
		debug = superuser;

		outLog("lang=" + lang);

		baseDir = callingActivity.getFilesDir().getAbsolutePath(); // アプリが割り当てられたフォルダ
		if (debug)
			outLog("baseDir=" + baseDir);

		if (debug)
			outLog("package=" + packageName);

		// Shared folder on external storage, created with any missing parents if it is absent.
		cyleliaDir = extdeviceDir + "/vendor.example/";
		new File(cyleliaDir).mkdirs();

		// 画像解像度のチェック

		Display disp = callingActivity.getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		resolutionDPI = metrics.densityDpi;
		screenWidthPx = metrics.widthPixels;
		screenHeightPx = metrics.heightPixels;

		// Compares the stored stamp with the constant and saves the constant, so only the first
		// launch sees firstAccess true.
		int ret = DataUtil.loadInt("stamp", callingActivity);
		if (ret != stamp) {// 一度もInitを選んでいないか？
			firstAccess = true;
			DataUtil.saveData("stamp", stamp, callingActivity);
		} else {
			firstAccess = false;
		}

	}

	public static void init0(Activity callingActivity) {
		init0(callingActivity, false);
	}

	public static void init9(Activity callingActivity) {
		init0(callingActivity, true);
	}

	/**
	 * isnew chooses the getparam9 script with an SID identity, otherwise getparam2 with a numeric
	 * userid.
	 */
	@SuppressLint("SdCardPath")
	public static void init0(Activity callingActivity, boolean isnew) {

		if (isnew) {
			cgiName = "getparam9.cgi";
		} else {
			cgiName = "getparam2.cgi";
		}

		// Devices before Lollipop get a plain http base URL, newer ones https; the "baseUrl"
		// system property, when set, overrides either.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Lollipop(5.0)
			baseUrl = "http://vendor.example/";
		} else {
			baseUrl = "https://vendor.example/";
		}
		baseUrl = System.getProperty("baseUrl", baseUrl);

		// Depends on packageName, so init00 must run before this.
		baseUrl2 = baseUrl + "android/" + packageName + "/";
		outLog("baseUrl=" + baseUrl);
		// アプリのバージョン取得
		try {
			// If the package lookup fails, versionCode keeps its previous value, which is 0 on a
			// first call.
			versionCode = callingActivity.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		sendData = new SendData();
		if (isnew) {
			// SID is "none" when nouserid is set; a superuser gets a stored random ID
			// (Math.random() giving 0.004217 yields "rand004217"); otherwise the SIM serial, or ""
			// if reading it throws.
			if (nouserid) {
				SID = "none";
			} else {
				TelephonyManager mTelephonyMgr = (TelephonyManager) callingActivity
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (superuser) {
					SID = (DataUtil.loadString("SID", callingActivity));
					if (SID == null) {
						SID = String.format("rand%06d",
								(int) (Math.random() * 1000000));
						DataUtil.saveData("SID", SID, callingActivity);
					}
				} else {
					try {
						SID = mTelephonyMgr.getSimSerialNumber();
					} catch (Exception e) {
						SID = "";
						Log.e(packageName, "Error:" + e.toString());
					}

				}
			}
		} else {
			// The userid path sets -1 first, so it stays -1 when nouserid is set.
			userid = -1;
			if (!nouserid) {
				userid = getUserid(callingActivity);
			}
		}
		outLog("userID=" + SID);
	}

	public static boolean InitNet(Context context) {
		return InitNet(context, false);
	}

	public static boolean InitNet(Context context, boolean isnew) {
		// ネットから情報をダウンロードする
		String url;
		try {
			// Both forms send package, lang and ver; the new form adds sid, the older one userid.
			if (isnew) {
				url = String.format(Locale.getDefault(),
						"%s%s?package=%s&lang=%s&sid=%s&ver=%d",
						baseUrl, cgiName, packageName, lang, SID, versionCode);
			} else {
				url = String
						.format(Locale.getDefault(),
								"%s%s?package=%s&lang=%s&userid=%d&ver=%d",
								baseUrl, cgiName, packageName, lang, userid,
								versionCode);
			}

			if (superuser)
				url += "&super=1";
			outLog("Load_param,Url=" + url);
			String str = WebUtil.getStringWeb(url, "UTF-8");
			outLog("Load finish");

			// 得られた文字列に後はパラメータ文が入っているので、1行づつ分析し、セーブルーチンに持っていく
			String readLine;
			String key;
			String value;
			// Lines starting with '#' are skipped, and pos >= 1 requires a non-empty key. The
			// split happens only at the first '=', so "a=b=c" stores key "a" with value "b=c",
			// while "=x" is ignored.
			String linesAll[] = str.split("\n");
			for (int i = 0; i < linesAll.length; i++) {
				readLine = linesAll[i];
				if (readLine.startsWith("#"))
					continue;
				int pos = readLine.indexOf('=');
				if (pos >= 1) {
					key = readLine.substring(0, pos);
					value = readLine.substring(pos + 1);
					DataUtil.saveData(key, value, context);
					// A myadimg value is a file name fetched from baseUrl/android/images/ad/ into
					// baseDir/ad/, and it is downloaded only when no local copy exists yet.
					if (key.startsWith("myadimg")) {
						url = baseUrl + "android/images/ad/" + value;
						String localfn = baseDir + "/ad/";
						File localdir = new File(localfn);
						localdir.mkdir();
						localfn = localfn + value;
						File file = new File(localfn);
						// Names that resolve outside the ad folder, such as "../x", are logged and
						// not downloaded.
						if (!isInsideDir(localdir, file)) {
							Log.e("myad", "Invalid file name:" + value);
						} else if (file.exists() == false) {
							try {
								WebUtil.download(url, localfn);
							} catch (Exception e) {
								Log.e("myad", "Exception:" + e.toString());
							}

						}
					} else
						outLog("ReadLine:" + readLine);
					outLog("Load_param:[" + key + "=" + value + "]");
				}
			}

		} catch (Exception e) {
			Log.e("Load_param", "Net Exception:" + e.toString());
			outLog("Net error:" + e.toString());
			errorMsg = e.toString();
			netError = true;
		}
		// This runs even after a network error, so the flags then come from values stored earlier.
		// For example, newdataver "5" against a stored dataver of 4 sets newData.
		dataVersion = DataUtil.loadStrInt("newdataver", context);
		currentDataVer = DataUtil.loadInt("dataver", context);
		newData = dataVersion > currentDataVer;
		appVersion = DataUtil.loadStrInt("newappver", context);
		newApp = appVersion > versionCode;
		nickname = DataUtil.loadString("nickname", context);
		if (nickname == null) {
			nickname = "";
			DataUtil.saveData("nickname", nickname, context);
		}
		outLog("Initnet finished");
		// Returns true even when the download fails; callers must check netError and errorMsg.
		return true;
	}

	/**
	 * The trailing separator keeps a sibling such as ".../ad2/x" from matching ".../ad".
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * If the userid file exists, it is parsed. A value of zero or less, or a read error, deletes
	 * the file; a read error also returns -1. Otherwise the ID is taken from DataUtil or generated
	 * as high * 1e9 + low. For example, high 123456789 and low 42 give 123456789000000042. It is
	 * then written to the file, and a write failure returns -1. Only positive IDs are saved back
	 * to DataUtil.
	 */
	public static long getUserid(Context context) {
		String userfile;
		long ret;
		String basedir = Environment.getExternalStorageDirectory().toString();
		userfile = basedir + "/vendor.example/userid";
		File fn = new File(userfile);
		if (fn.exists()) {
			try {
				String userid = "";
				FileInputStream fis = new FileInputStream(userfile);
				for (;;) {
					int ch = fis.read();
					if (ch < 0)
						break;
					// Each byte is appended as a char, so the file is expected to hold ASCII
					// digits.
					userid += (char) ch;
				}
				fis.close();
				ret = Long.parseLong(userid);
				if (debug)
					Log.d("Userid", "read:" + ret);
				if (ret <= 0) {
					fn.delete();
				}
			} catch (Exception ex) {
				fn.delete();
				Log.w("Userid", "read error" + ex.toString());
				ret = -1L;
			}
		} else {
			ret = DataUtil.loadLong("userid", context);
			if (ret <= 0) {
				long high = (long)(Math.random() * 1000000000);
				long low =  (long)(Math.random() * 1000000000);
				ret = high * 1000000000L + low;
			}
			File dir = new File(basedir + "/vendor.example");
			dir.mkdir();
			try {
				byte[] bbuf = (String.valueOf(ret)).getBytes();
				FileOutputStream out = new FileOutputStream(userfile);
				out.write(bbuf, 0, bbuf.length);
				out.close();
				if (debug)
					Log.d("Userid", "newid:" + ret);
			} catch (IOException ex) {
				Log.w("Userid", "write error" + ex.toString());
				ret = -1;
			}
		}
		if (ret > 0)
			DataUtil.saveData("userid", ret, context);
		return ret;
	}

}
