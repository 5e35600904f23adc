// Stand-in for the AdMob SDK's banner sizes.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize LARGE_BANNER = new AdSize();
}
