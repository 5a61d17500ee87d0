/*
 * Shows a game scene in a BuildInfo activity on a 360x640 dp xhdpi display and checks what
 * ClassicControlManager does with it. It covers the scene's scaled size and place, the keys each
 * on-screen button sends, the layout after a turn to landscape, the back button's quit dialog and
 * vibration. Each test starts from a reset manager, with a game screen size set through GameConfig
 * and the scene attached to the game frame.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.game.activity.BuildInfo;
import com.solsatra.android.GAND.GloftGLLO.R;
import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.GameConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClassicControlManagerTest {
    /**
     * An opaque colour the scene fills itself with, so drawn pixels can be traced back to the
     * game.
     */
    static final int GAME = 0xFF20C040;

    /** A game scene that writes down the keys it is sent: "+code" down, "-code" up. */
    static class KeyScene extends GameScene {
        final List<String> keys = new ArrayList<String>();

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(GAME);
        }

        @Override
        public boolean onKeyEvent(KeyEvent event) {
            keys.add((event.getAction() == KeyEvent.ACTION_DOWN ? "+" : "-") + event.getKeyCode());
            return true;
        }
    }

    private ActivityController<BuildInfo> controller;
    private BuildInfo host;
    private KeyScene scene;

    @Before
    public void showTheGame() {
        // Called first, so each test starts from the manager's reset state.
        ClassicControlManager.reset();
        // The carousel has set the game screen sizes before any game starts.
        GameConfig.initScreen(null, 480, 800);
        controller = Robolectric.buildActivity(BuildInfo.class).setup();
        host = controller.get();
        scene = new KeyScene();
        ClassicControlManager.obtain(host).setGameView(scene);
        // Runs what is queued on the main looper before the tests look at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int id, float x, float y) {
        View view = host.findViewById(id);
        // Both events carry time 0 and the same point, relative to the touched view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theGameShowsScaledAndEachKindOfButtonSendsItsKeyToTheScene() {
        assertEquals(scene.getView(), ((ViewGroup) host.findViewById(R.id.frameClassicGameScreen)).getChildAt(0));
        // 240x320 at this display's scale, 1.8
        assertEquals(432, scene.getWidth());
        assertEquals(576, scene.getHeight());

        touch(R.id.buttonLeft, 1, 1);
        touch(R.id.buttonD, 1, 1);
        touch(R.id.buttonC, 1, 1);
        touch(R.id.buttonLeftSoftKey, 1, 1);
        touch(R.id.buttonStar, 1, 1);
        touch(R.id.buttonHashtag, 1, 1);
        // The up-right corner: the pad's listener finds the key from the touch's place on the pad.
        int[] upRight = ClassicControlManager.defaultButtonSizes[3];
        // The touch point is upRight[0] + 1 across and upRight[2] + 1 down, just inside that
        // corner of the pad.
        touch(R.id.button3, upRight[0] + 1, upRight[2] + 1);
        // Each button yields a down and then an up. The pad touch sends a down for 51 and then ups
        // for 49 to 57, all but 53.
        assertEquals(Arrays.asList("+52", "-52", "+53", "-53", "+48", "-48", "+-6", "--6", "+42", "-42", "+35", "-35",
                "+51", "-49", "-50", "-51", "-52", "-54", "-55", "-56", "-57"), scene.keys);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTurnToLandscapeLaysThePadOutAgain() {
        // Before the turn the activity follows the sensor, so it may rotate.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // The landscape configuration is handed to the running activity directly, without
        // recreating it.
        host.onConfigurationChanged(host.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        // 240x320 at the landscape scale, 2.25, centred on the 1280 px display; '*' on the right
        assertEquals(540, scene.getWidth());
        assertEquals(720, scene.getHeight());
        View screen = host.findViewById(R.id.frameClassicGameScreen);
        // (1280 - 540) / 2 = 370, so the frame sits in the middle of the display.
        assertEquals(370, screen.getX(), 0);
        // The whole window drawn: the pad's background and mask leave the game's screen to show.
        View window = host.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        scene.getView().getLocationInWindow(at);
        // 270 and 360 are half of 540 and 720, so this samples the scene's centre.
        assertEquals(GAME, drawn.getPixel(at[0] + 270, at[1] + 360));
        // Past the 640 px middle of the 1280 px width.
        assertTrue(host.findViewById(R.id.buttonStar).getX() > 640);
        touch(R.id.buttonStar, 1, 1);
        assertEquals(Arrays.asList("+42", "-42"), scene.keys);
    }

    @Test
    public void backAsksToQuitAndYesLeavesTheGame() {
        host.findViewById(R.id.buttonBack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog, and the game keeps running.
        dialog.findViewById(R.id.ibtn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(host.isFinishing());

        host.findViewById(R.id.buttonBack).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ibtn_yes).performClick();
        assertFalse(dialog.isShowing());
        // Yes closes the dialog and finishes the activity.
        assertTrue(host.isFinishing());
        controller.pause().stop().destroy();
        // Once the activity is destroyed, the manager holds no game view.
        assertNull(ClassicControlManager.getGameView());
    }

    @Test
    public void vibratesOnlyWhenVibrationIsOn() {
        Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
        // The same call does nothing while AppHelper.vibrationEnabled is false, and vibrates once
        // it is true.
        AppHelper.vibrationEnabled = false;
        ClassicControlManager.vibrate(30);
        assertFalse(shadowOf(vibrator).isVibrating());
        AppHelper.vibrationEnabled = true;
        ClassicControlManager.vibrate(30);
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
