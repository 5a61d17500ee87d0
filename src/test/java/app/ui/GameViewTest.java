/*
 * Checks that a game scene's view draws with the scale set on the receiver and passes soft keys on
 * as the code set for the primary soft key. The scene records the canvas scale it is drawn with
 * and each key code it gets, in the order they arrive.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;
import com.solsatra.android.wrapper.AppHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest {
    @Test
    public void theViewDrawsAndSendsSoftKeysAsStartSetThem() {
        AppHelper.init(Robolectric.buildActivity(Activity.class).setup().get());
        // Scale is 2 wide and 3 high with the aspect ratio kept. The test expects both axes drawn
        // at 2, the smaller of the two.
        KeyEventReceiver.setScale(2f, 3f);
        KeyEventReceiver.setKeepAspectRatio(true);
        KeyEventReceiver.setPrimarySoftKey(-7);
        final List<Object> seen = new ArrayList<Object>();
        GameScene scene = new GameScene() {
            @Override
            protected void onDraw(Canvas canvas) {
                float[] values = new float[9];
                canvas.getMatrix().getValues(values);
                seen.add(values[Matrix.MSCALE_X]);
                seen.add(values[Matrix.MSCALE_Y]);
            }

            @Override
            public boolean onKeyEvent(KeyEvent event) {
                seen.add(event.getKeyCode());
                return true;
            }
        };
        scene.getView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The left soft key reaches the scene as -7, the code set as primary.
        scene.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
        assertEquals(Arrays.<Object>asList(2f, 2f, -7), seen);
    }
}
