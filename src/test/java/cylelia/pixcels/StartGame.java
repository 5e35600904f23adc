/*
 * A runnable test that starts the game against the local ranking server and prints what the main
 * screen shows. It then opens the ranking page and prints each row, with tabs turned into spaces.
 */
package cylelia.pixcels;

import android.widget.ImageView;

import org.junit.Test;

import ceres.mylib.InitCom;

/**
 * The start command: starts the game against the ranking server stand-in and prints what its main
 * screen and ranking page show. Run with: mvn -q test -Dtest=StartGame
 */
public class StartGame extends GameTestBase {

	@Test
	public void start() {
		MainActivity a = startGame();
		System.out.println("Pixcels, server " + InitCom.baseUrl);
		System.out.println("level:    " + MainActivity.selectLevel.getSelectedItem() + " of " + MainActivity.openedLevel + " open");
		System.out.println("cells:    " + text(MainActivity.detailText) + " (board/target)");
		System.out.println("current:  " + text(MainActivity.currentText) + " (lit/taps)");
		System.out.println("best:     " + text(MainActivity.bestText));
		System.out.println("name:     \"" + text(MainActivity.nameEdit) + "\"");
		// A house ad counts as shown when the layout's last child is an ImageView.
		boolean houseAd = MainActivity.mainLayout.getChildAt(MainActivity.mainLayout.getChildCount() - 1) instanceof ImageView;
		System.out.println("house ad: " + (houseAd ? "shown" : "none"));
		if (MainActivity.infoDialog.isShowing()) {
			System.out.println("dialog:   " + text(MainActivity.infoDialog.messageText));
		}
		a.findViewById(R.id.ranking).performClick();
		// Waits until the ranking page is up and its status is at least STAT_ERROR_NET, so the
		// rows or the error are final before printing.
		idleUntil(() -> MainActivity.pageCode == MainActivity.PAGE_RANKING && MainActivity.rankingView.status >= RankingView.STAT_ERROR_NET);
		System.out.println("ranking of " + MainActivity.rankingView.selectLevel.getSelectedItem() + " (order, own, name, time, cells, taps):");
		for (String row : MainActivity.rankingView.rankingList) {
			System.out.println("  " + row.replace('\t', ' '));
		}
	}
}
