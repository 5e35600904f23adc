/*
 * Drives play by tapping board cells and checks counters, sounds and dialogs. The current counter
 * shows lit cells over taps. Best keeps the highest lit count, and on a tie the one with fewer
 * taps. Filling all 100 cells clears the level, and it counts as perfect only with no wasted taps,
 * which unlocks the next level.
 */
package cylelia.pixcels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

public class PlayTest extends GameTestBase {

	@Test
	public void tapsLightAndUnlightCellsAndKeepTheBest() {
		startGame();
		tap(3, 4);
		assertEquals(1, MainActivity.data[3][4]);
		assertEquals("1/1", text(MainActivity.currentText));
		assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.ok));
		tap(5, 5);
		tap(3, 4);
		assertEquals(0, MainActivity.data[3][4]);
		// Three taps light two cells and turn one off again, giving 1 lit over 3 taps while best
		// still holds 2/2.
		assertEquals("1/3", text(MainActivity.currentText));
		assertEquals("2/2", text(MainActivity.bestText));
		assertTrue(shadowOf(MainActivity.soundPool).wasResourcePlayed(R.raw.ng));
		tap(3, 4);
		// The lit count ties best at 2, but 4 taps lose to 2, so best stays 2/2.
		assertEquals("2/4", text(MainActivity.currentText));
		assertEquals("2/2", text(MainActivity.bestText));
	}

	/** Lights every cell of the 10x10 board, turning one cell off and on again first if wrong is set. */
	static void fillBoard(boolean wrong) {
		// Tapping (0, 0) twice lights and unlights it, adding two taps so the fill ends at
		// 100/102.
		if (wrong) {
			tap(0, 0);
			tap(0, 0);
		}
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				tap(x, y);
			}
		}
	}

	@Test
	public void perfectBoardOpensNextLevel() {
		MainActivity a = startGame();
		fillBoard(false);
		assertEquals("100/100", text(MainActivity.currentText));
		assertEquals(a.getString(R.string.perfect), text(MainActivity.clearDialog.titleText));
		assertTrue(MainActivity.clearDialog.isShowing());
		// Unlocking level 2 puts its message in the info dialog while the clear dialog is up, and
		// adds a spinner item.
		assertEquals(String.format(a.getString(R.string.releasefmt), 2), text(MainActivity.infoDialog.messageText));
		assertEquals(2, MainActivity.selectLevel.getCount());
		MainActivity.clearDialog.findViewById(R.id.okBtn).performClick();
		idleUntil(() -> MainActivity.level == 1 && MainActivity.state == MainActivity.STAT_NONE);
		assertEquals("400/320", text(MainActivity.detailText));
	}

	@Test
	public void fullBoardWithWrongTapIsClearAndAsksToRestart() {
		MainActivity a = startGame();
		fillBoard(true);
		assertEquals("100/102", text(MainActivity.currentText));
		assertEquals(a.getString(R.string.clear), text(MainActivity.clearDialog.titleText));
		// After a clear, a tap leaves the cell lit and asks whether to restart.
		tap(1, 1);
		assertEquals(1, MainActivity.data[1][1]);
		assertEquals(a.getString(R.string.askInit2), text(MainActivity.yesNoDialog.messageText));
	}

	@Test
	public void restartAfterConfirmClearsCurrentLevelOnly() {
		prefs().putInt("opened", 3).putInt("level", 2).commit();
		MainActivity a = startGame();
		a.findViewById(R.id.init).performClick();
		// With nothing tapped yet, restart asks nothing.
		assertFalse(MainActivity.yesNoDialog.isShowing());
		tap(7, 7);
		a.findViewById(R.id.init).performClick();
		assertEquals(a.getString(R.string.askInit), text(MainActivity.yesNoDialog.messageText));
		MainActivity.yesNoDialog.findViewById(R.id.yesBtn).performClick();
		idleUntil(() -> MainActivity.state == MainActivity.STAT_NONE);
		assertEquals(2, MainActivity.level);
		assertEquals("Lv.3", MainActivity.selectLevel.getSelectedItem());
		assertEquals("0/0", text(MainActivity.currentText));
		assertEquals(0, MainActivity.data[7][7]);

		tap(7, 7);
		a.findViewById(R.id.init).performClick();
		// Cancelling the confirmation keeps the board, so the cell tapped before stays lit.
		MainActivity.yesNoDialog.cancel();
		idleUntil(() -> true);
		assertEquals(1, MainActivity.data[7][7]);
	}
}
