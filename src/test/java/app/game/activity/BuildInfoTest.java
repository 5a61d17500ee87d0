/*
 * Drives a BuildInfo subclass through Android's lifecycle with Robolectric. It checks that the
 * game's hooks are called in order and that the loop handed to ClassicControlManager runs. It also
 * checks that AppHelper points back at the carousel activity afterwards.
 */
package app.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.ui.ClassicControlManager;
import com.solsatra.android.wrapper.AppHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BuildInfoTest {
    /** A game with hooks of its own, as GLoftHUHS has them; its start hook hands over its loop. */
    public static class HookedGame extends BuildInfo {
        /**
         * These are static, so the test can read them after the activity is gone.
         */
        static final List<String> calls = new ArrayList<String>();
        static final CountDownLatch looped = new CountDownLatch(1);

        @Override
        public void startGame() {
            calls.add("start");
            ClassicControlManager.setPendingRunnable(new Runnable() {
                @Override
                public void run() {
                    looped.countDown();
                }
            });
        }

        @Override
        public void resumeGame() {
            calls.add("resume");
        }

        @Override
        public void stopGame() {
            calls.add("stop");
        }
    }

    @Test
    public void androidsLifecycleReachesTheGameAndRunsTheLoopItHandsOver() throws Exception {
        Activity carousel = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the carousel as AppHelper's activity before the game starts, so the last
        // assertion can see it restored.
        AppHelper.init(carousel);

        ActivityController<HookedGame> game = Robolectric.buildActivity(HookedGame.class).setup();
        // While the game runs, AppHelper's context is the game activity.
        assertSame(game.get(), AppHelper.getContext());
        // The runnable given to setPendingRunnable must run within 5 seconds.
        assertTrue(HookedGame.looped.await(5, TimeUnit.SECONDS));
        game.pause().stop().destroy();

        // Each hook is called exactly once, in the order of the activity's lifecycle.
        assertEquals(Arrays.asList("start", "resume", "stop"), HookedGame.calls);
        assertSame(carousel, AppHelper.getActivity());
    }
}
