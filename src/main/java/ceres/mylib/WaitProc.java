/*
 * Paces a loop to a fixed period measured from the previous target time, not from the previous
 * return. For example, with waitMs 50 and 20 ms spent since the last target, it sleeps 30 ms. When
 * already late, it returns the zero or negative gap and restarts timing from now.
 */
package ceres.mylib;

import android.util.Log;

public class WaitProc {
	long prevTime;
	public WaitProc(){
		prevTime=System.currentTimeMillis();
	}
	public long waitMs(int waitMs){
		long w=prevTime+waitMs-System.currentTimeMillis();
		prevTime+=waitMs;
		if(w>0){
		try {
			Thread.sleep(w);
		} catch (InterruptedException e) {
            Log.e("Sleep","Interrupted "+e.toString());
		}
		}else {
			if (InitCom.debug) Log.w("Sleep", "Too late:"+w);
			prevTime=System.currentTimeMillis();
		}
		return w;
	}

}
