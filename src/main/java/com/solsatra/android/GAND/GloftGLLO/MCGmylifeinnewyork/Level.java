package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

import android.graphics.Point;
import java.util.Arrays;

/**
 * The map that GameObject draws: its actors, the map cells' places, the camera, and the two
 * drawing passes. The deferred pass paints what stands still into the area deferredLeft..Bottom
 * of the map; the direct pass paints what is in view (viewLeft..Bottom) on the screen, camera
 * first, and, unless a full repaint is due, only inside the dirty rectangles. Rectangles are
 * {left, top, right, bottom} in map coordinates.
 */
final class Level {
   static Actor[] actors;
   static boolean deferredDraw;
   static int currentLayer;
   /** Group bits (mask 14) that show now. */
   static int activeGroups;
   /** Where the map's cell 0, 0 lies in map coordinates. */
   static Point map = new Point();
   static int deferredLeft;
   static int deferredTop;
   static int deferredRight;
   static int deferredBottom;
   static int viewLeft;
   static int viewTop;
   static int viewRight;
   static int viewBottom;
   static boolean fullRepaint;
   static boolean dirtyRectsEnabled;
   static int[][] dirtyRects = new int[8][];
   static int dirtyRectCount;
   static int cameraX;
   static int cameraY;
   /** An actor whose place marks one of the objects of kind 129 (Actor.updateHighlight). */
   static Actor highlightTarget;
   private static final int[] clip = new int[4];

   /**
    * The cells are diamonds 32 pixels wide and 16 high: a step along x goes right and down, a
    * step along y left and down.
    */
   static int cellToX(int cellX, int cellY) {
      return (cellX - cellY) * 16;
   }

   static int cellToY(int cellX, int cellY) {
      return (cellX + cellY) * 8;
   }

   /**
    * The part of rect inside dirty rectangle index, or null when they do not overlap. The result
    * is scratch that the next call overwrites.
    */
   static int[] clipToDirtyRect(int[] rect, int index) {
      int[] dirty = dirtyRects[index];
      clip[0] = Math.max(rect[0], dirty[0]);
      clip[1] = Math.max(rect[1], dirty[1]);
      clip[2] = Math.min(rect[2], dirty[2]);
      clip[3] = Math.min(rect[3], dirty[3]);
      return clip[0] < clip[2] && clip[1] < clip[3] ? clip : null;
   }

   /**
    * Lets the direct pass draw on the whole screen again.
    */
   static void resetClip() {
      GameCanvas.setClip(GameCanvas.graphics, 0, 0, FixedMath.screenWidth, FixedMath.screenHeight);
   }

   /**
    * The actor's bounds become a dirty rectangle: the direct pass repaints what lies there.
    */
   static void invalidate(Actor area) {
      if(dirtyRectCount == dirtyRects.length) {
         dirtyRects = Arrays.copyOf(dirtyRects, dirtyRectCount * 2);
      }

      dirtyRects[dirtyRectCount++] = area.bounds.clone();
   }
}
