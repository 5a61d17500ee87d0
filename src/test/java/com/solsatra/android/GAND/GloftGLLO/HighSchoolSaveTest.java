package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import app.ui.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In play the right soft key pauses the game, its armour list shows an armour had, and Resume
 * goes on; the pause menu's main menu entry asks, and yes saves the game: the "HUHS" record (the
 * chapter, the name, the board won) and the actors' "HUHSOD" record, the player where the pad
 * walked it. The game is continued from the
 * records a new game's pause menu save wrote (src/test/resources/MCGhighschoolhookups), so that
 * its level's script has run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolSaveTest {
	private final HighSchoolGame play = new HighSchoolGame();

	/** The big-endian int of the actors' record at offset (x and y in 24.8 fixed point). */
	private static int intAt(byte[] record, int offset) {
		return (record[offset] & 0xFF) << 24 | (record[offset + 1] & 0xFF) << 16 | (record[offset + 2] & 0xFF) << 8 | record[offset + 3] & 0xFF;
	}

	@Test
	public void thePauseMenuSavesTheGame() throws Exception {
		// with the first two armours had (armorBits, the record's bytes 150 to 153)
		HighSchoolGame.installSave(153, 3);
		assertEquals(120 << 8, intAt(RecordStore.openRecordStore(RuntimeEnvironment.getApplication(), "HUHSOD", false).getRecord(1), 4));
		play.startToMainMenu(false);
		play.pick(1);
		play.reach(4);
		play.loadedToPlay();
		// right, held: the player walks
		View right = play.game.findViewById(R.id.buttonRight);
		right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(1000);
		play.host.run(20);
		right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// paused, then resumed where it was
		play.press(R.id.buttonRightSoftKey);
		play.reach(12);
		play.screen("pause");
		// right twice: the armour list, whose entries had ask first: fire shows the first one's
		// panel (the frame's draw throws nothing), the right soft key closes it, and right thrice
		// comes back round to the pause list
		play.press(R.id.buttonRight);
		play.press(R.id.buttonRight);
		assertEquals(2, GameScreen.menuMode);
		play.press(R.id.buttonD);
		assertTrue(GameScreen.confirmPending2);
		play.screen("pause-armour");
		assertFalse(GameScreen.errorLog, GameScreen.errorLog.contains("Exception"));
		play.press(R.id.buttonRightSoftKey);
		for (int i = 0; i < 3; i++) {
			play.press(R.id.buttonRight);
		}
		assertEquals(0, GameScreen.menuMode);
		play.pick(0);
		play.reach(15);
		assertEquals(0, GameScreen.screenState);
		assertEquals(1, GameScreen.chapter);
		play.press(R.id.buttonRightSoftKey);
		play.reach(12);
		// resume, options, help, main menu, exit
		assertEquals(60, GameScreen.itemFlags[3] & 0xfffffff);
		play.pick(3);
		play.reach(25);
		assertEquals(4, GameScreen.menuType);
		play.screen("save");
		play.pick(0);
		play.reach(6);
		byte[] saved = RecordStore.openRecordStore(play.game, "HUHS", false).getRecord(1);
		assertEquals(593, saved.length);
		assertEquals(1, saved[6]);
		assertEquals(11, saved[8]);
		assertEquals(1, saved[13]);
		assertEquals(1 << 5, saved[174]);
		assertEquals("Aa", new String(saved, 585, 2));
		byte[] actors = RecordStore.openRecordStore(play.game, "HUHSOD", false).getRecord(1);
		// the player, id 1, further right than it started
		assertEquals(1, intAt(actors, 0));
		assertTrue(intAt(actors, 4) > 120 << 8);
		// Continue is the second entry, and selected
		assertEquals(94, GameScreen.itemFlags[1] & 0xfffffff);
		assertEquals(1, GameScreen.selectedIndex2);
	}
}
