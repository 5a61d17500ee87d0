/*
 * Drives the MCGdateorditch game's static GameScreen and GameActor on the shipped room, with no
 * activity in most tests. Before each test the room is reloaded with a 240 by 320 screen, a seeded
 * Random and 50 ms frames. A frame is update then paint, and a press is key down, one frame, key
 * up. Positions are read in 24.8 fixed point, so a pixel value is shifted by 8. One test runs the
 * GloftDoD2 activity to see its pause, resume and destroy stop and start the game's loop; another
 * builds a pack in memory to check dialogue expressions.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import app.ui.GameScene;
import app.ui.Pack;
import com.solsatra.android.wrapper.GameConfig;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's jobs on the shipped room (MCGdateorditch assets): a player at 240, 300, a character
 * walking between 300, 200 and 380, 200, a flower at 160, 250, a slanted wall at 100..180,
 * 320..400.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {

    /**
     * Every test starts from a freshly loaded room; Random(1) makes the load's random picks, such
     * as the candidate chosen among ids 30 to 34, the same on each run.
     */
    @Before
    public void loadRoom() {
        GameScreen.context = RuntimeEnvironment.getApplication();
        GameScreen.screenWidth = 240;
        GameScreen.screenHeight = 320;
        GameScreen.random = new Random(1);
        GameScreen.loadLevel();
        GameScreen.frameDelta = 50;
    }

    /**
     * Paint runs with each update, so each frame also draws into the bitmap that saveScreen
     * writes.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameScreen.update();
            GameScreen.paint();
        }
    }

    /** A key of the pad pressed for one frame. */
    private static void press(int code) {
        // The key is seen held for exactly one update, which is enough for fire (53) or for moving
        // the choice (56).
        GameScreen.keyEvent(code, true);
        frames(1);
        GameScreen.keyEvent(code, false);
    }

    /**
     * Pixels become 24.8 fixed point: 110 becomes 28160.
     */
    private static void placePlayer(int x, int y) {
        GameScreen.bossObject.fixedX = x << 8;
        GameScreen.bossObject.fixedY = y << 8;
    }

    /** A picture of the screen under target/screens, to look at. */
    private static void saveScreen(String name) throws Exception {
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/" + name);
        GameScreen.screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Waits up to 5 s for the player to have walked right of x. */
    private static void awaitPlayerRightOf(int x) throws Exception {
        // 100 polls of 50 ms give the 5 s; the null check covers a player not yet loaded by the
        // game's thread. Callers pass x in fixed point, such as 240 << 8.
        for (int i = 0; i < 100 && (GameScreen.bossObject == null || GameScreen.bossObject.fixedX <= x); i++) {
            Thread.sleep(50);
        }
        assertTrue(GameScreen.bossObject.fixedX > x);
    }

    @Test
    public void theHostStartsPausesAndResumesTheGameAndItsDestroyEndsTheLoop() throws Exception {
        GameConfig.initScreen(null, 480, 800);
        ActivityController<GloftDoD2> game = Robolectric.buildActivity(GloftDoD2.class).setup();
        // Idling the main looper lets the activity's posted start work run before GameScreen.host
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        GameScene scene = (GameScene) GameScreen.host;
        // The pad's '6' through the game's view walks the player right.
        scene.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 54));
        // The key stays down until the end, so the player walks whenever the loop runs.
        awaitPlayerRightOf(240 << 8);
        game.pause();
        // The first 100 ms give the loop time to stop before x is sampled; the 300 ms after are
        // the window in which a running loop would move the player.
        Thread.sleep(100);
        int x = GameScreen.bossObject.fixedX;
        Thread.sleep(300);
        assertEquals(x, GameScreen.bossObject.fixedX);
        game.resume();
        // Passing the paused x again shows that resume restarted the loop.
        awaitPlayerRightOf(x);
        game.pause().stop().destroy();
        Thread.sleep(100);
        x = GameScreen.bossObject.fixedX;
        Thread.sleep(300);
        // The key is released only after the second window, so it was held all through it and any
        // running loop would have moved the player.
        scene.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
        assertEquals(x, GameScreen.bossObject.fixedX);
    }

    @Test
    public void playerWalksWithThePadAndSlidesAlongTheSlantedWall() {
        // Key 52 walks left: 5 frames of 1152 units are 5760, taking 61440 (240 px) to 55680
        // (217.5 px).
        GameScreen.keyEvent(52, true);
        frames(5);
        GameScreen.keyEvent(52, false);
        // 4.5 units a frame of 50 ms.
        assertEquals((240 << 8) - 5 * 1152, GameScreen.bossObject.fixedX);
        // Up from below the wall's lower left face: the player slides left along it and past it.
        placePlayer(110, 420);
        // Key 50 walks up, and every one of the 30 frames is checked against the wall.
        GameScreen.keyEvent(50, true);
        for (int i = 0; i < 30; i++) {
            frames(1);
            assertNotInWall();
        }
        GameScreen.keyEvent(50, false);
        assertTrue(GameScreen.bossObject.fixedX >> 8 < 110);
        assertTrue(GameScreen.bossObject.fixedY >> 8 < 380);
    }

    /**
     * The wall's inside is a square turned 45 degrees, between the lines x + y = 480 and 520 and y
     * − x = 220 and 280 within its box; (125, 375) has x + y 500 and y − x 250, so it is inside,
     * while the start (110, 420) is outside because y is not below 400.
     */
    private static void assertNotInWall() {
        int x = GameScreen.bossObject.fixedX >> 8;
        int y = GameScreen.bossObject.fixedY >> 8;
        assertFalse(x + "," + y, x > 100 && x < 180 && y > 320 && y < 400 && y > 480 - x && y < 520 - x
                && y > x + 220 && y < x + 280);
    }

    @Test
    public void characterWalksItsPathAndWaitsAtItsEnds() {
        GameActor npc = GameActor.findById(20);
        // After 10 frames (500 ms) the character is still at its start x 300; 50 more frames take
        // it past 360, and 60 more bring it back below 320.
        frames(10);
        assertEquals(2, npc.params[9]);
        assertEquals(300, npc.fixedX >> 8);
        frames(50);
        assertTrue(npc.fixedX >> 8 > 360);
        frames(60);
        assertTrue(npc.fixedX >> 8 < 320);
    }

    /** Next to the character, the fire key talks to it. */
    private static void talk() {
        talk(GameActor.findById(20));
    }

    /**
     * The player is put 12 pixels left of the character at the same y, close enough for fire to
     * start the talk.
     */
    private static void talk(GameActor npc) {
        placePlayer((npc.fixedX >> 8) - 12, npc.fixedY >> 8);
        press(53);
    }

    @Test
    public void talkingShowsTheLinesAndTheChoiceChangesWhatFollows() throws Exception {
        talk();
        // currentState is 1 while a dialogue shows and returns to 0 once its last line is passed.
        assertEquals(1, GameScreen.currentState);
        assertEquals("Hi! Nice evening for a walk.", GameScreen.currentText);
        press(53);
        assertEquals("Do you want to walk with me?", GameScreen.currentText);
        assertEquals("Sure, let's go.", GameScreen.line(GameScreen.optionIds[0]));
        assertEquals("Not tonight.", GameScreen.line(GameScreen.optionIds[1]));
        saveScreen("dod-dialogue.png");
        // Key 56 moves the choice to the second answer, "Not tonight.", and fire confirms it.
        press(56);
        press(53);
        assertEquals("Oh... I'll go over there then.", GameScreen.currentText);
        // That answer lowers the date meter: its falling arrow turns it down, its cue shows.
        assertEquals(21, GameScreen.pauseTarget);
        frames(20);
        assertEquals(80, GameActor.rotation);
        press(53);
        assertEquals("Bye then.", GameScreen.currentText);
        press(53);
        assertEquals(0, GameScreen.currentState);

        // Without 56 the first answer, "Sure, let's go.", stays chosen.
        talk();
        press(53);
        press(53);
        assertEquals("Great! Hold on tight...", GameScreen.currentText);
        press(53);
        assertEquals("See you at the fountain!", GameScreen.currentText);
        // A script started while the dialogue shows follows where it ends.
        GameScreen.runScriptOp(116, 101, -1, -1, -1);
        // Passing the last line shows the started script's text, the same line the flower's pickup
        // shows.
        press(53);
        assertEquals("A flower! You pick it up.", GameScreen.currentText);
        press(53);
        assertEquals(0, GameScreen.currentState);
    }

    @Test
    public void aPickedCandidateTalksWithItsAlternateScript() {
        // One of the five candidates (a fifth) is picked as the room is loaded.
        GameActor picked = null;
        GameActor other = null;
        // At most one of ids 30 to 34 may have params[18] 1; other ends up as the last one without
        // it.
        for (int id = 30; id < 35; id++) {
            GameActor npc = GameActor.findById(id);
            assertFalse(picked != null && npc.params[18] == 1);
            picked = npc.params[18] == 1 ? npc : picked;
            other = npc.params[18] == 1 ? other : npc;
        }
        talk(picked);
        assertEquals("Psst... I saw you looking. Call me sometime?", GameScreen.currentText);
        // One fire passes the alternate line before the other candidate is talked to.
        press(53);
        talk(other);
        assertEquals("Hello! Lovely day, isn't it?", GameScreen.currentText);
    }

    @Test
    public void theFlowerIsPickedUpAndRunsItsScript() throws Exception {
        frames(25);
        saveScreen("dod-room.png");
        // 170, 260 is 10 pixels right of and below the flower at 160, 250, near enough for fire to
        // pick it.
        placePlayer(170, 260);
        press(53);
        assertEquals(1, GameActor.collectedItems[0]);
        assertTrue(GameScreen.itemCollected);
        // The picked flower is gone from the room, so finding id 22 gives null.
        assertNull(GameActor.findById(22));
        assertEquals("A flower! You pick it up.", GameScreen.currentText);
    }

    @Test
    public void cameraFollowsThePlayerOrTheScriptsChoiceAndShakes() {
        frames(40);
        // The offset is the player's x minus 120, half the 240 pixel screen width, which keeps the
        // player centred; it is checked again after walking right.
        assertEquals((GameScreen.bossObject.fixedX >> 8) - 120, Widget.cameraOffsets[0][13]);
        GameScreen.keyEvent(54, true);
        frames(20);
        GameScreen.keyEvent(54, false);
        frames(20);
        assertEquals((GameScreen.bossObject.fixedX >> 8) - 120, Widget.cameraOffsets[0][13]);
        // "Not tonight" turns the camera to the character, "Bye then" back to the player.
        talk();
        press(53);
        press(56);
        press(53);
        assertSame(GameActor.findById(20), GameScreen.camera.target);
        press(53);
        assertSame(GameScreen.bossObject, GameScreen.camera.target);
        press(53);
        // "Sure" shakes it for 20 frames.
        talk();
        press(53);
        press(53);
        // The press ran one of the 20 shake frames, leaving 19; 19 more frames bring the timer to
        // 0, and at least one of them must move the view.
        assertEquals(19, GameScreen.shakeTimer);
        boolean shook = false;
        for (int i = 0; i < 19; i++) {
            frames(1);
            shook |= GameScreen.shakeX != 0 || GameScreen.shakeY != 0;
        }
        assertTrue(shook);
        assertEquals(0, GameScreen.shakeTimer);
    }

    @Test
    public void wallsStopAStraightPushAndHoldTheCorner() {
        // The top wall ends at y 40; pushing straight up gives no sideways drift.
        placePlayer(200, 60);
        GameScreen.keyEvent(50, true);
        frames(20);
        GameScreen.keyEvent(50, false);
        // x stays exactly 200, so the wall gave no sideways push.
        assertEquals(200, GameScreen.bossObject.fixedX >> 8);
        assertTrue(GameScreen.bossObject.fixedY >> 8 >= 40);
        // Up and left into the corner of the top and left walls: the player stays there.
        placePlayer(40, 60);
        // Key 49 walks up and left; 20 frames reach the corner, and 5 more must not move the
        // player at all.
        GameScreen.keyEvent(49, true);
        frames(20);
        int x = GameScreen.bossObject.fixedX;
        int y = GameScreen.bossObject.fixedY;
        frames(5);
        GameScreen.keyEvent(49, false);
        assertEquals(x, GameScreen.bossObject.fixedX);
        assertEquals(y, GameScreen.bossObject.fixedY);
        assertTrue(x >> 8 >= 24 && y >> 8 >= 40);
    }

    @Test
    public void dialogueExpressionsComputeCompareAndStayQuiet() throws Exception {
        int[][] codes = {
            {0x30000000, 0x10000003, 0x10000004, 0x40000009, 0x4000000E}, // var0 = 3 + 4
            {0x30000000, 0x10000005, 0x40000011},                         // var0 > 5
            {0x9FFFFFFF, 0x10000001, 0x40000009, 0x10000000, 0x40000013}, // -1 + 1 == 0
        };
        // Each expression is written as its length in a short and its codes as ints, after a
        // one-byte count; reverseBytes turns DataOutputStream's big-endian writes into
        // little-endian bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(codes.length);
        for (int[] expression : codes) {
            out.writeShort(Short.reverseBytes((short) expression.length));
            for (int code : expression) {
                out.writeInt(Integer.reverseBytes(code));
            }
        }
        byte[] entry = bytes.toByteArray();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(packed);
        // A little-endian header of 1, 0 and the entry's length goes before the entry.
        head.writeShort(Short.reverseBytes((short) 1));
        head.writeInt(0);
        head.writeInt(Integer.reverseBytes(entry.length));
        head.write(entry);
        // This Pack replaces GameScreen.data, so loadExpressions reads only these three
        // expressions from section 0.
        GameScreen.data = new Pack(new ByteArrayInputStream(packed.toByteArray()));
        GameScreen.openSection(0);
        DiaScript script = new DiaCommandScript();
        DiaExpression[] all = DiaExpression.loadExpressions(script);

        // evaluateQuiet leaves var0 at 0 while evaluateExecuting stores 3 + 4 = 7; var0 > 5 is
        // then true for 7 and false once var0 is 5.
        DiaExpression.evaluateQuiet(new DiaExpression[] {all[0]});
        assertEquals(0, script.values[0]);
        DiaExpression.evaluateExecuting(new DiaExpression[] {all[0]});
        assertEquals(7, script.values[0]);
        assertTrue(DiaExpression.evaluateExecuting(new DiaExpression[] {all[1]}));
        script.values[0] = 5;
        assertFalse(DiaExpression.evaluateExecuting(new DiaExpression[] {all[1]}));
        assertTrue(DiaExpression.evaluateExecuting(new DiaExpression[] {all[2]}));
    }
}
