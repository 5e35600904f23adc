/*
 * Covers the main screen's dialogs: each help button fills the info dialog with its own text, and
 * the finish dialog's buttons lead to exit, to a save failure or to the store page. The exit test
 * steps the main looper one task at a time, so the score upload notice can be checked before the
 * activity finishes.
 */
package cylelia.pixcels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import ceres.mylib.DataUtil;
import ceres.mylib.InitCom;

public class DialogsTest extends GameTestBase {

	@Test
	public void helpButtonsOpenTheirInfo() {
		MainActivity a = startGame();
		int[][] pairs = { { R.id.help, R.string.helpmain }, { R.id.detail, R.string.helpdetail },
				{ R.id.current, R.string.helpcurrent }, { R.id.best, R.string.helpbest } };
		for (int[] pair : pairs) {
			// Dismissed first, so each click must reopen the dialog rather than find the previous
			// one still showing.
			MainActivity.infoDialog.dismiss();
			a.findViewById(pair[0]).performClick();
			assertTrue(MainActivity.infoDialog.isShowing());
			assertEquals(a.getString(pair[1]), text(MainActivity.infoDialog.messageText));
		}
	}

	@Test
	public void backThenOkWaitsForUploadAndFinishesThroughExitAd() throws Exception {
		MainActivity a = startGame();
		tap(4, 4);
		a.onBackPressed();
		assertTrue(MainActivity.finishDialog.isShowing());
		MainActivity.finishDialog.findViewById(R.id.okBtn).performClick();
		// Single steps stop as soon as state reaches STAT_FINISH, while the upload message is
		// still visible and before the exit ad closes.
		while (MainActivity.state != MainActivity.STAT_FINISH) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.entryscore), text(MainActivity.infoDialog.messageText));
		idleUntil(a::isFinishing);
		// The exit goes through the full-screen ad's close callback, which is seen only in the
		// log.
		assertTrue(ShadowLog.getLogsForTag("cylelia.pixcels").stream().anyMatch(l -> l.msg.equals("admob-full onAdClosed")));
		assertTrue(fetch("android/cylelia.pixcels/getranking9.cgi?sid=" + SID + "&stage=10").endsWith("\t1\t1\n"));
		assertTrue(DataUtil.loadInt("volume", a) >= 0);
		assertFalse(MainActivity.infoDialog.isShowing());
	}

	@Test
	public void failedSaveOnExitShowsErrorAndBackWorksAgain() {
		MainActivity a = startGame();
		// A directory with the save file's name makes writing it fail, which forces the error
		// path.
		new File(InitCom.baseDir, "data10.dat").mkdir();
		a.onBackPressed();
		MainActivity.finishDialog.findViewById(R.id.okBtn).performClick();
		idleUntil(() -> true);
		assertTrue(text(MainActivity.infoDialog.messageText).startsWith("Exception in saveData:"));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(MainActivity.finishDialog.isShowing());
	}

	@Test
	public void reviewOpensStorePage() {
		MainActivity a = startGame();
		a.onBackPressed();
		MainActivity.finishDialog.findViewById(R.id.reviewBtn).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=cylelia.pixcels", intent.getDataString());
	}
}
