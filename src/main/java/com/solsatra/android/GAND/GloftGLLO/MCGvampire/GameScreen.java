package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import app.ui.GameScene;

/**
 * The game's view: shows the 240 x 320 screen image scaled to the view, and hands the pad's keys
 * to the game as its keys 1..17.
 */
final class GameScreen extends GameScene {
   private final Rect bounds = new Rect();

   @Override
   protected final void onDraw(Canvas canvas) {
      if (Game.screen != null) {
         this.bounds.set(0, 0, this.getWidth(), this.getHeight());
         synchronized (Game.screen) {
            canvas.drawBitmap(Game.screen.bitmap, null, this.bounds, null);
         }
      }
   }

   @Override
   public final boolean onKeyEvent(KeyEvent event) {
      int key = Game.gameKey(event.getKeyCode());
      if (key == 0) {
         return false;
      }
      MathUtil.setKey(key, event.getAction() == KeyEvent.ACTION_DOWN);
      return true;
   }
}
