/*
 * Holds four mutable public static settings: two switches, and paddings of 5 and 25.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

final class Drawable2 {
   public static boolean visible = true;
   public static int paddingX = 5;
   public static int paddingY = 25;
   public static boolean clip = true;
}
