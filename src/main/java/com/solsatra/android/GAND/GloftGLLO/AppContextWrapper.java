/*
 * Wraps a Context without overriding anything, so every call reaches the base context.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Context;
import android.content.ContextWrapper;

public final class AppContextWrapper extends ContextWrapper {
    public AppContextWrapper(Context base) {
        super(base);
    }
}
