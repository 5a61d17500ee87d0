package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import app.ui.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the high school game's page: the splash, the language and sound prompts (yes starts the
 * music), the title and the main menu, whose list wraps; the options are saved; its Exit asks, and
 * yes quits to the carousel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolPlayTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void playBootsThroughThePromptsToTheMainMenuWhoseExitQuits() throws Exception {
		play.startToMainMenu();
		assertTrue(GameScreen.audioEnabled);
		// yes to sound started the title's music (on the game's sound thread)
		play.until(() -> HighSchoolGame.playing(0));
		assertTrue(HighSchoolGame.playing(0));
		// the title saved the options: the "HUHS" record, version 21, language 0, sound on
		byte[] saved = RecordStore.openRecordStore(play.game, "HUHS", false).getRecord(1);
		assertEquals(593, saved.length);
		assertEquals(21, saved[0]);
		assertEquals(0, saved[1]);
		assertEquals(1, saved[2]);
		// up from the first entry wraps to the last, Exit; down wraps back
		play.press(R.id.buttonUp);
		assertEquals(6, GameScreen.selectedIndex2);
		play.screen("menu");
		play.press(R.id.buttonDown);
		assertEquals(0, GameScreen.selectedIndex2);
		play.pick(6);
		play.reach(25);
		play.screen("exit");
		// the prompt starts on no: up to yes, then fire
		assertEquals(1, GameScreen.selectedIndex2);
		play.press(R.id.buttonUp);
		play.press(R.id.buttonD);
		play.host.run(500);
		assertSame(play.carousel, play.host.runUntil(SelectGameActivity.class));

	}
}
