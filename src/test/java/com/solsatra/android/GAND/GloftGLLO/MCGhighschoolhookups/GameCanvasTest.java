/*
 * Runs GameScreen under Robolectric with a BuildInfo activity as its host and checks two things:
 * the key path and the save record. Key events are handed to GameCanvas.pendingScene, but they
 * only take effect when startFrame runs. That call works out the held, pressed and released state
 * for the frame. The save test calls GameScreen's private applyOption and readSave by reflection
 * and checks the HUHS record that they write.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.game.activity.BuildInfo;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameCanvasTest {
    private ActivityController<BuildInfo> host;

    private GameScreen newGame() {
        // The controller is kept so that closeHost can pause, stop and destroy it after each test.
        // The key test relies on newGame leaving GameCanvas.pendingScene ready.
        this.host = Robolectric.buildActivity(BuildInfo.class).setup();
        return new GameScreen(this.host.get(), null);
    }

    @After
    public void closeHost() {
        this.host.pause().stop().destroy();
    }

    @Test
    public void padCodesReachTheGameKeys() {
        newGame();
        // All four events are queued before a single startFrame, so the press and release of 49
        // fall in the same frame.
        GameCanvas.pendingScene.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 50));
        GameCanvas.pendingScene.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, -6));
        GameCanvas.pendingScene.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 49));
        GameCanvas.pendingScene.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 49));
        GameCanvas.startFrame();
        // '2' is bound to up (8), the left soft key is 18, '1' is 7 and was let go in the frame.
        assertTrue(GameCanvas.isKeyHeld(8));
        assertTrue(GameCanvas.isKeyPressed(18));
        assertEquals(7, GameCanvas.releasedKey());
        // Releasing 50 in the next frame turns key 8 from held into released, and since no key is
        // still newly pressed, getPressedKey returns -1.
        GameCanvas.pendingScene.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
        GameCanvas.startFrame();
        assertFalse(GameCanvas.isKeyHeld(8));
        assertTrue(GameCanvas.wasReleased(8));
        assertEquals(-1, GameCanvas.getPressedKey());
    }

    @Test
    public void theSaveIsWrittenAndReadBack() throws Exception {
        newGame();
        Method write = GameScreen.class.getDeclaredMethod("applyOption");
        Method read = GameScreen.class.getDeclaredMethod("readSave");
        write.setAccessible(true);
        read.setAccessible(true);
        // A first start finds no record and writes the defaults.
        read.invoke(null);
        // The record written on a first start is 593 bytes long.
        assertEquals(593, GameCanvas.readRecord("HUHS").length);
        GameScreen.audioEnabled = true;
        write.invoke(null);
        GameScreen.audioEnabled = false;
        // cachedSave is cleared and audioEnabled set false before reading again, so the true seen
        // afterwards has to come from the save that applyOption wrote.
        GameScreen.cachedSave = null;
        read.invoke(null);
        assertTrue(GameScreen.audioEnabled);
    }
}
