package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

/**
 * The deferred pass's painting: what stands still on the map goes into the deferred area.
 */
final class GameState {
   /**
    * Paints the sprite's frame at x, y in map coordinates into the deferred area.
    */
   static void drawFrame(SpriteSheet sprite, int frame, int x, int y, int flags) {
      sprite.paintFrame(GameCanvas.graphics, frame, x - Level.deferredLeft, y - Level.deferredTop, flags);
   }
}
