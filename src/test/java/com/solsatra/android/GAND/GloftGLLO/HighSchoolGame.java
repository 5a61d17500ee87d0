package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GLoftHUHS;
import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import app.ui.RecordStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The high school game played as a user plays it, for its tests (one test class a JVM, so each
 * starts the game afresh): Play on its page (3), the on-screen pad, and each screen as
 * target/screens/HUHS-<name>.png.
 */
final class HighSchoolGame {
	final AppHost host = new AppHost(false, null);
	SelectGameActivity carousel;
	GLoftHUHS game;

	/** The game's view as it shows now. */
	Bitmap screen(String name) throws Exception {
		Thread.sleep(200);
		host.run(50);
		View view = ((ViewGroup) game.findViewById(R.id.frameClassicGameScreen)).getChildAt(0);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/HUHS-" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return bitmap;
	}

	void press(int button) throws Exception {
		View view = game.findViewById(button);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(120);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Thread.sleep(300);
		host.run(20);
	}

	/** Whether a sound plays on the game's channel (MediaLayerPlayer.isPlaying). */
	static boolean playing(int channel) {
		try {
			Method isPlaying = Class.forName(GameScreen.class.getPackage().getName() + ".MediaLayerPlayer")
					.getDeclaredMethod("isPlaying", int.class);
			isPlaying.setAccessible(true);
			return (Boolean) isPlaying.invoke(null, channel);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fire once the dialogue's box takes it (its line laid out, menuState no longer 3, and its fade
	 * in over, animTimer 400; or the summary's box looping, animation 14), and the time the next
	 * box takes to fade in.
	 */
	void fire() throws Exception {
		until(() -> GameScreen.screenState == 7 ? GameScreen.menuState != 3 && GameScreen.animTimer >= 400 : sequence(0) == 14);
		press(R.id.buttonD);
		Thread.sleep(500);
		host.run(20);
	}

	/** In a dialogue's choice list: down to the answer (its link in the script), then fire. */
	void answer(int link) throws Exception {
		assertEquals(2, GameScreen.menuState);
		if (GameScreen.flags2[GameScreen.cursorIndex] != link) {
			press(R.id.buttonDown);
		}
		assertEquals(link, GameScreen.flags2[GameScreen.cursorIndex]);
		fire();
	}

	/**
	 * Waits through a loading screen, which takes one step a frame, its frames run as fast as the
	 * machine allows (Config.frameRate wound up), then at the game's rate again.
	 */
	void load(BooleanSupplier done) throws Exception {
		Field frameRate = Class.forName(GameScreen.class.getPackage().getName() + ".Config").getDeclaredField("frameRate");
		frameRate.setAccessible(true);
		int rate = frameRate.getInt(null);
		frameRate.setInt(null, 1000);
		try {
			until(done);
		} finally {
			frameRate.setInt(null, rate);
		}
	}

	/** Waits (15 s at most) until the game has come to what is asked. */
	void until(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			host.run(10);
		}
	}

	/** Waits until the play shows the screen state. */
	void reachState(int state) throws Exception {
		until(() -> GameScreen.screenState == state);
		assertEquals(state, GameScreen.screenState);
	}

	/**
	 * Waits until the game shows the mode (GameScreen.gameMode) and takes keys: its first frame run
	 * (animFrame counts frames from 0) and, but on the title, which has none, its opening over
	 * (inputLocked 0), before which a menu's up and down are dropped.
	 */
	void reach(int mode) throws Exception {
		until(() -> GameScreen.gameMode == mode && GameScreen.animFrame > 0 && (mode == 3 || GameScreen.inputLocked == 0));
		assertEquals(mode, GameScreen.gameMode);
	}

	/** Down the menu to the entry, then fire. */
	void pick(int entry) throws Exception {
		for (int n = 0; n < 10 && GameScreen.selectedIndex2 != entry; n++) {
			press(R.id.buttonDown);
		}
		assertEquals(entry, GameScreen.selectedIndex2);
		press(R.id.buttonD);
	}

	/** From the main menu: a new game, the name "Aa", its loading screen, fire: play (mode 15). */
	void newGameToPlay() throws Exception {
		pick(0);
		reach(7);
		nameToPlay();
		dismissHint();
	}

	/** In play: the pause menu (right soft key), its main menu entry, yes: the main menu. */
	void pauseToMainMenu() throws Exception {
		press(R.id.buttonRightSoftKey);
		reach(12);
		pick(3);
		reach(25);
		pick(0);
		reach(6);
	}

	/** The animation that a screen slot (GameScreen.screens) plays. */
	static int sequence(int slot) {
		try {
			Object player = ((Object[]) GameScreen.class.getField("screens").get(null))[slot];
			Field sequence = player.getClass().getDeclaredField("sequence");
			sequence.setAccessible(true);
			return sequence.getInt(player);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Chapter 1's cue shows its hint (op 155), which waits in play (screen state 0) for fire once its
	 * box plays animation 14.
	 */
	void dismissHint() throws Exception {
		for (long end = System.currentTimeMillis() + 15000; GameScreen.screenState == 0 && System.currentTimeMillis() < end; ) {
			if (sequence(0) == 14) {
				press(R.id.buttonD);
				for (int wait = 0; wait < 20 && GameScreen.screenState == 0; wait++) {
					Thread.sleep(100);
					host.run(10);
				}
			}
			Thread.sleep(50);
			host.run(10);
		}
	}

	/** From the new game's character choice: its text, the name "Aa", its loading screen, fire: play. */
	void nameToPlay() throws Exception {
		for (int button : new int[] {R.id.buttonD, R.id.buttonD, R.id.buttonUp, R.id.buttonUp, R.id.buttonRight,
				R.id.buttonUp, R.id.buttonRight}) {
			press(button);
		}
		// the name is taken once its prompt is shown whole
		until(() -> GameScreen.animTimer == GameScreen.lastFocusIndex);
		press(R.id.buttonLeftSoftKey);
		reach(4);
		loadedToPlay();
	}

	/** The loading screen until its steps are done, then fire: play (mode 15). */
	void loadedToPlay() throws Exception {
		load(() -> GameScreen.loadComplete);
		press(R.id.buttonD);
		reach(15);
	}

	/**
	 * The records of a pause menu save of a new game (src/test/resources/MCGhighschoolhookups),
	 * the HUHS record's bytes at the offsets set to the values that follow them.
	 */
	static void installSave(int... bytes) throws Exception {
		for (String name : new String[] {"HUHS", "HUHSOD"}) {
			byte[] record = Files.readAllBytes(Paths.get(HighSchoolGame.class.getResource("/MCGhighschoolhookups/" + name).toURI()));
			for (int i = 0; name.equals("HUHS") && i < bytes.length; i += 2) {
				record[bytes[i]] = (byte) bytes[i + 1];
			}
			RecordStore.openRecordStore(RuntimeEnvironment.getApplication(), name, true).addRecord(record, 0, record.length);
		}
	}

	/** A game saved in the chapter of the first level (chapterId 11), as below. */
	void continueChapter(int chapter) throws Exception {
		continueChapter(11, chapter);
	}

	/**
	 * A game saved in the level (the record's byte 8) and its chapter (13) while the chapter's
	 * script is still to run (14, busy2), continued from the main menu (no sound) up to play,
	 * where the chapter's cue runs.
	 */
	void continueChapter(int chapterId, int chapter) throws Exception {
		installSave(8, chapterId, 13, chapter, 14, 1);
		continueToPlay();
	}

	/** The game saved (installSave), continued from the main menu (no sound) up to play. */
	void continueToPlay() throws Exception {
		startToMainMenu(false);
		press(R.id.buttonD);
		reach(4);
		loadedToPlay();
	}

	/**
	 * A game saved in chapter 1 before its script ran, the board not won, at the place of the
	 * script's walk (120, 200), with hints off, continued up to play: the script goes on to its
	 * dialogue at once.
	 */
	void continueToDialogue() throws Exception {
		installSave(8, 11, 13, 1, 14, 1, 174, 0, 237, 120, 241, 200, 7, 1);
		continueToPlay();
	}

	/** An actor's world coordinate (fixed point, 8 fraction bits) in whole pixels. */
	static int pixels(Object actor, String name) throws Exception {
		Field field = actor.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(actor) >> 8;
	}

	/** The level's dialogue with its best answer, up to the board that the script starts next. */
	void dialogueToBoard() throws Exception {
		reachState(7);
		fire();
		fire();
		answer(0);
		fire();
		fire();
		reachState(25);
	}

	/**
	 * The queens board: six pages of rules, taken once its opening wait is over (stage 1), ready,
	 * go, its one queen, its result, fire: play; the board's clock wound on past ready and go, and
	 * past the time its result ignores keys.
	 */
	void solveBoard() throws Exception {
		reachStage(1);
		for (int page = 0; page < 6; page++) {
			press(R.id.buttonD);
		}
		GameScreen.stageTimer = 3000;
		reachStage(2);
		press(R.id.buttonD);
		screen("board-solved");
		reachStage(5);
		GameScreen.stageTimer = 1000;
		press(R.id.buttonD);
		reachState(0);
	}

	private void reachStage(int stage) throws Exception {
		until(() -> GameScreen.stageState == stage);
		assertEquals(stage, GameScreen.stageState);
	}

	/** Play on page 3, the splash, the language prompt, the sound prompt (yes), the title, the main menu. */
	void startToMainMenu() throws Exception {
		startToMainMenu(true);
	}

	/** The same, with the answer to the sound prompt. */
	void startToMainMenu(boolean sound) throws Exception {
		host.launch();
		carousel = host.runUntil(SelectGameActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		carousel.splashPager.setCurrentItem(carousel.pagerCenterPosition + 1, false);
		host.run(1000);
		carousel.findViewById(R.id.buttonPlay).performClick();
		game = host.runUntil(GLoftHUHS.class);
		reach(2);
		screen("splash");
		// the splash's clock wound on to its end, then its loading
		GameScreen.animState = 4000;
		// the language prompt comes on the first start only
		load(() -> GameScreen.gameMode == 10 || GameScreen.gameMode == 25);
		if (GameScreen.gameMode == 10) {
			reach(10);
			screen("language");
			press(R.id.buttonD);
		}
		reach(25);
		screen("sound");
		// up to yes, then fire; no is the default
		if (sound) {
			press(R.id.buttonUp);
		}
		press(R.id.buttonD);
		reach(3);
		screen("title");
		press(R.id.buttonD);
		reach(6);
	}
}
