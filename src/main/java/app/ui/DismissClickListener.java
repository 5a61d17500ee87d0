/*
 * Calls the helper's quit-dialog dismissal hook first, then dismisses the quit dialog without
 * checking whether it is showing.
 */
package app.ui;

import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

final class DismissClickListener implements View.OnClickListener
{

	@Override
	public final void onClick(final View v)
	{
		AppHelper.onQuitDialogDismiss();
		ClassicControlManager.quitDialog.dismiss();
	}

}
