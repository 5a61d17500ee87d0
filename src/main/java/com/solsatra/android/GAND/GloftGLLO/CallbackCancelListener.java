package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;

/**
 * Forwards dialog cancellation to the held callback's onCancel.
 */
final class CallbackCancelListener implements DialogInterface.OnCancelListener
{
    private CallbackNoOpRunnable owner;

    CallbackCancelListener(final CallbackNoOpRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.owner.callback.onCancel();
    }
}
