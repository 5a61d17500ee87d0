package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

import app.ui.Graphics;

import java.io.IOException;

/**
 * An animation playing on a sheet at a screen point; and, as statics, the level's tile map (layers
 * 0 and 1 drawn, layer 2 read for heights), its scroll, and the sounds.
 */
final class Sprite {
   /**
    * Milliseconds a frame shows.
    */
   static final int FRAME_TIME = 150;
   static int mapWidth;
   static int mapHeight;
   /**
    * Tile ids row by row per layer; 255 is no tile. null for a layer the level lacks.
    */
   static byte[][] layers = new byte[3][];
   static Effect tileSet;
   private static int[] scrollX = new int[3];
   private static int[] scrollY = new int[3];
   private static java.util.HashMap<Integer, a.a.c.Player> sounds = new java.util.HashMap<Integer, a.a.c.Player>();

   Effect data;
   int currentAnim;
   int currentFrame;
   private int x;
   private int y;
   /**
    * -1 repeats the animation, otherwise it plays once.
    */
   private int loop;
   private int elapsed;

   Sprite(Effect data, int x, int y) {
      this.data = data;
      this.x = x;
      this.y = y;
   }

   final void setAnimation(int anim, int loop) {
      this.currentAnim = anim;
      this.currentFrame = 0;
      this.loop = loop;
      this.elapsed = 0;
   }

   final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   final void update(int ms) {
      this.elapsed += ms;
      while (this.elapsed >= FRAME_TIME && (this.loop == -1 || this.currentFrame < this.getFrameCount() - 1)) {
         this.elapsed -= FRAME_TIME;
         this.currentFrame = (this.currentFrame + 1) % this.getFrameCount();
      }
   }

   final void draw() {
      if (this.data != null) {
         this.data.paintFrame(MathUtil.graphics, this.data.getAnimFrame(this.currentAnim, this.currentFrame), this.x, this.y, 0);
      }
   }

   /**
    * A single play has shown its last frame for a frame's time.
    */
   final boolean isAnimDone() {
      return this.loop != -1 && this.currentFrame == this.getFrameCount() - 1 && this.elapsed >= FRAME_TIME;
   }

   final void setFrame(int frame) {
      this.currentFrame = frame;
      this.elapsed = 0;
   }

   /**
    * Frames of the current animation, as its sheet gives them.
    */
   final int getFrameCount() {
      return this.data == null ? 1 : this.data.getFrameCount(this.currentAnim);
   }

   final void setSpriteSet(Effect data) {
      this.data = data;
   }

   final void release() {
      this.data = null;
   }

   /**
    * The layers are drawn where their markers stand in the draw lists, so the markers' points need
    * no record.
    */
   static void addPoint(int layer, int x, int y) {
   }

   static int cameraX() {
      return scrollX[0];
   }

   static int cameraY() {
      return scrollY[0];
   }

   static void updateLayer(int layer, int x, int y) {
      scrollX[layer] = x;
      scrollY[layer] = y;
   }

   /**
    * Layers are drawn straight from the map, so there is nothing held back to flush.
    */
   static void flushLayer(int layer) {
   }

   static void drawLayer(Graphics g, int layer) {
      if (layers[layer] == null || tileSet == null) {
         return;
      }
      int size = tileSet.getHeight();
      for (int ty = Math.max(0, scrollY[layer] / size); ty < mapHeight && ty * size < scrollY[layer] + MathUtil.screenHeight; ty++) {
         for (int tx = Math.max(0, scrollX[layer] / size); tx < mapWidth && tx * size < scrollX[layer] + MathUtil.screenWidth; tx++) {
            int tile = tileAt(layer, tx, ty);
            if (tile != 255) {
               tileSet.paintFrame(g, tile, tx * size + size / 2 - scrollX[layer], (ty + 1) * size - scrollY[layer], 0);
            }
         }
      }
   }

   /**
    * The tile id, or 255 outside the map or on a layer the level lacks.
    */
   static int tileAt(int layer, int tx, int ty) {
      if (layers[layer] == null || tx < 0 || ty < 0 || tx >= mapWidth || ty >= mapHeight) {
         return 255;
      }
      return layers[layer][ty * mapWidth + tx] & 0xFF;
   }

   static int getMapTileWidth() {
      return mapWidth;
   }

   static int getMapTileHeight() {
      return mapHeight;
   }

   static int getMapPixelWidth() {
      return mapWidth << 4;
   }

   static int getMapPixelHeight() {
      return mapHeight << 4;
   }

   /**
    * Paints a frame at a point of the map.
    */
   static void paintFrame(Effect data, int frame, int x, int y) {
      data.paintFrame(MathUtil.graphics, frame, x - cameraX(), y - cameraY(), 0);
   }

   /**
    * Plays sound id from MCGvampire/id.ogg; false when the game has no such sound.
    */
   static boolean setSound(int id) {
      stopSound(id);
      try {
         a.a.c.Player player = a.a.c.Manager.createPlayer(Game.context.getAssets().open("MCGvampire/" + id + ".ogg"));
         if (player == null) {
            return false;
         }
         sounds.put(id, player);
         player.start();
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   static void stopSound(int id) {
      a.a.c.Player player = sounds.remove(id);
      if (player != null) {
         player.close();
      }
   }
}
