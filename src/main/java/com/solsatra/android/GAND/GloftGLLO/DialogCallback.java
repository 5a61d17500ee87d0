package com.solsatra.android.GAND.GloftGLLO;

/**
 * Callback for dialog results; the listeners here call only onCancel.
 */
public interface DialogCallback
{
    void onCancel();
    
    void onFinished();
}
