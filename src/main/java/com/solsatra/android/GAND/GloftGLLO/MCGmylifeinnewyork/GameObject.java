/*
 * Draws the actors that one map cell refers to. reset gives the object its cell and marks every
 * actor slot empty; process then handles the actor in one slot, choosing by actor type. Type 21 is
 * one sprite placed at this cell, type 22 is a grid of repeated tiles, type 23 is a sprite with
 * linked actors and clipped overlays, and any other type draws nothing. When Level.deferredDraw is
 * set, each type takes a deferred branch that draws through GameState.drawFrame or only prepares
 * actors. Otherwise it paints through GameCanvas.graphics, clipping to Level's dirty rectangles
 * unless a full repaint is due.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGmylifeinnewyork;

final class GameObject implements IdTables {
   GameObject link;
   /**
    * The cell this object stands for, set only by reset. process uses it to place type 21 actors
    * and to pick out the home cell of types 22 and 23.
    */
   private short cellX;
   private short cellY;
   /**
    * Holds, per slot, an index into Level.actors. A negative entry marks an empty slot that
    * process skips.
    */
   short[] cinematicIds;

   /**
    * Call this before process unless cinematicIds is set some other way, since the array starts
    * null. It is made once with 14 slots and reused on later resets, so its length stays what it
    * first was.
    */
   public final void reset(short cellX, short cellY) {
      this.link = null;
      this.cellX = cellX;
      this.cellY = cellY;
      if(this.cinematicIds == null) {
         this.cinematicIds = new short[14];
      }

      // Counting down from the length, each slot from the last down to index 0 is set to -1, the
      // empty marker.
      int index = this.cinematicIds.length;

      while(true) {
         --index;
         if(index < 0) {
            return;
         }

         this.cinematicIds[index] = -1;
      }
   }

   /**
    * slot must lie within cinematicIds; an out-of-range slot throws
    * ArrayIndexOutOfBoundsException.
    */
   public final void process(int slot) {
      short actorId = this.cinematicIds[slot];
      if(actorId >= 0) {
         short cellX = this.cellX;
         short cellY = this.cellY;
         // A non-negative id must index Level.actors and name a non-null actor.
         Actor actor = Level.actors[actorId];
         switch(actor.type) {
         // Type 21 has no home-cell check, so the actor is drawn at the position of whichever
         // cell's slot holds it. Types 22 and 23 below draw only from their own cell.
         case 21:
            // single animated sprite
            int[] bounds = actor.bounds;
            // The deferred pass also skips sprites marked dynamic. It draws frame 0 of animation
            // params[6] with palette params[7], in map coordinates and without subtracting the
            // camera.
            if(Level.deferredDraw) {
               // An actor passes when it is on the current layer, is not hidden, and either has
               // none of group bits 2, 4 and 8 (mask 14) or shares any bit with
               // Level.activeGroups. For example, groupFlags 4 passes with activeGroups 6 but not
               // with activeGroups 2. The same test recurs in every branch below.
               if(actor.layer == Level.currentLayer && !actor.hidden && ((actor.groupFlags & 14) == 0 || (actor.groupFlags & Level.activeGroups) != 0) && !actor.sprite.dynamic) {
                  int x = Level.map.x + Level.cellToX(cellX, cellY);
                  int y = Level.map.y + Level.cellToY(cellX, cellY);
                  // bounds are relative to the cell position, so the deferred rectangle is shifted
                  // by -x and -y rather than shifting bounds. With x at 100 and a deferred area
                  // from 0 to 240, the test runs against -100 to 140.
                  if(GameCanvas.intersects(bounds, Level.deferredLeft - x, Level.deferredTop - y, Level.deferredRight - x, Level.deferredBottom - y)) {
                     int anim = actor.params[6];
                     int frame = actor.sprite.getAnimFrame(anim, 0);
                     actor.sprite.setPalette(actor.params[7]);
                     GameState.drawFrame(actor.sprite, frame, actor.sprite.getAnimFrameX(anim, 0) + x, actor.sprite.getAnimFrameY(anim, 0) + y, actor.sprite.getAnimFlags(anim));
                  }
               }
            } else if(actor.layer == Level.currentLayer && !actor.hidden && ((actor.groupFlags & 14) == 0 || (actor.groupFlags & Level.activeGroups) != 0)) {
               int x = Level.map.x + Level.cellToX(cellX, cellY);
               int y = Level.map.y + Level.cellToY(cellX, cellY);
               if(GameCanvas.intersects(bounds, Level.viewLeft - x, Level.viewTop - y, Level.viewRight - x, Level.viewBottom - y)) {
                  // Without dirty-rectangle tracking, on a full repaint, or for a dynamic sprite,
                  // the whole animation is painted once at screen position x - cameraX, y -
                  // cameraY.
                  if(Level.fullRepaint || !Level.dirtyRectsEnabled || actor.sprite.dynamic) {
                     int anim = actor.params[6];
                     actor.sprite.setPalette(actor.params[7]);
                     actor.sprite.paintAnim(GameCanvas.graphics, anim, 0, x - Level.cameraX, y - Level.cameraY, 0);
                     break;
                  }

                  // Actor.tempRect is a static buffer. Here it holds bounds moved into map
                  // coordinates, so Level.clipToDirtyRect can compare it with each dirty
                  // rectangle.
                  Actor.tempRect[0] = bounds[0] + x;
                  Actor.tempRect[1] = bounds[1] + y;
                  Actor.tempRect[2] = bounds[2] + x;
                  Actor.tempRect[3] = bounds[3] + y;

                  // Redraws only inside the dirty rectangles the sprite overlaps.
                  boolean clipped = false;
                  // The dirty rectangles are walked from last to first. For each non-null result,
                  // the clip is set to it in screen coordinates, with width clip[2] - clip[0], and
                  // the sprite is painted again. A sprite crossing two rectangles is therefore
                  // painted twice.
                  int rectIndex = Level.dirtyRectCount;

                  while(true) {
                     --rectIndex;
                     if(rectIndex < 0) {
                        break;
                     }

                     int[] clip = Level.clipToDirtyRect(Actor.tempRect, rectIndex);
                     if(clip != null) {
                        GameCanvas.setClip(GameCanvas.graphics, clip[0] - Level.cameraX, clip[1] - Level.cameraY, clip[2] - clip[0], clip[3] - clip[1]);
                        actor.sprite.setPalette(actor.params[7]);
                        actor.sprite.paintAnim(GameCanvas.graphics, actor.params[6], 0, x - Level.cameraX, y - Level.cameraY, 0);
                        clipped = true;
                     }
                  }

                  // The clip is restored only if it was changed at least once.
                  if(clipped) {
                     Level.resetClip();
                  }
                  break;
               }
            }
            break;
         case 22:
            // grid of tiles drawn from one animation
            if(cellX == actor.cellX && cellY == actor.cellY) {
               // Unlike type 21, these bounds are tested without any shift, so for this type they
               // must already be in map coordinates.
               int[] rect = actor.bounds;
               if(Level.deferredDraw) {
                  if(actor.layer == Level.currentLayer && !actor.hidden && ((actor.groupFlags & 14) == 0 || (actor.groupFlags & Level.activeGroups) != 0)) {
                     if(!GameCanvas.intersects(rect, Level.deferredLeft, Level.deferredTop, Level.deferredRight, Level.deferredBottom)) {
                        break;
                     }

                     int anim = actor.params[6];
                     actor.sprite.setPalette(actor.params[7]);
                     // params[8] gives the rows and params[9] the columns. (params[11],
                     // params[12]) moves from one row's start to the next, and (params[13],
                     // params[14]) moves from one tile to the next within a row. With 2 rows, 3
                     // columns, column step (16, 0) and row step (0, 16) from (100, 50), tiles
                     // land at x 100, 116 and 132 on y 50 and y 66.
                     int rowStepX = actor.params[11];
                     int rowStepY = actor.params[12];
                     int colStepX = actor.params[13];
                     int colStepY = actor.params[14];
                     int rows = actor.params[8];
                     int cols = actor.params[9];
                     int rowX = actor.x;
                     int rowY = actor.y;

                     while(true) {
                        --rows;
                        if(rows < 0) {
                           break;
                        }

                        int col = cols;
                        int tileX = rowX;

                        int tileY;
                        // This loop runs cols times: tileX advances in the update clause and tileY
                        // in the body, both by the column step.
                        for(tileY = rowY; col - 1 >= 0; tileX += colStepX) {
                           --col;
                           int frame = actor.sprite.getAnimFrame(anim, 0);
                           GameState.drawFrame(actor.sprite, frame, actor.sprite.getAnimFrameX(anim, 0) + tileX, actor.sprite.getAnimFrameY(anim, 0) + tileY, actor.sprite.getAnimFlags(anim));
                           tileY += colStepY;
                        }

                        rowX += rowStepX;
                        rowY += rowStepY;
                     }
                  }
               } else if(actor.layer == Level.currentLayer && !actor.hidden && ((actor.groupFlags & 14) == 0 || (actor.groupFlags & Level.activeGroups) != 0) && GameCanvas.intersects(rect, Level.viewLeft, Level.viewTop, Level.viewRight, Level.viewBottom)) {
                  int anim = actor.params[6];
                  actor.sprite.setPalette(actor.params[7]);
                  int rowStepX = actor.params[11];
                  int rowStepY = actor.params[12];
                  int colStepX = actor.params[13];
                  int colStepY = actor.params[14];
                  int rows = actor.params[8];
                  int cols = actor.params[9];
                  // The camera is subtracted once from the grid origin, so every tile position
                  // below is a screen coordinate.
                  int rowX = actor.x - Level.cameraX;
                  int rowY = actor.y - Level.cameraY;
                  // Without dirty rectangles the grid is painted once, so rows and cols can be
                  // counted down in place.
                  if(Level.fullRepaint || !Level.dirtyRectsEnabled) {
                     while(true) {
                        --rows;
                        if(rows < 0) {
                           break;
                        }

                        int col = cols;
                        int tileY = rowY;

                        for(int tileX = rowX; col - 1 >= 0; tileX += colStepX) {
                           --col;
                           actor.sprite.paintAnim(GameCanvas.graphics, anim, 0, tileX, tileY, 0);
                           tileY += colStepY;
                        }

                        rowX += rowStepX;
                        rowY += rowStepY;
                     }
                  } else {
                     boolean clipped = false;
                     int rectIndex = Level.dirtyRectCount;

                     while(true) {
                        --rectIndex;
                        if(rectIndex < 0) {
                           break;
                        }

                        // The whole grid rectangle, not a single tile, is tested against each
                        // dirty rectangle.
                        int[] clip = Level.clipToDirtyRect(rect, rectIndex);
                        if(clip != null) {
                           GameCanvas.setClip(GameCanvas.graphics, clip[0] - Level.cameraX, clip[1] - Level.cameraY, clip[2] - clip[0], clip[3] - clip[1]);
                           // row, lineX and lineY are fresh copies for each dirty rectangle,
                           // because the whole grid is walked again under every overlapping clip.
                           // Counting rows down in place would leave nothing to paint for the next
                           // rectangle.
                           int row = rows;
                           int lineX = rowX;
                           int lineY = rowY;

                           while(--row >= 0) {
                              int col = cols;
                              int tileX = lineX;
                              int tileY = lineY;

                              while(--col >= 0) {
                                 actor.sprite.paintAnim(GameCanvas.graphics, anim, 0, tileX, tileY, 0);
                                 tileX += colStepX;
                                 tileY += colStepY;
                              }

                              lineX += rowStepX;
                              lineY += rowStepY;
                           }

                           clipped = true;
                        }
                     }

                     if(clipped) {
                        Level.resetClip();
                     }
                  }
               }
            }
            break;
         case 23:
            // sprite whose modules after a type 5 module are drawn clipped to its overlays
            if(cellX == actor.cellX && cellY == actor.cellY) {
               if(Level.deferredDraw) {
                  // The deferred pass only prepares this actor and each linked actor whose id is
                  // non-negative; nothing is drawn here. When linkedGroup is non-null, linkedIds
                  // must be non-null too.
                  actor.prepareDeferred();
                  if(actor.linkedGroup != null) {
                     for(int i = 0; i < actor.linkedIds.length; ++i) {
                        if(actor.linkedIds[i] >= 0) {
                           Level.actors[actor.linkedIds[i]].prepareDeferred();
                        }
                     }
                  }
               } else {
                  // prepare runs for the actor and its linked actors before the visibility test,
                  // so it happens even for hidden actors or actors on another layer.
                  actor.prepare();
                  if(actor.linkedGroup != null) {
                     for(int i = 0; i < actor.linkedIds.length; ++i) {
                        if(actor.linkedIds[i] >= 0) {
                           Level.actors[actor.linkedIds[i]].prepare();
                        }
                     }
                  }

                  if(actor.hasOverlays && actor.layer == Level.currentLayer && !actor.hidden && ((actor.groupFlags & 14) == 0 || (actor.groupFlags & Level.activeGroups) != 0)) {
                     int[] area = actor.bounds;
                     // Outside the view, each overlay that is still visible is hidden and passed
                     // to Level.invalidate. Overlays that are already hidden are left alone.
                     if(!GameCanvas.intersects(area, Level.viewLeft, Level.viewTop, Level.viewRight, Level.viewBottom)) {
                        for(int i = 0; i < 3; ++i) {
                           if(actor.overlays[i] != null && actor.overlays[i].isVisible()) {
                              actor.overlays[i].hide();
                              Level.invalidate(actor.overlays[i]);
                           }
                        }
                     } else {
                        // This type takes its animation from params[7] plus animOffset() and its
                        // palette from params[11]. Types 21 and 22 use params[6] and params[7]
                        // instead.
                        int baseAnim = actor.params[7];
                        int animOffset = actor.animOffset();
                        int anim = baseAnim + animOffset;
                        actor.sprite.setPalette(actor.params[11]);
                        int frame = actor.sprite.getAnimFrame(anim, 0);
                        int frameFlags = actor.sprite.getAnimFrameFlags(anim, 0, 0);
                        int moduleCount = actor.sprite.getModuleCount(frame);
                        int frameX = actor.sprite.getAnimFrameX(anim, 0);
                        int frameY = actor.sprite.getAnimFrameY(anim, 0);
                        // maskStarted becomes 1 at the first module of type 5 and stays 1. Modules
                        // before it are not drawn in this loop, and each module after it is drawn
                        // once per non-null overlay.
                        int maskStarted = 0;

                        for(int moduleIndex = 0; moduleIndex < moduleCount; ++moduleIndex) {
                           int module = actor.sprite.getModuleId(frame, moduleIndex);
                           // Every type 5 module hides and invalidates each non-null overlay,
                           // visible or not.
                           if(actor.sprite.getModuleType(module) == 5) {
                              maskStarted = 1;

                              for(int i = 0; i < 3; ++i) {
                                 if(actor.overlays[i] != null) {
                                    actor.overlays[i].hide();
                                    Level.invalidate(actor.overlays[i]);
                                 }
                              }
                           } else if(maskStarted != 0) {
                              int moduleFlags = actor.sprite.getFrameModuleFlags(frame, moduleIndex);
                              // Width goes into sizeY and height into sizeX, and the swap below
                              // undoes that unless module flag 4 is set. A module 10 wide and 20
                              // tall gives sizeX 10, sizeY 20 without flag 4, and sizeX 20, sizeY
                              // 10 with it.
                              int sizeY = actor.sprite.getFrameModuleWidth(frame, moduleIndex);
                              int sizeX = actor.sprite.getFrameModuleHeight(frame, moduleIndex);
                              int moduleX = actor.sprite.getFrameModuleX(frame, moduleIndex);
                              int moduleY = actor.sprite.getFrameModuleY(frame, moduleIndex);
                              if((moduleFlags & 4) == 0) {
                                 int swap = sizeX;
                                 sizeX = sizeY;
                                 sizeY = swap;
                              }

                              // Frame flag 1 mirrors the x offset about 0. moduleX 4 with sizeX 10
                              // becomes -14, so the module covers -14 to -4 instead of 4 to 14.
                              // Flag 2 does the same for y.
                              if((frameFlags & 1) != 0) {
                                 moduleX = -moduleX - sizeX;
                              }

                              if((frameFlags & 2) != 0) {
                                 moduleY = -moduleY - sizeY;
                              }

                              int drawY;
                              // Frame flag 4 exchanges the axes after any mirroring: the new y
                              // offset is the old x offset, and the new x offset is -moduleY -
                              // sizeY. With moduleX 3, moduleY 5 and sizeY 10, drawY becomes 3 and
                              // moduleX becomes -15.
                              if((frameFlags & 4) != 0) {
                                 drawY = moduleX;
                                 moduleX = -moduleY - sizeY;
                              } else {
                                 drawY = moduleY;
                              }

                              int transform = actor.sprite.getFrameModuleTransform(frame, moduleIndex, frameFlags);

                              // Each overlay's clip is its bounds moved to screen coordinates, so
                              // the module shows only inside overlays. With three overlays it is
                              // painted up to three times.
                              for(int i = 0; i < 3; ++i) {
                                 if(actor.overlays[i] != null) {
                                    int[] overlayBounds = actor.overlays[i].bounds;
                                    GameCanvas.setClip(GameCanvas.graphics, overlayBounds[0] - Level.cameraX, overlayBounds[1] - Level.cameraY, overlayBounds[2] - overlayBounds[0], overlayBounds[3] - overlayBounds[1]);
                                    // The y position alone adds actor.offsetY, on top of the frame
                                    // and module offsets; the camera is subtracted last.
                                    actor.sprite.paintModule(GameCanvas.graphics, module, actor.x + frameX + moduleX - Level.cameraX, actor.y + actor.offsetY + frameY + drawY - Level.cameraY, transform);
                                 }
                              }
                           }
                        }

                        // If a type 5 module was seen, the clip was changed and is reset here.
                        // Otherwise no module was drawn, and every non-null overlay is hidden and
                        // invalidated.
                        if(maskStarted != 0) {
                           Level.resetClip();
                        } else {
                           for(int i = 0; i < 3; ++i) {
                              if(actor.overlays[i] != null) {
                                 actor.overlays[i].hide();
                                 Level.invalidate(actor.overlays[i]);
                              }
                           }
                        }
                     }
                  }

                  // This sits outside the visibility and overlay tests. It runs on every screen
                  // pass for this home cell whenever params[13] is 129 and Level.highlightTarget
                  // is set.
                  if(actor.params[13] == 129 && Level.highlightTarget != null) {
                     Actor.updateHighlight(actor);
                  }
               }
            }
            break;
         default:
            break;
         }
      }

   }
}
