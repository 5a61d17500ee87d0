package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import app.ui.Graphics;
import app.ui.Image;

import java.io.IOException;
import java.io.InputStream;

/**
 * A sprite sheet: a PNG of square frames side by side, as tall as a frame. Animation n is the one
 * frame n (modulo the frame count). A frame is drawn with its bottom centre at the point given.
 * A sheet with a name.txt beside it has its frame size on the first line, then a line an
 * animation with its frames' numbers; its PNG's rows are its palettes.
 */
final class Effect {
   private final Image image;
   private final int size;
   /**
    * The frames of each animation, or null for one frame an animation.
    */
   private final int[][] anims;
   private int palette;

   private Effect(Image image, int size, int[][] anims) {
      this.image = image;
      this.size = size;
      this.anims = anims;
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
            Image image = Image.createImage(png, 0, png.length);
            String[] lines = readLines("MCGvampire/" + name + ".txt");
            if (lines == null) {
               return new Effect(image, image.getHeight(), null);
            }
            int[][] anims = new int[lines.length - 1][];
            for (int a = 0; a < anims.length; a++) {
               String[] frames = lines[a + 1].trim().split("\\s+");
               anims[a] = new int[frames.length];
               for (int f = 0; f < frames.length; f++) {
                  anims[a][f] = Integer.parseInt(frames[f]);
               }
            }
            return new Effect(image, Integer.parseInt(lines[0].trim()), anims);
         } finally {
            in.close();
         }
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * The lines of an asset, or null when the game has none.
    */
   private static String[] readLines(String path) throws IOException {
      InputStream in;
      try {
         in = Game.context.getAssets().open(path);
      } catch (IOException e) {
         return null;
      }
      java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
      java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
      for (String line; (line = reader.readLine()) != null; ) {
         if (line.trim().length() > 0) {
            lines.add(line);
         }
      }
      reader.close();
      return lines.toArray(new String[lines.size()]);
   }

   /**
    * flags is the transform (0 none, 2 mirrored).
    */
   final void paintFrame(Graphics g, int frame, int x, int y, int flags) {
      int index = frame % (this.image.getWidth() / this.size);
      int row = Math.floorMod(this.palette, this.image.getHeight() / this.size);
      g.drawRegion(this.image, index * this.size, row * this.size, this.size, this.size, flags, x, y, 1 | 32);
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
      if (this.anims == null) {
         return anim % this.animationCount();
      }
      int[] frames = this.anims[anim % this.anims.length];
      return frames[index % frames.length];
   }

   final int animationCount() {
      return this.anims == null ? this.image.getWidth() / this.size : this.anims.length;
   }

   final int getFrameCount(int anim) {
      return this.anims == null ? 1 : this.anims[anim % this.anims.length].length;
   }

   /**
    * The row of the sheet its frames are drawn from, modulo the rows it has.
    */
   final void setPalette(int palette) {
      this.palette = palette;
   }

   /**
    * The placeholder sheets have one way of drawing.
    */
   final void setDrawMode(int mode) {
   }

   final int getHeight() {
      return this.size;
   }
}
