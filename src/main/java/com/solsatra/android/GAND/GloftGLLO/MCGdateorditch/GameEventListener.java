package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

/**
 * The type GameActor implements. Nothing calls a member through it.
 */
interface GameEventListener {
}
