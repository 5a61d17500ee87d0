package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A new game as the second character (Actor.variant 1): the level's dialogue shows that
 * character's form of its text (\{first|second}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolSecondCharacterTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theSecondCharactersGameShowsItsOwnTextForm() throws Exception {
		play.startToMainMenu(false);
		play.pick(0);
		play.reach(7);
		// right picks the second character
		play.press(R.id.buttonRight);
		assertEquals(1, GameScreen.selectedIndex2);
		play.nameToPlay();
		play.dismissHint();
		play.reachState(7);
		Thread.sleep(600);
		play.host.run(20);
		assertEquals("Hey! You must be new here.", GameScreen.currentName);
		play.screen("second-character-dialogue");
	}
}
