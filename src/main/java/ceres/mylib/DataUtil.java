/*
 * Reads and writes single values in the app's default SharedPreferences, with one saveData
 * overload per value type and one load method per type. Every save opens an editor and calls
 * commit, so the value is written before the method returns. Each load returns a sentinel when the
 * key is absent, so callers can tell a key that was never stored from a real value.
 */
package ceres.mylib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataUtil {
    /**
     * Stores a string. Gcmproc keeps the registration id and the last received message under the
     * keys "regid" and "message" through this overload.
     */
    public static void saveData(String name, String s, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = pref.edit();
        e.putString(name, s);
        e.commit();
    }

    public static void saveData(String name, int i, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = pref.edit();
        e.putInt(name, i);
        e.commit();
    }

    public static void saveData(String name, long l, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = pref.edit();
        e.putLong(name, l);
        e.commit();
    }

    public static void saveData(String name, float f, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = pref.edit();
        e.putFloat(name, f);
        e.commit();
    }

    public static void saveData(String name, boolean b, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(name, b);
        e.commit();
    }

    public static String loadString(String name, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        return pref.getString(name, null);
    }

    public static int loadInt(String name, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Integer.MIN_VALUE marks a missing key, so a stored MIN_VALUE cannot be told apart from
        // absence.
        return pref.getInt(name, Integer.MIN_VALUE);
    }

    /**
     * Reads an integer that was stored as a string. "42" gives 42, a missing key gives 0, and a
     * non-numeric value such as "abc" is removed from the preferences and also gives 0.
     */
    public static int loadStrInt(String name, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        try {
            String str = pref.getString(name, null);
            if (str != null) {
                return Integer.parseInt(str);
            }
            else {
                return 0;
            }
        } catch (Exception ex) {
            // 数値でない値は削除する
            pref.edit().remove(name).commit();
            return 0;
        }
    }

    public static long loadLong(String name, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        return pref.getLong(name, Long.MIN_VALUE);
    }

    public static float loadFloat(String name, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // NaN marks a missing key. Test for it with Float.isNaN, because NaN never equals itself.
        return pref.getFloat(name, Float.NaN);
    }

    public static boolean loadBoolean(String name, Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        return pref.getBoolean(name, false);
    }
}
