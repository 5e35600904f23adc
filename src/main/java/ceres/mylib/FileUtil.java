/*
 * File helpers: recursive delete and copy of directory trees, reading a whole UTF-8 file into a
 * string, big-endian int encoding on byte streams, a backup copy to external storage, and a file's
 * age. deleteAll and copyTree recurse into subdirectories by building child paths with "/".
 * copyTree logs through InitCom.outLog. writeInt and readInt form a matching pair, so a value
 * written by one reads back unchanged by the other.
 */
package ceres.mylib;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;

public class FileUtil {
    /***
     * 引数filenameのディレクトリ以下の全ファイルを削除する。ディレクトリを指定すれば、サブディレクトリも全部削除する。
     * @param filename ファイル名
     * @param removeDir trueの場合、ディレクトリも削除
     */
    public static void deleteAll(String filename, boolean removeDir) {
        File f = new File(filename);
        if (!f.canRead()) {
            Log.w("Cannot Read:", filename);
            return; // 読み取り不可ならばどうにもならない
        }
        File[] fNames = f.listFiles();
        if (fNames == null) return; // filenameはファイルの可能性　処理しない

        for (int i = 0; i < fNames.length; i++) {

            if (fNames[i].canRead()) {
                if (fNames[i].isDirectory()) {
                    // ディレクトリならば再帰的に

                    deleteAll(filename + "/" + fNames[i].getName(), true);
                    // The subdirectory is deleted only after the recursive call has emptied it,
                    // because File.delete fails on a non-empty directory.
                    fNames[i].delete();
                } else {
                    // ファイルは単に削除
                    fNames[i].delete();
                }
            } else {
                Log.w("Cannot Read:", fNames[i].getAbsolutePath());
            }
        }
        // With removeDir false only the contents are removed and the top directory is kept.
        if (removeDir) f.delete();
    }

    // filenameの内容を読んで、Stringに設定し戻り値として返す
    public static String getString(String filename) throws Exception {
        String s = new String();
        char[] ch = new char[1024];
        int x = 0;
        int maxi;

        try (FileInputStream st = new FileInputStream(filename);
             InputStreamReader in = new InputStreamReader(st, "UTF-8")) {
            // Reads one char at a time into a 1024-char buffer and appends each filled part. maxi
            // is the last filled index, so an empty chunk at end of file appends nothing, and the
            // loop stops once read returns -1.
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

    public static void writeInt(OutputStream out, int v) throws IOException {
        // Writes the most significant byte first: 0x01020304 becomes the bytes 01 02 03 04.
        out.write((v >> 24) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 8) & 0xff);
        out.write(v & 0xff);
    }

    public static void writeInt(BufferedOutputStream out, int v) throws IOException {
        out.write((v >> 24) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 8) & 0xff);
        out.write(v & 0xff);
    }

    public static int readInt(FileInputStream in) throws IOException { // inはバイナリファイルから開いたものという前提
        int i1, i2, i3, i4;

        i1 = in.read();
        i2 = in.read();
        i3 = in.read();
        i4 = in.read();
        // Rebuilds the big-endian value by shifting in one byte at a time: the bytes 01 02 03 04
        // give 0x01020304.
        return (((((i1 << 8) + i2) << 8) + i3) << 8) + i4;
    }

    public static int readInt(BufferedInputStream in) throws IOException { // inはバイナリファイルから開いたものという前提
        int i1, i2, i3, i4;

        i1 = in.read();
        i2 = in.read();
        i3 = in.read();
        i4 = in.read();
        return (((((i1 << 8) + i2) << 8) + i3) << 8) + i4;
    }

    public static void copyFile(String in, String out) throws IOException {
        byte[] buf = new byte[4096];
        int len;
        try (InputStream is = new FileInputStream(in);
             OutputStream os = new FileOutputStream(out)) {
            // read returns -1 at end of file, which ends the loop. Only len bytes of each block
            // are written.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        }
    }

    public static void copyTree(String in, String out) {
        File f1 = new File(in);
        // A source that is not a directory is ignored, so copyTree copies nothing for a plain
        // file.
        if (f1.isDirectory()) {
            // 親ディレクトリ
            InitCom.outLog(String.format("Copy tree [%s] to [%s]", in, out));
            File f = new File(out);
            if (!f.exists()) {
                boolean x;
                x = f.mkdirs();
                InitCom.outLog("mkdirs:" + out + "," + x);
            }
            String[] s = f1.list();
            if (s == null) return;
            for (int i = 0; i < s.length; i++) {
                File f2 = new File(in + "/" + s[i]);
                if (f2.isDirectory()) {
                    // サブディレクトリならばサブディレクトリを再帰的に処理
                    f = new File(out + "/" + s[i]);
                    f.mkdir();
                    copyTree(in + "/" + s[i], out + "/" + s[i]);
                } else {
                    // ファイルならばコピー
                    try {
                        // A failed file copy is logged, and the rest of the tree is still copied.
                        copyFile(in + "/" + s[i], out + "/" + s[i]);
                    } catch (IOException ex) {
                        InitCom.outLog(ex.toString());
                    }
                }
            }
        }
    }

    public static void backupFiles() {
        String mediadir = Environment.getExternalStorageDirectory().getPath() + "/external_sd/" + InitCom.packageName;
        File f = new File(mediadir);
        f.mkdirs();

        File f1 = new File(InitCom.baseDir);
        String baseParent = f1.getParent();
        // Copies the parent of InitCom.baseDir, so directories next to baseDir are backed up along
        // with it. The target is external_sd/<package name> under external storage.
        copyTree(baseParent, mediadir);
    }

    /**
     * filenameについて、現在時刻とデータのタイムスタンプの差から経過時間を測定する。
     *
     * @param filename ファイル名
     * @return 経過時間(ミリ秒)
     */
    public static long getFileAgeMs(String filename) {
        Calendar cal = Calendar.getInstance();
        File file = new File(filename);

        // File.lastModified returns 0 for a missing file, so the age is then the current time in
        // milliseconds since the epoch.
        return cal.getTimeInMillis() - file.lastModified();
    }
}
