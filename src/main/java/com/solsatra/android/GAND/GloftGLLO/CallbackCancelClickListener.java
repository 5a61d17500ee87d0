package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;

/**
 * Forwards a cancel-button press to the held callback's onCancel.
 */
final class CallbackCancelClickListener implements DialogInterface.OnClickListener
{
    private CallbackNoOpRunnable owner;

    CallbackCancelClickListener(final CallbackNoOpRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, final int n) {
        this.owner.callback.onCancel();
    }
}
