package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

import app.ui.Graphics;

/**
 * The drawing target of the map: graphics is the screen's in the direct pass and the deferred
 * area's (its top left at Level.deferredLeft, deferredTop) in the deferred pass.
 */
final class GameCanvas {
   static Graphics graphics;

   /**
    * Whether rect {left, top, right, bottom} overlaps the area from left, top to right, bottom.
    */
   static boolean intersects(int[] rect, int left, int top, int right, int bottom) {
      return rect[0] < right && rect[2] > left && rect[1] < bottom && rect[3] > top;
   }

   static void setClip(Graphics g, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
   }
}
