package com.solsatra.android.GAND.GloftGLLO;

/**
 * Dismisses owner.dialog and clears it. A second run fails on null and the exception is swallowed.
 */
final class DialogDismissRunnable implements Runnable
{
    private AppStartup owner;
    
    DialogDismissRunnable(AppStartup owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        try
        {
            this.owner.helper.dismiss();
            this.owner.helper = null;
        }
        catch (Exception ex)
        {}
    }
}
