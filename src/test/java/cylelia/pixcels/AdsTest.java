/*
 * Checks the game's ad areas: the house banner opens its page on a click, and a mediation slot
 * built through Myad2 ends up showing the Zalteren view. The mediation test changes shared static
 * settings, which the After method restores for later tests.
 */
package cylelia.pixcels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.ThreadPoolExecutor;

import ceres.mylib.Myad2;
import jp.zalteren.admediation.AdMediationManager;
import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.android.ZalterenView;

public class AdsTest extends GameTestBase {

	@After
	public void clearPublisher() {
		AdMediationManager.zalteRenPublisherId = null;
		AdMediationManager.timeoutSeconds = 10;
	}

	static View lastChild(ViewGroup group) {
		// The ad under test is found as the layout's last child.
		return group.getChildAt(group.getChildCount() - 1);
	}

	@Test
	public void houseAdOpensItsUrlOnClick() {
		MainActivity a = startGame();
		lastChild(MainActivity.mainLayout).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/pixcels/", intent.getDataString());
	}

	@Test
	public void mediationSlotShowsTheZalterenAd() {
		startGame();
		AdMediationManager.zalteRenPublisherId = "pub-1";
		AdMediationManager.timeoutSeconds = 0;
		MainActivity.myad1.setLinear(MainActivity.mainLayout, -1, 2.0f, Myad2.ZALTEREN);
		AdMediationView slot = (AdMediationView) lastChild(MainActivity.mainLayout);
		idleUntil(() -> slot.getChildCount() == 1);
		assertTrue(((ViewGroup) slot.getChildAt(0)).getChildAt(0) instanceof ZalterenView);
		// Waiting for the scheduler's pool to drain keeps its threads from outliving the test.
		idleUntil(() -> ((ThreadPoolExecutor) slot.scheduler).getPoolSize() == 0);
	}
}
