package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;

/**
 * Cancel-button handler that calls owner.overlay.callback.onCancel, whichever button index
 * arrives.
 */
final class OwnerCancelClickListener implements DialogInterface.OnClickListener
{
    private menuArg owner;
    
    OwnerCancelClickListener(menuArg owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n)
    {
        this.owner.overlay.callback.onCancel();
    }
}
