package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

import app.ui.Graphics;

/**
 * A thing on the map, drawn by the GameObject of its cell. type 21 is a sprite whose bounds are
 * relative to its cell, 22 a grid of tiles and 23 a sprite drawn again over its overlays (the
 * actors in front of it), both with bounds in map coordinates. params hold the type's animation,
 * palette and grid values (see GameObject.process).
 */
final class Actor {
   static final int[] tempRect = new int[4];
   int type;
   int[] bounds = new int[4];
   int layer;
   boolean hidden;
   int groupFlags;
   int[] params = new int[16];
   short cellX;
   short cellY;
   int x;
   int y;
   int offsetY;
   SpriteSheet sprite;
   /** The actor this one is linked with; the actors in linkedIds are drawn with it. */
   Actor linkedGroup;
   short[] linkedIds;
   boolean hasOverlays;
   Actor[] overlays = new Actor[3];
   /** Added to the base animation of a type 23 actor. */
   int state;

   boolean isVisible() {
      return !this.hidden;
   }

   void hide() {
      this.hidden = true;
   }

   int animOffset() {
      return this.state;
   }

   /**
    * Before the direct pass: the actor has overlays to be drawn over while one of them shows.
    */
   void prepare() {
      this.hasOverlays = false;

      for(int i = 0; i < 3; ++i) {
         if(this.overlays[i] != null && this.overlays[i].isVisible()) {
            this.hasOverlays = true;
         }
      }
   }

   /**
    * The deferred pass paints a type 23 actor whole, when it shows, at x, y + offsetY.
    */
   void prepareDeferred() {
      if(this.layer == Level.currentLayer && !this.hidden && ((this.groupFlags & 14) == 0 || (this.groupFlags & Level.activeGroups) != 0)) {
         int anim = this.params[7] + this.animOffset();
         this.sprite.setPalette(this.params[11]);
         GameState.drawFrame(this.sprite, this.sprite.getAnimFrame(anim, 0), this.x + this.sprite.getAnimFrameX(anim, 0), this.y + this.offsetY + this.sprite.getAnimFrameY(anim, 0), this.sprite.getAnimFlags(anim));
      }
   }

   /**
    * An object of kind 129 that holds the highlight target's place is outlined on the screen.
    */
   static void updateHighlight(Actor actor) {
      Actor target = Level.highlightTarget;
      int[] area = actor.bounds;
      if(target.x >= area[0] && target.x < area[2] && target.y >= area[1] && target.y < area[3]) {
         Graphics g = GameCanvas.graphics;
         g.setColor(0xFFFF00);
         g.drawRoundRect(area[0] - Level.cameraX, area[1] - Level.cameraY, area[2] - area[0] - 1, area[3] - area[1] - 1, 0, 0);
      }
   }
}
