/*
 * Base for a game screen. Each scene owns a GameView that forwards drawing, keys, touches and
 * focus back into the hooks here, while size queries and redraw requests go out to that view.
 */
package app.ui;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.wrapper.AppHelper;

import java.util.ArrayList;

public abstract class GameScene {
    public ArrayList items;
    private GameView view;

    public GameScene() {
        this.items = new ArrayList();
        this.view = new GameView(AppHelper.getContext(), this);
    }

    public void onSizeChanged(int width, int height) {
    }

    public int getHeight() {
        // This is zero until the view has been laid out.
        return this.view.getHeight();
    }

    public int getWidth() {
        return this.view.getWidth();
    }

    public void onPointerMoved(int x, int y) {
    }

    protected void onDraw(Canvas canvas) {
    }

    public boolean onKeyEvent(KeyEvent event) {
    	// By default every key is reported as unhandled, and subclasses override this to consume
    	// keys.
    	return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
    	return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public final void postInvalidate() {
        this.view.postInvalidate();
    }

    public final GameView getView() {
        return this.view;
    }

    public void onKeyStateChanged(int keyCode, boolean isDownEvent) {
    }
}
