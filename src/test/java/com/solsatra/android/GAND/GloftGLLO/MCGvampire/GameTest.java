/*
 * Drives the vampire game's level 0 one frame at a time under Robolectric. Keys are pressed
 * through MathUtil.setKey, and actors are looked up with Actor.findEntity. Before each test the
 * static state is reset to a 240x320 screen, a seeded Random and a fixed 40 ms frame, and one
 * Game.frame then runs with Game.player null to build the level afresh. Tests move the player, set
 * static fields on Actor and Game, and assert on pixels, tiles, stats slots and AI states. State
 * is static, so tests that change a mode, level or counter restore it in a finally block.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

/**
 * The game's jobs on the level MCGvampire/level0: keys go in as the pad's game keys, a frame at a
 * time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    @Before
    public void start() throws InterruptedException {
        // a loop left running by a host ends with its frame
        MathUtil.release();
        // The sleep gives such a loop time to finish its frame before the fields below are
        // overwritten.
        Thread.sleep(100);
        MathUtil.paused = false;
        Game.context = RuntimeEnvironment.getApplication();
        MathUtil.screenWidth = 240;
        MathUtil.screenHeight = 320;
        // A fixed seed makes random outcomes, such as the damage checked below, the same on every
        // run.
        MathUtil.random = new Random(1);
        // A fixed frame time lets time-based waits be counted in frames: 300 ms is 7.5 frames at
        // 40 ms.
        MathUtil.frameTime = 40;
        Game.screen = Image.createImage(240, 320);
        Game.player = null;
        Game.dialogOpen = false;
        Actor.facingDirection = 2304;
        Game.frame();
    }

    @After
    public void leave() {
        // a host started later builds its level afresh
        Game.player = null;
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Game.frame();
        }
    }

    private static void hold(int key, int n) {
        MathUtil.setKey(key, true);
        frames(n);
        MathUtil.setKey(key, false);
        // The extra frame after the key goes up lets the game see the release before the next step
        // begins.
        Game.frame();
    }

    private static int x(Actor actor) {
        // Positions are kept in fixed point, and fromFixed turns them into whole pixels for the
        // assertions.
        return MathUtil.fromFixed(actor.posX);
    }

    private static int y(Actor actor) {
        return MathUtil.fromFixed(actor.posY);
    }

    @Test
    public void playerWalksRunsAndWallsStopIt() {
        hold(10, 8);
        // With the player starting at x 96, this is how far key 10 moved it left in 8 frames.
        int walked = 96 - x(Game.player);
        int from = x(Game.player);
        // with a kind 55 zone in the level, running waits 300 ms
        hold(16, 16);
        int ran = from - x(Game.player);
        assertTrue(walked > 0 && ran > walked);
        // the left wall is column 0: the player stops in column 1
        hold(10, 80);
        // toTile turns a pixel x into a column, and the player ends next to the wall rather than
        // inside it.
        assertEquals(1, Game.toTile(x(Game.player)));
    }

    @Test
    public void fireBesideTheKeeperRunsItsScript() {
        Game.player.posX = MathUtil.toFixed(140);
        // Facing is set in the same way as in the other keeper tests, with the player placed at x
        // 140 beside the keeper.
        Actor.facingDirection = 8776;
        hold(11, 1);
        // Three fire presses show text 1, then text 2, and then close the dialog, with three idle
        // frames between presses.
        assertTrue(Game.dialogOpen);
        assertEquals(Game.getText(1), Game.getText(Game.dialogue.getLastValue()));
        frames(3);
        hold(11, 1);
        assertEquals(Game.getText(2), Game.getText(Game.dialogue.getLastValue()));
        frames(3);
        hold(11, 1);
        assertFalse(Game.dialogOpen);
    }

    @Test
    public void theKeepersScriptBranchesOnItsVariable() {
        Game.player.posX = MathUtil.toFixed(140);
        Actor.facingDirection = 8776;
        // the first talk sets the variable on the way through line 2
        for (int press = 0; press < 4; press++) {
            hold(11, 1);
            frames(3);
        }
        hold(11, 1);
        assertEquals(Game.getText(3), Game.getText(Game.dialogue.getLastValue()));
        assertEquals(1, Game.dialogue.values[0]);
    }

    @Test
    public void theFirstAnswerFadesIntoLevel37AndTheFadeEnds() {
        // the keeper's second talk: its last line asks, with two answers
        Game.dialogue.values[0] = 1;
        Game.startEvent(1);
        for (int press = 0; press < 2; press++) {
            frames(3);
            hold(11, 1);
        }
        // After two more presses the dialog shows text 20, the line that offers the two answers.
        assertEquals(Game.getText(20), Game.dialogLine());
        try {
            hold(11, 1);
            // Picking the first answer moves to level 37, closes the dialog and starts a fade,
            // which has ended by 24 frames later. The finally block puts level 0 back for later
            // tests.
            assertEquals(37, Game.currentLevel);
            assertFalse(Game.dialogOpen);
            assertTrue(Game.fadeType != 0);
            frames(24);
            assertEquals(0, Game.fadeType);
        } finally {
            Game.currentLevel = 0;
        }
    }

    @Test
    public void enemyPatrolsAndTakesBlows() {
        Actor enemy = Actor.findEntity(20);
        int start = x(enemy);
        frames(30);
        assertTrue(x(enemy) != start);
        // The player is placed 30 px left of the enemy on the same row, within reach of the strike
        // that follows.
        Game.player.posX = enemy.posX - MathUtil.toFixed(30);
        Game.player.posY = enemy.posY;
        // fire lists the enemy as target 0, which the key 2 strikes
        hold(5, 1);
        hold(8, 1);
        frames(20);
        // Health in stats[21] starts at 30, as the game mode test shows, so a value below 30
        // proves that the strike landed.
        assertTrue(enemy.stats[21] < 30);
    }

    @Test
    public void blowsTakeHealthUntilOneKills() {
        Actor enemy = Actor.findEntity(20);
        MathUtil.random = new Random(1);
        // With Random(1), a 10-point blow takes stats[21] from 30 to 20 and sets stats[5] to 7. A
        // 100-point blow then brings health to 0, sets stats[5] to 8 and reports the kill.
        assertFalse(enemy.takeDamage(10));
        assertEquals(20, enemy.stats[21]);
        assertEquals(7, enemy.stats[5]);
        assertTrue(enemy.takeDamage(100));
        assertEquals(0, enemy.stats[21]);
        assertEquals(8, enemy.stats[5]);
    }

    @Test
    public void gameModeTwoTakesNoHealthAndTheEnemyCounters() {
        Actor enemy = Actor.findEntity(20);
        Game.gameMode = 2;
        try {
            assertFalse(enemy.takeDamage(10));
        } finally {
            Game.gameMode = 0;
        }
        // In game mode 2 the blow leaves health at 30 and sets Actor.aiState to 18.
        assertEquals(30, enemy.stats[21]);
        assertEquals(18, Actor.aiState);
    }

    @Test
    public void aStruckEnemyHuntsThePlayerAndStrikesHim() {
        Actor enemy = Actor.findEntity(20);
        MathUtil.random = new Random(1);
        enemy.takeDamage(10);
        Game.player.posX = enemy.posX + MathUtil.toFixed(80);
        Game.player.posY = enemy.posY - MathUtil.toFixed(20);
        int from = x(enemy);
        // Waits up to 100 frames for aiState 7. By then the enemy must have moved more than 20 px
        // toward the player, who is placed 80 px to its right.
        for (int i = 0; i < 100 && Actor.aiState != 7; i++) {
            Game.frame();
        }
        assertEquals(7, Actor.aiState);
        assertTrue(x(enemy) > from + 20);
    }

    @Test
    public void anEnemysBlowKnocksThePlayerAlongItsFacingUnlessActionPointsRemain() {
        Actor enemy = Actor.findEntity(20);
        Game.player.posX = enemy.posX + MathUtil.toFixed(20);
        Game.player.posY = enemy.posY;
        int from = x(Game.player);
        enemy.stats[8] = 2;
        // While actionPoints stays above zero, the enemy's blow leaves the player where he is and
        // aiState at 0. The finally block resets the points to 0 so that the second blow can land.
        Actor.actionPoints = 1000;
        try {
            enemy.setAction(6);
            frames(10);
        } finally {
            Actor.actionPoints = 0;
        }
        assertEquals(from, x(Game.player));
        assertEquals(0, Actor.aiState);
        enemy.setAction(6);
        frames(20);
        assertEquals(7, Actor.aiState);
        // With no points left, the blow sets aiState to 7 and pushes the player about 30 px right,
        // within 6 px, on the enemy's row.
        assertEquals(from + 30, x(Game.player), 6);
        assertEquals(y(enemy), y(Game.player));
    }

    @Test
    public void wallsAreSolidAndActorsBlockTheirTile() {
        assertTrue(Game.isSolid(0, 5));
        // A column outside the map, -1, counts as solid just as wall column 0 does.
        assertTrue(Game.isSolid(-1, 5));
        assertFalse(Game.isSolid(1, 5));
        Actor keeper = Actor.findEntity(10);
        int tx = Game.toTile(x(keeper));
        int ty = Game.toTile(y(keeper));
        assertTrue(Game.isBlocked(tx, ty));
        assertFalse(Game.isSolid(tx, ty));
        Game.markOccupancy(keeper, 1);
        // The keeper's tile is blocked without being solid, and markOccupancy with 1 clears that
        // block, so occupancy is tracked apart from solidity.
        assertFalse(Game.isBlocked(tx, ty));
    }

    @Test
    public void doorOpensAsThePlayerComesNear() {
        Actor door = Actor.findEntity(50);
        Game.player.posX = MathUtil.toFixed(184);
        Game.player.posY = MathUtil.toFixed(240);
        // Walking with key 14 for 10 frames from 184, 240 brings the player near enough for the
        // door's stats[5] to become 1.
        hold(14, 10);
        assertEquals(1, door.stats[5]);
    }

    @Test
    public void fireBesideTheLastSwitchOfAChainFlipsItAndTheChainEndsThere() {
        // the chain runs from switch 120 to 121; flipped off, 121 leads nowhere
        Actor last = Actor.findEntity(121);
        Game.player.posX = last.posX;
        Game.player.posY = last.posY + MathUtil.toFixed(20);
        // a switch takes the key only once its opening animation has run out
        frames(5);
        hold(11, 1);
        frames(10);
        // Flipping the last switch sets its stats[0] to 0 and its stats[6] to 1.
        assertEquals(0, last.stats[0]);
        assertEquals(1, last.stats[6]);
    }

    @Test
    public void cameraFollowsThePlayer() {
        // Holding key 12 for 40 frames moves the player far enough for the camera to leave x 0.
        hold(12, 40);
        assertTrue(Sprite.cameraX() > 0);
    }

    @Test
    public void enteringAZoneRunsItsEventWhichMovesTheMeters() {
        Game.player.posX = MathUtil.toFixed(48);
        Game.player.posY = MathUtil.toFixed(352);
        frames(2);
        assertFalse(Game.dialogOpen);
        MathUtil.setKey(2, true);
        // Key 2 is held for up to 40 frames until the zone's event opens its dialog on text 11.
        for (int i = 0; i < 40 && !Game.dialogOpen; i++) {
            Game.frame();
        }
        MathUtil.setKey(2, false);
        assertTrue(Game.dialogOpen);
        assertEquals(Game.getText(11), Game.getText(Game.dialogue.getLastValue()));
        // its event moves the meters' targets, which the meters then follow
        assertEquals(30, Actor.gaugeTarget);
        assertEquals(30, Actor.stageIndex);
        frames(10);
        // Ten frames later both meters lie strictly between 0 and their target of 30, so they move
        // toward it over time rather than jumping.
        assertTrue(Actor.gauge2 > 0 && Actor.gauge2 < 30);
        assertTrue(Actor.currentSpeed > 0 && Actor.currentSpeed < 30);
    }

    @Test
    public void theShooterWalksItsRouteRoundTheWall() {
        Actor shooter = Actor.findEntity(70);
        // Each frame of up to 300 checks that the shooter never stands on a solid tile, and the
        // loop ends once the shooter is above y 256.
        for (int i = 0; i < 300 && y(shooter) >= 256; i++) {
            Game.frame();
            assertFalse(Game.isSolid(Game.toTile(x(shooter)), Game.toTile(y(shooter))));
        }
        assertTrue(y(shooter) < 256);
    }

    @Test
    public void theShootersShotKnocksThePlayerBackAndItsGraceTimeHoldsTheNextBlow() {
        Actor shooter = Actor.findEntity(70);
        // within its range it stops, and aims at the player beside its shots' start
        Game.player.posX = shooter.posX + MathUtil.toFixed(60);
        Game.player.posY = shooter.posY;
        // The first wait runs until the shooter's stats[5] reaches 7. The player is then moved 12
        // px right and 15 px up, beside where its shots start.
        for (int i = 0; i < 40 && shooter.stats[5] != 7; i++) {
            Game.frame();
        }
        Game.player.posX = shooter.posX + MathUtil.toFixed(12);
        Game.player.posY = shooter.posY - MathUtil.toFixed(15);
        for (int i = 0; i < 200 && Actor.aiState != 7; i++) {
            Game.frame();
        }
        assertEquals(7, Actor.aiState);
        // Right after the hit, actionPoints is above zero. Once aiState leaves 7, the enemy's blow
        // below must leave the player's x unchanged.
        assertTrue(Actor.actionPoints > 0);
        for (int i = 0; i < 20 && Actor.aiState == 7; i++) {
            Game.frame();
        }
        Actor enemy = Actor.findEntity(20);
        enemy.posX = Game.player.posX - MathUtil.toFixed(20);
        enemy.posY = Game.player.posY;
        enemy.stats[8] = 2;
        int from = x(Game.player);
        enemy.setAction(6);
        frames(5);
        assertEquals(from, x(Game.player));
    }

    @Test
    public void theStairsTakeThePlayerAcrossAndLeaveHimFree() {
        Game.player.posX = MathUtil.toFixed(312);
        Game.player.posY = MathUtil.toFixed(90);
        MathUtil.setKey(1, true);
        // Key 1 is held until moveMode leaves 0. At that point the player stands on a trigger tile
        // with aiState 8, and 15 frames later moveMode is 0 again with the player above row 3.
        for (int i = 0; i < 20 && Actor.moveMode == 0; i++) {
            Game.frame();
        }
        assertTrue(Game.isTriggerTile(Game.toTile(x(Game.player)), Game.toTile(y(Game.player))));
        assertEquals(8, Actor.aiState);
        frames(15);
        MathUtil.setKey(1, false);
        assertEquals(0, Actor.moveMode);
        assertTrue(Game.toTile(y(Game.player)) < 3);
    }
}
