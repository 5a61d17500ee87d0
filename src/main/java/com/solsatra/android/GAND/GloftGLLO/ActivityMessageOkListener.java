package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;

/**
 * OK handler that forwards any button press to ActivityMessage.onConfirm.
 */
final class ActivityMessageOkListener implements DialogInterface.OnClickListener
{
    private ActivityMessage activityMessage;
    
    ActivityMessageOkListener(ActivityMessage activityMessage)
    {
        this.activityMessage = activityMessage;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int n)
    {
        this.activityMessage.onConfirm();
    }
}
