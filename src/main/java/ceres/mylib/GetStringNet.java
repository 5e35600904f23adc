/*
 * Fetches a URL's text on a background thread while a progress dialog is shown, in the same
 * pattern as Download. start stores the request and shows the dialog. run either fills recStr or
 * sets errorFlag and err, and then dismisses the dialog. Callers should read recStr only when
 * errorFlag is false, because after a failed first request recStr is null.
 */
package ceres.mylib;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * ネットワーク上のファイルを読み込み、Stringに設定
 */
public class GetStringNet implements Runnable {
    public boolean errorFlag = false;
    public String recStr;

    public String url;  // ダウンロード対象URL
    public int procCode;
    public Exception err;
    public ProgressDialog progressDialog;

    public GetStringNet(Context c){
        progressDialog = new ProgressDialog(c);
    }
    /**
     * ダウンロード開始
     *
     * @param urlin     ダウンロード対象URL
     * @param msg       プログレスダイアログに表示するメッセージ
     * @param code コールバック側で、ダウンロード目的を区別するためのコード
     */
    public void start(String urlin, String msg, int code) {
        url = urlin;
        procCode = code;
        progressDialog.setMessage(msg);
        Thread thread = new Thread(this);
        progressDialog.show();
        thread.start();
    }

    public void run(){
        try {
            // The text is always decoded as UTF-8, whatever charset the server declares.
            recStr = getStringWeb(url, "UTF-8");
        }catch(Exception ex){
            errorFlag = true;
            err = ex;
        }
        progressDialog.dismiss();
    }
    public String getStringWeb(String url, String code) throws Exception {
        String s = new String();
        char[] ch = new char[1024];
        int x = 0;
        int maxi;

        try (InputStream st = new URL(url).openStream();
             InputStreamReader in = new InputStreamReader(st, code)) {
            // The same chunked read as FileUtil.getString, but from the URL's stream in the given
            // charset.
            do {
                maxi = -1;
                for (int i = 0; i < 1024; i++) {
                    x = in.read();
                    if (x < 0) break;
                    ch[i] = (char) x;
                    maxi = i;
                }
                s += String.copyValueOf(ch, 0, maxi + 1);
            } while (x >= 0);
        }

        return s;
    }
}
