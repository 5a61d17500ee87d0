package app.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The in-game quit dialog. ClassicControlManager.showQuitDialog sets its layout and buttons.
 */
final class QuitDialog extends Dialog
{
	QuitDialog(Context context)
	{
		super(context);
	}
}
