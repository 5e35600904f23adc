/*
 * Covers level changes and persistence. One test picks the second level and checks that the old
 * level was saved, counted and uploaded before the new board, whose data has 20 rows, loaded. The
 * other plays, exits, destroys the activity and restarts, to show that the board, counters, level
 * and music volume come back.
 */
package cylelia.pixcels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;

import java.io.File;

import ceres.mylib.DataUtil;
import ceres.mylib.InitCom;

public class LevelTest extends GameTestBase {

	@Test
	public void choosingAnotherLevelSavesUploadsAndLoadsIt() throws Exception {
		// opened 2 unlocks a second level, so the spinner has an item at index 1.
		prefs().putInt("opened", 2).commit();
		MainActivity a = startGame();
		tap(2, 3);
		MainActivity.selectLevel.setSelection(1);
		idleUntil(() -> MainActivity.level == 1 && MainActivity.state == MainActivity.STAT_NONE);
		// Level 1's board is stored as 100 bytes, one for each cell of the 10 by 10 board.
		assertEquals(100, new File(InitCom.baseDir, "data10.dat").length());
		assertEquals(1, DataUtil.loadInt("count10", a));
		assertTrue(fetch("android/cylelia.pixcels/getranking9.cgi?sid=" + SID + "&stage=10").endsWith("\t1\t1\n"));
		assertEquals("400/320", text(MainActivity.detailText));
		assertEquals("0/0", text(MainActivity.currentText));
		assertEquals(20, MainActivity.data.length);
	}

	@Test
	public void progressSurvivesRestart() {
		prefs().putInt("opened", 2).putInt("level", 1).commit();
		MainActivity a = startGame();
		tap(1, 2);
		tap(3, 4);
		tap(3, 4);
		byte[][] board = MainActivity.data.clone();
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		a.onBackPressed();
		MainActivity.finishDialog.findViewById(R.id.okBtn).performClick();
		idleUntil(a::isFinishing);
		controller.pause().stop().destroy();
		// Changing the volume after exit shows that the restart brings back the saved 3 rather
		// than keeping 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

		startGame();
		assertEquals("Lv.2", MainActivity.selectLevel.getSelectedItem());
		assertEquals(2, MainActivity.selectLevel.getCount());
		assertEquals("1/3", text(MainActivity.currentText));
		assertEquals("2/2", text(MainActivity.bestText));
		assertArrayEquals(board, MainActivity.data);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
