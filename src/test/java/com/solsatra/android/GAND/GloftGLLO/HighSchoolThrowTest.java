package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 5's cue starts the aim and throw (minigame 4): fire cuts the view's slide down to the
 * field, left turns the aim, fire throws, and the targets, copies of the room's characters, walk in.
 * Its sixteen targets outlast the launcher's licence check, so the test then winds the count on to
 * the last: once the field is clear the results show, fire leaves them and the fail event runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolThrowTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theChaptersThrowsTakeThePadAndTheirMissesRunTheFailEvent() throws Exception {
		play.continueChapter(5);
		play.reachState(24);
		play.press(R.id.buttonD);
		play.until(() -> GameScreen.phase5 == 2);
		assertEquals(2, GameScreen.phase5);
		play.screen("throw");
		play.press(R.id.buttonLeft);
		assertTrue(GameScreen.aimAngle > 90);
		for (int i = 0; i < 3; i++) {
			play.press(R.id.buttonD);
		}
		// throws counted, none of them yet a hit
		assertEquals(3, GameScreen.comboTimer);
		play.until(() -> GameScreen.holdCount >= 2);
		play.screen("throw-targets");
		assertTrue(GameScreen.activeEnemies > 0);
		assertEquals(24, GameScreen.screenState);
		GameScreen.holdCount = 16;
		for (long end = System.currentTimeMillis() + 15000; GameScreen.screenState == 24 && System.currentTimeMillis() < end; ) {
			if (GameScreen.phase5 >= 5) {
				play.press(R.id.buttonD);
			} else {
				Thread.sleep(50);
				play.host.run(10);
			}
		}
		assertEquals(0, GameScreen.screenState);
		play.until(() -> GameScreen.scriptSetting != 0);
		assertEquals(1 << 4, GameScreen.collectedMask & 1 << 4);
		// the fail event's command: no throw hit
		assertEquals(9, GameScreen.scriptSetting);
	}
}
