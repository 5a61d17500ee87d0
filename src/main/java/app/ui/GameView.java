package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.FocusHelper;

/**
 * Hands drawing, key, touch and focus events to its scene, and returns whatever the scene returns.
 */
public final class GameView extends View {
    private GameScene scene;
    private static final PaintFlagsDrawFilter SMOOTH = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    public GameView(Context context, GameScene gameScene) {
        super(context);
        this.scene = gameScene;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Start's settings (KeyEventReceiver): the scene draws at their scale, the smaller one on
        // both axes when the aspect ratio is kept, with images filtered only under smooth scaling.
        float scaleX = KeyEventReceiver.scaleX, scaleY = KeyEventReceiver.scaleY;
        if (KeyEventReceiver.keepAspectRatio) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        canvas.scale(scaleX, scaleY);
        canvas.setDrawFilter(KeyEventReceiver.smoothScaling ? SMOOTH : null);
        this.scene.onDraw(canvas);
    }

    public final boolean onKeyEvent(KeyEvent keyEvent) {
        return this.scene.onKeyEvent(keyEvent);
    }

    /**
     * The device's left and right soft keys reach the scene as Start's soft-key codes.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT ? KeyEventReceiver.primarySoftKey
                : keyEvent.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT ? KeyEventReceiver.secondarySoftKey : 0;
        if (keyCode != 0) {
            return this.scene.onKeyEvent(new KeyEvent(keyEvent.getAction(), keyCode));
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return this.scene.onTouchEvent(motionEvent);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // The scene sees the focus flag as adjusted by FocusHelper, not the raw value.
        hasFocus = FocusHelper.adjustFocus(hasFocus);
        this.scene.onWindowFocusChanged(hasFocus);
    }
}
