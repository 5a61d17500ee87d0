package com.solsatra.android.GAND.GloftGLLO;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that AppStartup shows while it works.
 */
final class LoadingDialog extends Dialog {

	LoadingDialog(Context context) {
		super(context);
	}
}
