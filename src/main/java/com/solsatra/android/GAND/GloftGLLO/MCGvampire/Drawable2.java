package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * Actor implements it; it declares nothing.
 */
interface Drawable2 {
}
