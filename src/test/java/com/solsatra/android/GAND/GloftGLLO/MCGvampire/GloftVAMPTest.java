/*
 * Runs the GloftVAMP activity under Robolectric and judges whether its game loop runs by counting
 * Game.frameCount across a 400 ms wait. After setup, frames advance. After pause, and again after
 * destroy, the count stays still, and stop, restart and resume make it advance again.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsatra.android.wrapper.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's lifecycle drives the game's loop on its own thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GloftVAMPTest {
    /** Waits for the loop to run a few frames. */
    private static int frames() throws InterruptedException {
        int from = Game.frameCount;
        Thread.sleep(400);
        // Idling the main looper runs anything the loop posted there, and the return value is the
        // number of frames counted during the wait.
        shadowOf(Looper.getMainLooper()).idle();
        return Game.frameCount - from;
    }

    @Test
    public void pauseHoldsTheLoopResumeRunsItAndQuittingEndsIt() throws Exception {
        GameConfig.initScreen(null, 480, 800);
        ActivityController<GloftVAMP> host = Robolectric.buildActivity(GloftVAMP.class).setup();
        assertTrue(frames() > 0);
        host.pause();
        // The first frames() after a pause is not checked, which leaves time for a frame already
        // under way to finish before zero is expected.
        frames();
        assertEquals(0, frames());
        host.stop().restart().resume();
        assertTrue(frames() > 0);
        host.pause().stop().destroy();
        frames();
        assertEquals(0, frames());
    }
}
