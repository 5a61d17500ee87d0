package com.solsatra.android.GAND.GloftGLLO;

/**
 * Dismisses owner.startup.dialog and clears it. A second run fails on null and the exception is
 * swallowed.
 */
final class OwnerDismissRunnable implements Runnable
{
    private MenuOverlay owner;
    
    OwnerDismissRunnable(MenuOverlay owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        try
        {
            this.owner.startup.helper.dismiss();
            this.owner.startup.helper = null;
        }
        catch (Exception ex)
        {}
    }
}
