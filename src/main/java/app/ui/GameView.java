package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.FocusHelper;

/**
 * Hands drawing, key, touch and focus events to its scene, and returns whatever the scene returns.
 */
public final class GameView extends View {
    private GameScene scene;

    public GameView(Context context, GameScene gameScene) {
        super(context);
        this.scene = gameScene;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        this.scene.onDraw(canvas);
    }

    public final boolean onKeyEvent(KeyEvent keyEvent) {
        return this.scene.onKeyEvent(keyEvent);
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
