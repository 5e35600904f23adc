/*
 * Tests the ranking page with rows entered on the server through its calls or read from a cached
 * ranking file. Rows are checked by drawing the view onto a Canvas that records each text with its
 * paint colour, own rows red and others black. Cache expiry, short rows, level switching and the
 * network error are covered too.
 */
package cylelia.pixcels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ceres.mylib.InitCom;
import ceres.mylib.MyTool;

public class RankingTest extends GameTestBase {

	/** What the ranking view draws: each text with its colour. */
	static Map<String, Integer> draw() {
		Map<String, Integer> drawn = new HashMap<String, Integer>();
		// Only drawText is captured, and a text drawn twice keeps its last colour.
		MainActivity.rankingView.onDraw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.put(text, paint.getColor());
			}
		});
		return drawn;
	}

	/** Presses the ranking button and waits until every download the page started is shown. */
	static void openRanking(MainActivity a) {
		a.findViewById(R.id.ranking).performClick();
		// The page counts as loaded once no thread has a RankingView frame on its stack; the extra
		// idle then runs what those threads posted.
		idleUntil(() -> MainActivity.pageCode == MainActivity.PAGE_RANKING && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(RankingView.class.getName()))));
		idleUntil(() -> true);
	}

	void enter(String sid, String name, int score, int steps) throws Exception {
		fetch("entryname.cgi?sid=" + sid + "&name=" + name);
		// The entry is signed with md5 of the query plus SALT, the salt the server started with,
		// so the server accepts it.
		String param = String.format("sid=%s&package=cylelia.pixcels&stage=10&score=%d&score2=%d&score3=0&score4=0", sid, score, steps);
		fetch("entryScore9.cgi?" + param + "&md5=" + MyTool.md5(param + SALT));
	}

	@Test
	public void rankingPageShowsServerRankingAndBackReturns() throws Exception {
		enter("p1", "Ann", 5, 5);
		enter("p2", "Bob", 1, 1);
		MainActivity a = startGame();
		MainActivity.nameEdit.setText("Me");
		a.findViewById(R.id.setname).performClick();
		idleUntil(() -> text(MainActivity.infoDialog.messageText).equals(a.getString(R.string.nameok)));
		tap(0, 0);
		openRanking(a);
		assertEquals(3, MainActivity.rankingView.rankingList.length);
		Map<String, Integer> drawn = draw();
		assertEquals(Color.BLACK, (int) drawn.get("Ann"));
		assertEquals(Color.BLACK, (int) drawn.get("Bob"));
		assertEquals(Color.RED, (int) drawn.get("Me"));
		// The own score ties the 1-point entry, so both rows show rank 2 and no rank 3 is drawn.
		assertTrue(drawn.containsKey("2"));
		assertFalse(drawn.containsKey("3"));
		a.onBackPressed();
		assertEquals(MainActivity.PAGE_MAIN, MainActivity.pageCode);
		assertTrue(a.findViewById(R.id.mainimage).isShown());
	}

	@Test
	public void cachedRankingIsUsedWithinItsLifeAndShortRowsAreSkipped() throws Exception {
		enter("p1", "Ann", 5, 5);
		prefs().putInt("entryCount10", 0).putInt("entrySteps10", 0).commit();
		MainActivity a = startGame();
		File cache = new File(InitCom.baseDir, "ranking10.txt");
		// Bob ties Ann, so no rank 2 is drawn. Cat's row has five fields instead of six and shows
		// as No Data. Dan's second field 1 marks the own row, drawn red at rank 4.
		Files.write(cache.toPath(), "1\t0\tAnn\tt\t9\t9\n2\t0\tBob\tt\t9\t9\n3\t0\tCat\tt\t8\n4\t1\tDan\tt\t7\t7\n".getBytes());
		openRanking(a);
		assertEquals(4, MainActivity.rankingView.rankingList.length);
		Map<String, Integer> drawn = draw();
		assertTrue(drawn.containsKey("Bob"));
		assertFalse(drawn.containsKey("2"));
		assertTrue(drawn.containsKey("-- No Data --"));
		assertEquals(Color.RED, (int) drawn.get("Dan"));
		assertTrue(drawn.containsKey("4"));

		a.onBackPressed();
		// Aging the cache past rankingLife makes the next open fetch from the server, which holds
		// only the one entry.
		cache.setLastModified(System.currentTimeMillis() - RankingView.rankingLife - 1000);
		openRanking(a);
		assertEquals(1, MainActivity.rankingView.rankingList.length);
		assertTrue(MainActivity.rankingView.rankingList[0].contains("\tAnn\t"));
	}

	@Test
	public void pageSpinnerSwitchesLevelAndStoppedServerGivesNetworkError() throws Exception {
		// opened 2 gives the page spinner a second level, whose ranking exists only as the cached
		// file ranking20.txt.
		prefs().putInt("opened", 2).putInt("entryCount10", 0).putInt("entrySteps10", 0).commit();
		MainActivity a = startGame();
		Files.write(new File(InitCom.baseDir, "ranking20.txt").toPath(), "1\t0\tEve\tt\t50\t60\n".getBytes());
		server.stop();
		openRanking(a);
		assertEquals(RankingView.STAT_ERROR_NET, MainActivity.rankingView.status);
		assertTrue(draw().containsKey("Network error"));
		MainActivity.rankingView.selectLevel.setSelection(1);
		idleUntil(() -> MainActivity.rankingView.status == RankingView.STAT_READY);
		assertEquals(20, MainActivity.rankingView.stageNo);
		assertTrue(draw().containsKey("Eve"));
	}
}
