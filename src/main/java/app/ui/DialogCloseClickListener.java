/*
 * Dismisses the shared quit dialog and plays the confirm sound only while the dialog is showing;
 * otherwise a click does nothing.
 */
package app.ui;

import android.view.View;

import com.solsatra.android.GAND.GloftGLLO.SelectGameActivity;

final class DialogCloseClickListener implements View.OnClickListener
{

	@Override
	public final void onClick(final View v) {
		if (ClassicControlManager.quitDialog.isShowing()) {
		  ClassicControlManager.quitDialog.dismiss();
		  SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		}
	}

}
