/*
 * Registers the device with Google Cloud Messaging, reports the registration id to a server CGI,
 * and handles incoming message intents. getRegid compares the new id with the one saved under
 * "regid" to pick the request type. It saves the new id only after the server answers with a
 * string starting "OK". A failed report therefore leaves the old id in place, and the next call
 * reports again. receiveProc stores a delivered message under "message" and returns it.
 */
package ceres.mylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Locale;

public class Gcmproc {
    public static final String projectId = "YOUR_GCM_SENDER_ID"; // GCMプロジェクトのID

    public static final String gcmCgi = "https://gcm.example/gcm/gcmproc.cgi";

    /**
     * GCMを使用するためregidをサーバ側に通知<br/>
     * (サーバ側では、Androidアプリが使うregidを保存し、サーバーからAndroid端末に、必要に応じてメッセージ通知する)
     *
     * @param c Context
     */
    @SuppressLint("DefaultLocale")
    public static void getRegid(Context c) {

        String oldRegid;
        String targetProc;
        String regid;
        String cgi;
        String appPackage;  // パッケージ名

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
        try {
            // Any registration failure ends the method with nothing sent or saved.
            regid = gcm.register(projectId);
        } catch (Exception ex) {
            return;
        }
        oldRegid = DataUtil.loadString("regid", c);
        if (oldRegid == null) oldRegid = "";
        // Example: a saved "" with a new "abc" sends proc=getid. A saved "abc" with a new "abc"
        // also sends getid. A saved "abc" with a new "xyz" sends change.
        if (oldRegid.equals(regid)) {
            targetProc = "getid"; // regid変わらず
        } else {
            if (oldRegid.equals("")) {
                targetProc = "getid"; // 新規登録
            } else {
                targetProc = "change"; // regid変更
            }
        }
        appPackage = c.getPackageName();
        // The locale is inserted in its toString form, such as en_US.
        cgi = String.format("%s?proc=%s&package=%s&regid=%s&version=%d&lang=%s", gcmCgi,
                targetProc, appPackage, regid, InitCom.versionCode, Locale.getDefault());

        try {
            String ret = WebUtil.getStringWeb(cgi, "UTF-8");
            if (!ret.startsWith("OK")) return;
        } catch (Exception ex) {
            return;
        }

        DataUtil.saveData("regid", regid, c);
    }

    public static String receiveProc(Context c, Intent intent) {
        String messageType;
        String message = null;

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);

        messageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            Log.e("GcmReceive", "Error:" + intent.getExtras().toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            Log.e("GcmReceive", "Deleted messages:" + intent.getExtras().toString());
        } else {
            message = intent.getStringExtra("message");
            DataUtil.saveData("message", message, c);
        }
        // Null for send-error and deleted-message intents.
        return message;
    }
}
