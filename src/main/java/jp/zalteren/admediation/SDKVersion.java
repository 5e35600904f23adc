/*
 * Holds the library's version string and build timestamp as constants.
 */
package jp.zalteren.admediation;

public class SDKVersion {
    public static final String VERSION = "1.0.0";
    public static final String BUILDDATE = "2012-08-17 14:22:00";
}
