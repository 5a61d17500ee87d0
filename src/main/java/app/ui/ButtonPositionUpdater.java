/*
 * Records where one on-screen button lands after layout into ClassicControlManager's shared
 * tables. As a global layout listener, it reads the button's x and y into buttonSizes at its
 * index. It then derives the button's edges into defaultButtonSizes from those and the width and
 * height already held in slots 2 and 3 of that row.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

final class ButtonPositionUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
    private int index;
    private ImageButton button;

    ButtonPositionUpdater(ImageButton button, int index) {
        this.button = button;
        this.index = index;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void onGlobalLayout() {
        // From API 16 it unregisters itself so the capture runs once; on older releases it runs
        // again on every layout pass.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        int[] tmpPosition = new int[2];
        // Portrait uses window coordinates and landscape uses screen coordinates; the model named
        // here always uses screen coordinates.
        if (!Build.MODEL.contains("LYA-L29")) {
            if (ClassicControlManager.instance.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.button.getLocationInWindow(tmpPosition);
            } else {
                this.button.getLocationOnScreen(tmpPosition);
            }
        } else {
            this.button.getLocationOnScreen(tmpPosition);
        }

        ClassicControlManager.buttonSizes[this.index][0] = tmpPosition[0];
        ClassicControlManager.buttonSizes[this.index][1] = tmpPosition[1];
        // Store the button's left, right, top and bottom edges
        ClassicControlManager.defaultButtonSizes[this.index][0] = ClassicControlManager.buttonSizes[this.index][0];
        // With x at 100 and a width of 80 in slot 2, the right edge stored here is 180.
        ClassicControlManager.defaultButtonSizes[this.index][1] = ClassicControlManager.buttonSizes[this.index][0] + ClassicControlManager.buttonSizes[this.index][2];
        ClassicControlManager.defaultButtonSizes[this.index][2] = ClassicControlManager.buttonSizes[this.index][1];
        ClassicControlManager.defaultButtonSizes[this.index][3] = ClassicControlManager.buttonSizes[this.index][1] + ClassicControlManager.buttonSizes[this.index][3];
    }
}
