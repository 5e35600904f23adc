/*
 * Tests the exchanges with the ranking server. A nickname is registered and can be read back,
 * while an empty one is refused and the old name stays. A score the server refuses shows an error,
 * stays unrecorded and is sent again on the next ranking press.
 */
package cylelia.pixcels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

import ceres.mylib.DataUtil;
import ceres.mylib.InitCom;
import rankingserver.RankingServer;

public class NetTest extends GameTestBase {

	@Test
	public void nicknameIsRegisteredOrRefused() throws Exception {
		MainActivity a = startGame();
		MainActivity.nameEdit.setText("Ann");
		a.findViewById(R.id.setname).performClick();
		assertEquals(a.getString(R.string.entryname), text(MainActivity.infoDialog.messageText));
		idleUntil(() -> text(MainActivity.infoDialog.messageText).equals(a.getString(R.string.nameok)));
		assertTrue(fetch("getparam9.cgi?sid=" + SID).endsWith("nickname=Ann\n"));

		MainActivity.nameEdit.setText("");
		a.findViewById(R.id.setname).performClick();
		idleUntil(() -> text(MainActivity.infoDialog.messageText).equals(a.getString(R.string.nameng)));
		assertEquals("Ann", InitCom.nickname);
	}

	@Test
	public void refusedScoreShowsErrorAndIsSentAgainAtNextSave() throws Exception {
		// Restarting the server with a different salt makes it reject the app's checksum, so the
		// score upload is refused.
		server.stop();
		server = new RankingServer(new File("stubs/server"), "another salt");
		System.setProperty("baseUrl", server.baseUrl());
		MainActivity a = startGame();
		tap(0, 0);
		a.findViewById(R.id.ranking).performClick();
		idleUntil(() -> text(MainActivity.infoDialog.messageText).equals(a.getString(R.string.errorScore)));
		assertEquals(MainActivity.STAT_NONE, MainActivity.state);
		assertEquals(MainActivity.PAGE_MAIN, MainActivity.pageCode);
		assertEquals("", fetch("android/cylelia.pixcels/getranking9.cgi?sid=" + SID + "&stage=10"));
		// The stored entry count stays at Integer.MIN_VALUE, so nothing marks the score as sent.
		assertEquals(Integer.MIN_VALUE, DataUtil.loadInt("entryCount10", a));

		a.findViewById(R.id.ranking).performClick();
		assertEquals(a.getString(R.string.entryscore), text(MainActivity.infoDialog.messageText));
		idleUntil(() -> text(MainActivity.infoDialog.messageText).equals(a.getString(R.string.errorScore)));
	}
}
