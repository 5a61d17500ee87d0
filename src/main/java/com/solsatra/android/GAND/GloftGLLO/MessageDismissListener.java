/*
 * When the dialog is dismissed, notifies the ActivityMessage and then removes its pendingRunnable
 * from its handler, so that callback cannot run after the dialog is gone.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;

final class MessageDismissListener implements DialogInterface.OnDismissListener {
    private ActivityMessage message;
    
    MessageDismissListener(ActivityMessage message) {
        this.message = message;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.message.onMessageDismissed();
        message.handler.removeCallbacks(this.message.pendingRunnable);
    }
}
