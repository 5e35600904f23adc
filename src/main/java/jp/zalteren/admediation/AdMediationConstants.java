/*
 * Numeric identifiers, one to four, that tell the four ad network adapters apart.
 */
package jp.zalteren.admediation;

public class AdMediationConstants {
    public static final int ADAPTER_ID_ZALTEREN = 1;
    public static final int ADAPTER_ID_ADMOB = 2;
    public static final int ADAPTER_ID_MEDIBAAD = 3;
    public static final int ADAPTER_ID_AMOAD = 4;
}
