package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

public final class SpriteSheet {
}
