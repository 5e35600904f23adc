/*
 * Exercises helper library classes under Robolectric: the web view's client, the Othello engine's
 * pass handling, and the sorting utility over strings and files. Each test drives its class
 * directly and checks only the visible result.
 */
package ceres.mylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The helper library's classes that the game does not call.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void webViewSurvivesLinksNoAppOpensAndCancelsAuthRequests() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With activity checking on, starting an intent that no activity resolves throws instead
		// of being recorded, so the client must cope with that and still return true.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MyWebView view = new MyWebView(activity);
		WebViewClient client = view.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(view, "nosuchscheme:page"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A one-element array lets the anonymous handler record the cancel call, since captured
		// locals must be effectively final.
		boolean[] cancelled = { false };
		client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, "example.org", "realm");
		assertTrue(cancelled[0]);
	}

	@Test
	public void othelloGameGoesOnAfterAPassFollowedByAMove() {
		Othello game = new Othello(8);
		game.initStd();
		game.passExec();
		int[] swapPos = new int[32];
		// One index combines two coordinates on the 8-wide board: 3 * 8 + 5 = 29; putCheck's
		// result goes straight to execPut with the same swapPos buffer.
		int pos = 3 * 8 + 5;
		game.execPut(pos, swapPos, game.putCheck(pos, swapPos));
		// This pass does not follow the first one directly, so status must still be STAT_OTHERS.
		game.passExec();
		assertEquals(Othello.STAT_OTHERS, game.status);
	}

	@Test
	public void sortsFollowTheirTypeAndReverseFlag() throws Exception {
		String[] words = { "b", "c", "a" };
		new SortUtil().sortString(words, true);
		assertArrayEquals(new String[] { "c", "b", "a" }, words);

		File big = folder.newFile("a");
		File small = folder.newFile("b");
		// Size and time disagree on order, the bigger file being newer, so each sort key gives a
		// distinct expected result.
		Files.write(big.toPath(), new byte[20]);
		Files.write(small.toPath(), new byte[10]);
		big.setLastModified(2000000000000L);
		small.setLastModified(1000000000000L);
		File[] files = { big, small };
		new SortUtil().sortFile(files, false, SortUtil.SORT_BY_SIZE);
		assertArrayEquals(new File[] { small, big }, files);
		new SortUtil().sortFile(files, true, SortUtil.SORT_BY_LASTMODIFY);
		assertArrayEquals(new File[] { big, small }, files);
	}
}
