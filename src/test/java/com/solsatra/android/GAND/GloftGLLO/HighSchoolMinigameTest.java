package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * After the level's dialogue its script starts the queens board: fire reads the rules, the pad
 * places four queens, the solved board scores 1, fire leaves it, and the script's pass event runs
 * back in play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolMinigameTest {
	private final HighSchoolGame play = new HighSchoolGame();

	private void press(int... buttons) throws Exception {
		for (int button : buttons) {
			play.press(button);
		}
	}

	private void waitFor(int stage) throws Exception {
		for (long end = System.currentTimeMillis() + 6000; GameScreen.stageState != stage && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			play.host.run(10);
		}
		assertEquals(stage, GameScreen.stageState);
	}

	@Test
	public void theScriptsBoardIsSolvedWithThePadAndPlayGoesOn() throws Exception {
		// without sound: Robolectric's media player would flood the looper while the board plays
		play.startToMainMenu(false);
		play.newGameToPlay();
		play.reachState(7);
		play.fire();
		play.fire();
		play.fire();
		play.answer(0);
		play.fire();
		play.fire();
		play.reachState(25);
		play.screen("board");
		// six pages of rules, then ready, go
		for (int page = 0; page < 6; page++) {
			play.press(R.id.buttonD);
		}
		waitFor(2);
		press(R.id.buttonRight, R.id.buttonD);
		press(R.id.buttonRight, R.id.buttonRight, R.id.buttonDown, R.id.buttonD);
		press(R.id.buttonLeft, R.id.buttonLeft, R.id.buttonLeft, R.id.buttonDown, R.id.buttonD);
		press(R.id.buttonRight, R.id.buttonRight, R.id.buttonDown, R.id.buttonD);
		play.screen("board-solved");
		waitFor(5);
		Thread.sleep(1100);
		play.host.run(20);
		play.press(R.id.buttonD);
		play.reachState(0);
		Thread.sleep(500);
		play.host.run(20);
		assertEquals(1, GameScreen.comboCount);
		assertEquals(1 << 5, GameScreen.collectedMask & 1 << 5);
		// the pass event's command
		assertEquals(7, GameScreen.scriptSetting);
	}
}
