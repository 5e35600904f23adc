/*
 * Downloads a URL to a local file on a background thread while a progress dialog is shown. start
 * records the request in public fields, shows the dialog and launches run. run calls download and
 * then dismisses the dialog whether or not the download succeeded. The caller then checks
 * errorFlag and err for the outcome.
 */
package ceres.mylib;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * ダウンロード用クラス
 *
 */
public class Download implements Runnable {
    public boolean errorFlag = false;

    public String url;  // ダウンロード対象URL
    public int procCode;
    public Exception err;
    public String filename;
    public ProgressDialog progressDialog;

    public Download(Context c) {
        progressDialog = new ProgressDialog(c);
    }

    /**
     * ダウンロード開始
     *
     * @param urlin     ダウンロード対象URL
     * @param msg       プログレスダイアログに表示するメッセージ
     * @param dest      ダウンロード先
     * @param code コールバック側で、ダウンロード目的を区別するためのコード
     */
    public void start(String urlin, String msg, String dest, int code) {
        url = urlin;
        procCode = code;
        filename = dest;
        progressDialog.setMessage(msg);
        Thread thread = new Thread(this);
        progressDialog.show();
        thread.start();
    }

    public void run() {
        try {
            download(url, filename);
        } catch (Exception ex) {
            errorFlag = true;
            err = ex;
        }
        // Reached on both paths, so the dialog never stays open after a failure.
        progressDialog.dismiss();
    }

    public void download(String url, String filename) throws Exception {
        byte[] buf = new byte[1024];
        try (InputStream st = new URL(url).openStream();
             FileOutputStream out = new FileOutputStream(filename)) {
            while (true) {
                int len = st.read(buf, 0, buf.length);
                // read returns -1 at end of stream. Only len bytes of the buffer are written, so a
                // short last chunk adds no stale bytes.
                if (len <= 0) break;
                out.write(buf, 0, len);
            }
        }
    }
}
