// Stand-in for the zalteren SDK's helpers: the ad height is a 50 dp banner.
package jp.zalteren.android.utils;

import android.content.Context;

public class ZalterenUtils {
	public static int adHeightPixels(Context context) {
		return (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
