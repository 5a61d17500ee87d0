package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import app.ui.Graphics;
import app.ui.Image;

import java.io.IOException;
import java.io.InputStream;

/**
 * A sprite sheet: a PNG of square frames side by side, as tall as a frame. Animation n is the one
 * frame n (modulo the frame count). A frame is drawn with its bottom centre at the point given.
 */
final class Effect {
   private final Image image;
   private final int size;

   private Effect(Image image) {
      this.image = image;
      this.size = image.getHeight();
   }

   /**
    * The sheet MCGvampire/name.png, or null when the game has none.
    */
   static Effect load(String name) {
      try {
         InputStream in = Game.context.getAssets().open("MCGvampire/" + name + ".png");
         try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
               bytes.write(buffer, 0, n);
            }
            byte[] png = bytes.toByteArray();
            return new Effect(Image.createImage(png, 0, png.length));
         } finally {
            in.close();
         }
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * flags is the transform (0 none, 2 mirrored).
    */
   final void paintFrame(Graphics g, int frame, int x, int y, int flags) {
      int index = frame % this.animationCount();
      g.drawRegion(this.image, index * this.size, 0, this.size, this.size, flags, x, y, 1 | 32);
   }

   /**
    * Left, top, right, bottom of the frame drawn at x, y.
    */
   final void getFrameRect(int[] rect, int frame, int x, int y) {
      rect[0] = x - this.size / 2;
      rect[1] = y - this.size;
      rect[2] = rect[0] + this.size;
      rect[3] = y;
   }

   final void getAnimRect(int[] rect, int anim, int frame, int x, int y) {
      this.getFrameRect(rect, this.getAnimFrame(anim, frame), x, y);
   }

   final int getAnimFrame(int anim, int index) {
      return anim % this.animationCount();
   }

   final int animationCount() {
      return this.image.getWidth() / this.size;
   }

   /**
    * The placeholder sheets have one palette and one way of drawing.
    */
   final void setPalette(int palette) {
   }

   final void setDrawMode(int mode) {
   }

   final int getHeight() {
      return this.size;
   }
}
