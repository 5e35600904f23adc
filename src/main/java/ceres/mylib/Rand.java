/*
 * Holds one shared 56-bit state, seeded by randInit, advanced by randN, stored via save and load.
 */
package ceres.mylib;

import android.content.Context;

public class Rand {
	static long randMult = 47;
	static long randVal;

	public static void randInit(int seed) {
		Rand.randVal = seed * 2 + 1;
		for(int i = 0; i < 200; i++) {
			randVal *= randMult;
			randVal &= 0xffffffffffffffL;
		}
	}
	public static int randN(int n) {
		randVal *= randMult;
		randVal &= 0xffffffffffffffL;
		// The mask keeps state non-negative, so results fall in 0..n-1; zero n throws.
		return (int)((randVal >> 24) % n);
	}
	public static void save(Context c) {
		DataUtil.saveData("RANDOM", randVal, c);
	}
	public static void load(Context c) {
		randVal = DataUtil.loadLong("RANDOM", c);
	}
}
