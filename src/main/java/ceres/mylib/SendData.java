/*
 * Sends queued URLs one at a time on its own thread and drops each one once the response text
 * starts with "OK". The constructor reloads any queue saved in requesturl.txt and starts the
 * thread, so requests begin at once. When the loop stops, unsent URLs are written back to that
 * file, one per line, and the file is deleted if none remain.
 */
package ceres.mylib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendData implements Runnable {
    boolean stopReq;
    boolean debug = InitCom.debug;
    int wTime = 1000;
    String saveFilename = InitCom.baseDir + "/requesturl.txt";
    /**
     * Synchronized because addRequest runs on the caller's thread while run reads and removes on
     * the worker thread.
     */
    List<String> urllist = Collections.synchronizedList(new ArrayList<String>());
    static int MAX_ERROR = 10;

    public SendData() {
        if (new File(saveFilename).exists()) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(saveFilename));
                while (true) {
                    String s = in.readLine();
                    if (s == null) break;
                    urllist.add(s);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Thread(this).start();
    }

    void outLog(String message) {
        if (debug) Log.d(InitCom.packageName + ":SendData", message);
    }

    public void addRequest(String url) {
        outLog("add url:" + url);
        urllist.add(url);
    }

    @Override
    public void run() {
        outLog("run start");
        int errorcount = 0;
        // Works only on the head of the queue. A success removes it and loops again without
        // sleeping, so a backlog drains quickly.
        while (!stopReq) {
            if (urllist.size() > 0) {
                try {
                    if (InitCom.debug) Log.d("sendata", "access url:" + urllist.get(0));
                    String s = WebUtil.getStringWeb(urllist.get(0), "UTF-8");
                    if (s.startsWith("OK")) {
                        urllist.remove(0);
                        continue;
                    } else {
                        errorcount++;
                        outLog("Response Error:" + s);
                    }
                } catch (Exception e) {
                    errorcount++;
                    outLog("Access Error:" + e.toString());
                }
            }
            // More than MAX_ERROR failures, 11 with the value 10, drop the head URL so one bad URL
            // cannot block the queue. The counter counts failures since the last drop, not
            // failures per URL.
            if (errorcount > MAX_ERROR) {
                urllist.remove(0);
                errorcount = 0;
            }
            try {
                // Waits wTime (1000 ms) after a failure or when the queue is empty.
                Thread.sleep(wTime);
            } catch (InterruptedException e) {
                Log.e("senddata", "Access Error:");
            }
        }
        if (urllist.size() > 0) {
            Log.w("senddata", "");
            try {
                BufferedWriter w = new BufferedWriter(new FileWriter(saveFilename));
                while (urllist.size() > 0) {
                    w.write(urllist.get(0) + "\n");
                    urllist.remove(0);
                }
                w.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            new File(saveFilename).delete();
        }
        if (InitCom.debug) Log.d("senddata", "run finish");
    }
}
