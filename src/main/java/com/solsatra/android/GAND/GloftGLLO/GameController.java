package com.solsatra.android.GAND.GloftGLLO;

/**
 * Type of Start's gameController field, which nothing sets or reads.
 */
public final class GameController {
}
