package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The high school game's main menu opens its options, help (whose pages turn), chapters,
 * characters and credits, and back returns to the menu from each; hidden (the window loses its
 * focus) the game rests, and shown again it goes on where it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolMenuTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theMainMenuOpensEachScreenAndBackReturns() throws Exception {
		play.startToMainMenu();
		play.press(R.id.buttonDown);
		View view = ((ViewGroup) play.game.findViewById(R.id.frameClassicGameScreen)).getChildAt(0);
		view.dispatchWindowFocusChanged(false);
		Thread.sleep(300);
		int frames = GameScreen.animFrame;
		Thread.sleep(500);
		assertEquals(frames, GameScreen.animFrame);
		view.dispatchWindowFocusChanged(true);
		Thread.sleep(300);
		assertTrue(GameScreen.animFrame > frames);
		assertEquals(6, GameScreen.gameMode);
		assertEquals(1, GameScreen.selectedIndex2);
		int[] modes = {8, 24, 9, 23, 16};
		String[] names = {"options", "help", "chapters", "characters", "credits"};
		for (int k = 0; k < modes.length; k++) {
			play.pick(k + 1);
			play.reach(modes[k]);
			Bitmap shown = play.screen(names[k]);
			if (modes[k] == 24) {
				play.press(R.id.buttonRight);
				assertFalse(shown.sameAs(play.screen("help2")));
			}
			play.press(R.id.buttonRightSoftKey);
			play.reach(6);
		}
	}
}
