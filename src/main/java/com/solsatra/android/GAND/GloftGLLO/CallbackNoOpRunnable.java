package com.solsatra.android.GAND.GloftGLLO;

/**
 * Holds the callback for the cancel listeners; run does nothing.
 */
final class CallbackNoOpRunnable implements Runnable
{
    final DialogCallback callback;

    CallbackNoOpRunnable(final AppStartup appStartup, final DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
    }
}
