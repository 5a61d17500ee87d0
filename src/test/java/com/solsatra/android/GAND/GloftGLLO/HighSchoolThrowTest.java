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
 * Chapter 8's cue starts the aim and throw (minigame 4): fire cuts the view's slide down to the
 * field, left turns the aim, fire throws, and the targets, copies of the room's characters, walk in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolThrowTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theChaptersCueStartsTheThrowThatTakesThePad() throws Exception {
		play.continueChapter(8);
		play.reachState(24);
		play.press(R.id.buttonD);
		reachPhase(2);
		play.screen("throw");
		play.press(R.id.buttonLeft);
		assertTrue(GameScreen.aimAngle > 90);
		for (int i = 0; i < 3; i++) {
			play.press(R.id.buttonD);
		}
		// throws counted, none of them yet a hit
		assertEquals(3, GameScreen.comboTimer);
		for (long end = System.currentTimeMillis() + 6000; GameScreen.holdCount < 2 && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			play.host.run(10);
		}
		play.screen("throw-targets");
		assertTrue(GameScreen.activeEnemies > 0);
		assertEquals(24, GameScreen.screenState);
	}

	private void reachPhase(int phase) throws Exception {
		for (long end = System.currentTimeMillis() + 4000; GameScreen.phase5 != phase && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			play.host.run(10);
		}
		assertEquals(phase, GameScreen.phase5);
	}
}
