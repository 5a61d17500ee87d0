package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;

/**
 * Handles cancel by back or outside touch with the same callback as the cancel button.
 */
final class OwnerCancelListener implements DialogInterface.OnCancelListener
{
    private menuArg owner;
    
    OwnerCancelListener(menuArg owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface)
    {
        this.owner.overlay.callback.onCancel();
    }
}
