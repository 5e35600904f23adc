package jp.zalteren.admediation;

import android.location.Location;

import java.util.Date;

/**
 * Settings the app gives before an AdMediationView loads; the view and its adapters read them.
 */
public class AdMediationManager {
    /**
     * Static: a value set here holds for every later view until it is reset.
     */
    public static String zalteRenPublisherId;
    public static String adMobAdUnitId;
    public static String[] adMobTestDevices;
    public static Date targetBirthday;
    public static int targetGender;
    public static Location targetLocation;
    public static String[] targetKeywords;
    public static String aMoAdSid;
    public static int aMoAdInterval;
    public static String medibaAdAuid;
    /**
     * Tests change this and restore the default of 10 afterwards.
     */
    public static long timeoutSeconds = 10;
}
