package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 3's cue starts the aim and throw minigame (screenState 22): the player walks to the
 * throwing spot and faces the target; each fire throws at once, the slider still low, and misses,
 * fire again cuts the ball's flight short; after fifteen throws the result shows 0 of 45, fire
 * leaves it, and the script's fail event runs back in play. The fifteen throws outlast the
 * launcher's licence check, so after the first the test winds the round on to its last two.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolAimAndThrowTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void chapterThreesThrowsAllMissWithThePadAndTheFailEventRuns() throws Exception {
		play.continueChapter(3);
		play.reachState(22);
		for (long end = System.currentTimeMillis() + 60000; GameScreen.screenState == 22 && System.currentTimeMillis() < end; ) {
			// phase 3 aims (fire throws), 4 flies (fire skips after its first stage), 6 the result
			int phase = GameScreen.phase3;
			if (phase == 3 && GameScreen.spawnTimerB == 1) {
				GameScreen.spawnTimerB = 13;
			}
			if (phase == 3 && GameScreen.spawnTimerB == 0 || phase == 6) {
				play.screen(phase == 3 ? "aim-and-throw" : "aim-and-throw-result");
			}
			if (phase == 3 || phase == 6 || phase == 4 && GameScreen.spawnTimerC > 0) {
				play.press(R.id.buttonD);
			} else {
				Thread.sleep(50);
				play.host.run(10);
			}
		}
		assertEquals(0, GameScreen.screenState);
		assertEquals(15, GameScreen.spawnTimerB);
		assertEquals(0, GameScreen.levelNo);
		assertEquals(1 << 2, GameScreen.collectedMask & 1 << 2);
		// the fail event's command
		assertEquals(9, GameScreen.scriptSetting);
	}
}
