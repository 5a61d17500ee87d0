package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

import app.ui.Graphics;
import app.ui.Image;
import java.util.Arrays;

/**
 * A sprite: modules (rectangles of its image; type 5 is a marker, not drawn), frames (modules
 * placed about an origin) and animations (frames placed about the actor). Each palette has its
 * own copy of the image. Flags: 1 mirrors x, 2 mirrors y, 4 turns 90 degrees clockwise, in that
 * order; a module's flags turn it inside its frame, a frame's the whole frame.
 */
final class SpriteSheet {
   /** The Java ME transform (Graphics.drawRegion) of each flags value. */
   private static final int[] TRANSFORMS = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
   /** Moves on the map, so the deferred pass leaves it to the direct pass. */
   boolean dynamic;
   Image[] images;
   int palette;
   byte[] moduleTypes;
   short[] moduleX;
   short[] moduleY;
   short[] moduleWidth;
   short[] moduleHeight;
   /** Per frame: module, flags, x, y of each of its modules. */
   short[][] frames;
   /** Per animation: frame, x, y, flags of each of its frames. */
   short[][] anims;

   void setPalette(int palette) {
      this.palette = palette;
   }

   int getAnimFrame(int anim, int index) {
      return this.anims[anim][index * 4];
   }

   int getAnimFrameX(int anim, int index) {
      return this.anims[anim][index * 4 + 1];
   }

   int getAnimFrameY(int anim, int index) {
      return this.anims[anim][index * 4 + 2];
   }

   int getAnimFrameFlags(int anim, int index, int flags) {
      return this.anims[anim][index * 4 + 3] ^ flags;
   }

   int getAnimFlags(int anim) {
      return this.getAnimFrameFlags(anim, 0, 0);
   }

   int getModuleCount(int frame) {
      return this.frames[frame].length / 4;
   }

   int getModuleId(int frame, int index) {
      return this.frames[frame][index * 4];
   }

   int getModuleType(int module) {
      return this.moduleTypes[module];
   }

   int getFrameModuleFlags(int frame, int index) {
      return this.frames[frame][index * 4 + 1];
   }

   int getFrameModuleWidth(int frame, int index) {
      return this.moduleWidth[this.getModuleId(frame, index)];
   }

   int getFrameModuleHeight(int frame, int index) {
      return this.moduleHeight[this.getModuleId(frame, index)];
   }

   int getFrameModuleX(int frame, int index) {
      return this.frames[frame][index * 4 + 2];
   }

   int getFrameModuleY(int frame, int index) {
      return this.frames[frame][index * 4 + 3];
   }

   /**
    * The transform that draws the module: its own flags, then the frame's.
    */
   int getFrameModuleTransform(int frame, int index, int frameFlags) {
      int[] module = matrix(this.getFrameModuleFlags(frame, index) & 7);
      int[] whole = matrix(frameFlags & 7);
      int[] both = new int[]{whole[0] * module[0] + whole[1] * module[2], whole[0] * module[1] + whole[1] * module[3], whole[2] * module[0] + whole[3] * module[2], whole[2] * module[1] + whole[3] * module[3]};
      int flags = 0;

      while(!Arrays.equals(matrix(flags), both)) {
         ++flags;
      }

      return TRANSFORMS[flags];
   }

   /**
    * The 2x2 matrix {xx, xy, yx, yy} that moves points as the flags do.
    */
   private static int[] matrix(int flags) {
      int mirrorX = (flags & 1) != 0 ? -1 : 1;
      int mirrorY = (flags & 2) != 0 ? -1 : 1;
      return (flags & 4) != 0 ? new int[]{0, -mirrorY, mirrorX, 0} : new int[]{mirrorX, 0, 0, mirrorY};
   }

   void paintModule(Graphics g, int module, int x, int y, int transform) {
      g.drawRegion(this.images[this.palette], this.moduleX[module], this.moduleY[module], this.moduleWidth[module], this.moduleHeight[module], transform, x, y, 0);
   }

   /**
    * Paints the frame's modules, its origin at x, y, placed as the flags turn the frame.
    */
   void paintFrame(Graphics g, int frame, int x, int y, int flags) {
      for(int index = 0; index < this.getModuleCount(frame); ++index) {
         int module = this.getModuleId(frame, index);
         if(this.moduleTypes[module] != 5) {
            boolean turned = (this.getFrameModuleFlags(frame, index) & 4) != 0;
            int width = turned ? this.moduleHeight[module] : this.moduleWidth[module];
            int height = turned ? this.moduleWidth[module] : this.moduleHeight[module];
            int left = (flags & 1) != 0 ? -this.getFrameModuleX(frame, index) - width : this.getFrameModuleX(frame, index);
            int top = (flags & 2) != 0 ? -this.getFrameModuleY(frame, index) - height : this.getFrameModuleY(frame, index);
            if((flags & 4) != 0) {
               int turnedLeft = -top - height;
               top = left;
               left = turnedLeft;
            }

            this.paintModule(g, module, x + left, y + top, this.getFrameModuleTransform(frame, index, flags));
         }
      }
   }

   void paintAnim(Graphics g, int anim, int index, int x, int y, int flags) {
      this.paintFrame(g, this.getAnimFrame(anim, index), x + this.getAnimFrameX(anim, index), y + this.getAnimFrameY(anim, index), this.getAnimFrameFlags(anim, index, flags));
   }
}
