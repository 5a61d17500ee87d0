/*
 * Waits for the first layout pass, then lays out the controls and sets the button images once view
 * sizes are known.
 */
package app.ui;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private FrameLayout layout;
	
	LayoutReadyListener(FrameLayout layout)
	{
		this.layout = layout;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout()
	{
		// Removing the listener first keeps later layout passes from repeating the setup.
		layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
		ClassicControlManager.instance.layoutControls();
		ClassicControlManager.setupButtonImages();
	}
	
}
