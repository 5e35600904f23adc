/*
 * Checks startup three ways. With the server up, the stored nickname, first level, zeroed
 * counters, opening message and a house ad image appear. With the server down, the main screen
 * still appears without a name or ad. An interrupted permission request still reaches the main
 * screen, with a warning.
 */
package cylelia.pixcels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends GameTestBase {

	@Test
	public void startupLoadsParametersThenShowsMainScreen() throws Exception {
		// Registering a name first shows that startup reads it from the server into the name
		// field.
		fetch("entryname.cgi?sid=" + SID + "&name=Mika");
		MainActivity a = startGame();
		assertTrue(a.findViewById(R.id.mainimage).isShown());
		assertEquals("Mika", text(MainActivity.nameEdit));
		assertEquals("Lv.1", MainActivity.selectLevel.getSelectedItem());
		assertEquals("100/100", text(MainActivity.detailText));
		assertEquals("0/0", text(MainActivity.currentText));
		assertEquals("0/0", text(MainActivity.bestText));
		assertEquals(a.getResources().getStringArray(R.array.startmsg)[0], text(MainActivity.infoDialog.messageText));
		View ad = MainActivity.mainLayout.getChildAt(MainActivity.mainLayout.getChildCount() - 1);
		assertNotNull(((ImageView) ad).getDrawable());
	}

	@Test
	public void startupWithServerDownStillShowsMainScreen() {
		server.stop();
		MainActivity a = startGame();
		assertTrue(a.findViewById(R.id.mainimage).isShown());
		assertEquals("", text(MainActivity.nameEdit));
		assertFalse(MainActivity.mainLayout.getChildAt(MainActivity.mainLayout.getChildCount() - 1) instanceof ImageView);
	}

	@Test
	public void interruptedPermissionRequestStillShowsMainScreenWithWarning() {
		// Built directly instead of through startGame, so no phone permission is granted.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Empty permission and result arrays stand for a request cut off before any answer.
		a.onRequestPermissionsResult(1, new String[0], new int[0]);
		idleUntil(() -> MainActivity.pageCode == MainActivity.PAGE_MAIN);
		assertEquals(a.getString(R.string.nopriv), text(MainActivity.infoDialog.messageText));
	}
}
