package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

final class Actor implements LanguageCodes, Drawable2 {
   int bucket = -1;
   Actor next;
   private Actor prev;
   public Actor target = null;
   public int variant;
   int[] stats;
   int kind;
   int posX;
   int posY;
   private int startX;
   private int startY;
   int mode2;
   public int attached;
   private int elapsed;
   private int duration;
   int ownerId;
   int screenX;
   int screenY;
   boolean active;
   Sprite renderer;
   public static int pendingEvent;
   public static int[] keyBuffer;
   public static int attackPower;
   public static int hitCount;
   public static int lastSpawnTick;
   public static final short[][] animTable;
   private static short[][] animTable2;
   public static int[] moveRanges;
   public static Actor[] activeUnits;
   static boolean soundOn;
   static boolean goalReached = false;
   static Actor[] entityLists = new Actor[7];
   static int aiState;
   static int facingDirection;
   static int slotCounter = 0;
   static int lastHitIndex;

   /**
    * Sets the starting flags each trigger kind reads in runTrigger. The "was outside" flag is
    * stats[4] for kind 52 and stats[3] for kinds 55, 56, 57, 61 and 63. Starting it at 1 lets a
    * player who is already inside the zone fire the trigger on the first frame. Other kinds are
    * left as they are.
    */
   static void initByKind(Actor actor) {
      switch(actor.kind) {
      case 52:
         actor.stats[4] = 1;
         break;
      case 53:
         // -1 means the countdown is not running, so runTrigger skips kind 53 until startTimer
         // arms it.
         actor.stats[8] = -1;
         break;
      case 55:
         actor.stats[3] = 1;
         break;
      case 56:
         actor.stats[3] = 1;
         break;
      case 57:
         actor.stats[3] = 1;
         // Clears the spawn timer (10), spawn point (11, 12) and speed (9) so a spawner starts
         // from zero.
         actor.stats[10] = actor.stats[11] = actor.stats[12] = actor.stats[9] = 0;
         break;
      case 61:
         actor.stats[3] = 1;
         break;
      case 62:
         actor.stats[3] = 1;
         break;
      case 63:
         actor.stats[3] = 1;
      }

   }

   private void drawFrame(boolean invalidate) {
      // Nothing is drawn while mode2 is 1 and one of these two animations plays, so no clip rect
      // is added either.
      if(this.mode2 == 1 && (this.renderer.animId == 166 || this.renderer.animId == 143)) {
         ;
      } else {
         Game.sprites[2].paintFrame(Util.graphics, 1, this.screenX, this.screenY - 4, 0);
         int[] rect = new int[4];
         // The rect uses the same 4 pixel upward offset as the paint call, so the invalidated area
         // matches what was drawn.
         Game.sprites[2].getFrameRect(rect, 1, this.screenX, this.screenY - 4);
         if(invalidate) {
            Game.invalidateRect(rect, false);
            Game.invalidateRect(rect, true);
         }

         addClipRect(rect);
      }
   }

   static void setScroll(int scrollX, int scrollY) {
      Game.scrollX = scrollX;
      Game.scrollY = scrollY;
   }

   // Per-frame update of trigger zones; stats[1] and stats[2] hold the zone's width and height.
   static void runTrigger(Actor actor) {
      switch(actor.kind) {
      case 52:
         // Edge trigger: the event fires only on the frame the player goes from outside to inside,
         // because stats[4] keeps last frame's outside state. The tests are strict, so a player
         // exactly on an edge counts as outside. A negative stats[3] turns the event off.
         if(actor.stats[0] == 1) {
            boolean wasOutside = false;
            int playerX = Util.fromFixed(Game.player.posX);
            int playerY = Util.fromFixed(Game.player.posY);
            int left = Util.fromFixed(actor.posX);
            int top = Util.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            boolean inside;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            } else {
               inside = false;
            }

            if(actor.stats[4] == 1) {
               wasOutside = true;
            }

            if(wasOutside && inside && actor.stats[3] >= 0) {
               Game.triggerEvent(actor.stats[3]);
            }

            if(inside) {
               actor.stats[4] = 0;
            } else {
               actor.stats[4] = 1;
            }
         }
         break;
      case 53:
         // Countdown from startTimer. It fires once: stats[8] goes back to -1 and stats[4] to 0,
         // and a negative stats[6] gives no event.
         if(actor.stats[4] == 1 && actor.stats[8] >= 0) {
            actor.stats[8] -= Util.frameTime;
            if(actor.stats[8] <= 0) {
               actor.stats[8] = -1;
               actor.stats[4] = 0;
               if(actor.stats[6] >= 0) {
                  Game.runEvent(actor.stats[6]);
               }
            }
         }
         break;
      case 55:
         if(actor.stats[0] == 1) {
            boolean wasOutside = false;
            int playerX = Util.fromFixed(Game.player.posX);
            int playerY = Util.fromFixed(Game.player.posY);
            int left = Util.fromFixed(actor.posX);
            int top = Util.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            boolean inside;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            } else {
               inside = false;
            }

            // Same edge test as kind 52, but this kind keeps its outside flag in stats[3].
            if(actor.stats[3] == 1) {
               wasOutside = true;
            }

            if(wasOutside && inside) {
               Game.enterZone(actor.stats[4], actor.stats[5], actor.stats[6], actor.stats[9]);
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         }
         break;
      case 56:
         if(actor.stats[0] == 1) {
            boolean wasOutside = false;
            int playerX = Util.fromFixed(Game.player.posX);
            int playerY = Util.fromFixed(Game.player.posY);
            int left = Util.fromFixed(actor.posX);
            int top = Util.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            boolean inside;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            } else {
               inside = false;
            }

            if(actor.stats[3] == 1) {
               wasOutside = true;
            }

            // While the player is inside, the zone's index is published. It is cleared to -1 only
            // on the first frame after leaving. Later frames outside leave it alone, so another
            // zone of this kind can set it.
            if(inside) {
               lastHitIndex = actor.stats[4];
            } else if(!wasOutside) {
               lastHitIndex = -1;
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         }
         break;
      case 57:
         // Spawner: stats[10] collects time-scaled steps. Once it passes stats[8], one spawn is
         // tried and the counter goes back to 0, even if no unit was free. A spawn is skipped, not
         // retried.
         int step = Util.scaleByTime(75, Util.frameTime);
         if(actor.stats[0] == 1) {
            boolean inside = false;
            int playerX = Util.fromFixed(Game.player.posX);
            int playerY = Util.fromFixed(Game.player.posY);
            int left = Util.fromFixed(actor.posX);
            int top = Util.fromFixed(actor.posY);
            int right = left + actor.stats[1];
            int bottom = top + actor.stats[2];
            int limitY = 0;
            int blocked = 0;
            int limitX = 0;
            if(actor.stats[10] > actor.stats[8]) {
               // pick a spawn point on the screen edge given by stats[4]
               switch(actor.stats[4]) {
               case 0:
                  actor.stats[12] = Util.random(0, actor.stats[2]);
                  actor.stats[12] += top;
                  actor.stats[11] = Sprite.cameraX() + 240 - 15;
                  if(actor.stats[11] >= right) {
                     actor.stats[11] = right - 15;
                  }

                  limitX = actor.posX;
                  break;
               case 1:
                  actor.stats[12] = Util.random(0, actor.stats[2]);
                  actor.stats[12] += top;
                  actor.stats[11] = Sprite.cameraX() + 15;
                  if(actor.stats[11] <= left) {
                     actor.stats[11] = left + 15;
                  }

                  limitX = actor.posX + Util.toFixed(actor.stats[1]);
                  break;
               case 2:
                  actor.stats[11] = Util.random(0, actor.stats[1]);
                  actor.stats[11] += left;
                  actor.stats[12] = Sprite.cameraY() + 15;
                  if(actor.stats[12] <= top) {
                     actor.stats[12] = top + 15;
                  }

                  limitY = actor.posY + Util.toFixed(actor.stats[2]);
                  break;
               case 3:
                  actor.stats[11] = Util.random(0, actor.stats[1]);
                  actor.stats[11] += left;
                  actor.stats[12] = Sprite.cameraY() + 320 - 15;
                  if(actor.stats[12] >= bottom) {
                     actor.stats[12] = bottom - 15;
                  }

                  limitY = actor.posY;
               }

               // Speed is random in stats[5]..stats[6], in fixed point.
               actor.stats[9] = Util.toFixed(Util.random(actor.stats[5], actor.stats[6]));
               // Converts the spawn point to fixed point before comparing it with the limits,
               // which come from posX/posY and are already fixed. Comparing pixels against fixed
               // values would block or pass the wrong points.
               actor.stats[11] = Util.toFixed(actor.stats[11]);
               actor.stats[12] = Util.toFixed(actor.stats[12]);
               switch(actor.stats[4]) {
               case 0:
                  if(actor.stats[11] < limitX) {
                     blocked = 1;
                  }
                  break;
               case 1:
                  if(actor.stats[11] > limitX) {
                     blocked = 1;
                  }
                  break;
               case 2:
                  if(actor.stats[12] > limitY) {
                     blocked = 1;
                  }
                  break;
               case 3:
                  if(actor.stats[12] < limitY) {
                     blocked = 1;
                  }
               }

               // A spawn point past the limit on the approach side (edge 0: left of the zone's
               // left side) makes no unit.
               if(blocked == 0) {
                  initPool();
                  Actor spawned = takeFreeActor();
                  if(spawned != null) {
                     spawned.initUnit(actor.stats[11], actor.stats[12], actor.stats[9], actor.stats[4], limitX, limitY, false);
                  }
               }

               actor.stats[10] = 0;
            } else {
               actor.stats[10] += step;
            }

            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         } else {
            // While the zone is off, the timer is held at 0, so it restarts fully when the zone
            // turns on.
            actor.stats[10] = 0;
         }
         break;
      case 61:
         if(actor.stats[0] == 1) {
            boolean inside = false;
            int playerX = Util.fromFixed(Game.player.posX);
            int playerY = Util.fromFixed(Game.player.posY);
            int left = Util.fromFixed(actor.posX);
            int top = Util.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            }

            if(inside) {
               // Queued on every frame the player stands inside.
               queueEvent(2, playerX, playerY - Util.toFixed(65), actor.ownerId);
               // Key stats[5] fires the event. When stats[5] is 11, key 5 does too. The break
               // skips the flag update below, so stats[3] stays 1 after firing.
               if(Util.isKeyPressed(actor.stats[5]) || actor.stats[5] == 11 && Util.isKeyPressed(5)) {
                  Game.triggerEvent(actor.stats[4]);
                  actor.stats[3] = 1;
                  break;
               }
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         }
         break;
      case 63:
         if(actor.stats[0] == 1) {
            boolean wasOutside = false;
            int playerX = Util.fromFixed(Game.player.posX);
            int playerY = Util.fromFixed(Game.player.posY);
            int left = Util.fromFixed(actor.posX);
            int top = Util.fromFixed(actor.posY);
            int right = actor.stats[1] + left;
            int bottom = actor.stats[2] + top;
            boolean inside;
            if(playerY > top && bottom > playerY && playerX > left && right > playerX) {
               inside = true;
            } else {
               inside = false;
            }

            if(actor.stats[3] == 1) {
               wasOutside = true;
            }

            Actor linked = null;
            if(actor.stats[5] >= 0) {
               linked = findEntity(actor.stats[5]);
            }

            // stats[4] == 1 flips the meaning: entering turns the linked entity off instead of on.
            // Only the first frame after leaving sets the opposite state. Later frames outside
            // leave it as it is.
            if(linked != null) {
               if(inside) {
                  if(actor.stats[4] != 1) {
                     linked.active = true;
                  } else {
                     linked.active = false;
                  }
               } else if(!inside && !wasOutside) {
                  if(actor.stats[4] == 1) {
                     linked.active = true;
                  } else {
                     linked.active = false;
                  }
               }
            }

            if(inside) {
               actor.stats[3] = 0;
            } else {
               actor.stats[3] = 1;
            }
         }
         break;
      case 65: {
         int playerX = Util.fromFixed(Game.player.posX);
         int playerY = Util.fromFixed(Game.player.posY);
         if(actor.containsPoint(Game.toTile(playerX), Game.toTile(playerY)) && Game.player.mode2 == 5 && !goalReached) {
            // Latches once; nothing here clears it.
            goalReached = true;
         }
      }
      }

   }

   private void playAnimIfFree(int anim, int loop) {
      if(this.stats[41] == -1) {
         this.renderer.setAnim(anim, loop);
      }

   }

   static void startTimer(Actor actor) {
      actor.stats[4] = 1;
      actor.stats[8] = actor.stats[5] * 1000;
   }

   // Takes the next active unit from the pool whose stats[3] is 0, searching down from the cursor.
   private static Actor takeFreeActor() {
      if(activeUnits != null) {
         int index;
         if(activeUnits == null) {
            index = -100;
         } else if(lastSpawnTick >= 0 && activeUnits[lastSpawnTick].active && activeUnits[lastSpawnTick].stats[3] == 0) {
            index = lastSpawnTick;
         } else {
            index = -1;
            for(int i = activeUnits.length - 1; i >= 0; --i) {
               lastSpawnTick = i;
               if(activeUnits[i].active && activeUnits[i].stats[3] == 0) {
                  index = lastSpawnTick;
                  break;
               }
            }

            if(index < 0) {
               lastSpawnTick = -1;
            }
         }

         if(index >= 0) {
            --lastSpawnTick;
            activeUnits[index].stats[6] = index;
            activeUnits[index].active = false;
            return activeUnits[index];
         }
      }

      return null;
   }

   private void playAnim(int anim, int loop) {
      this.renderer.setAnim(anim, loop);
   }

   /**
    * x and y are fixed point and are read as tiles on layer 2. The result is blocked when the tile
    * found equals tile or is 5, 6 or 255. Otherwise it is blocked only when tile itself is 5, 6 or
    * 255.
    */
   private static boolean isBlockedAt(int tile, int x, int y) {
      if(Game.mapNames[Game.mapIndex] == "") {
         return true;
      } else {
         int found = Sprite.tileAt(2, Game.toTile(Util.fromFixed(x)), Game.toTile(Util.fromFixed(y)));
         return found != tile && found != 5 && found != 6 && found != 255?(tile == 255 || tile == 5 || tile == 6):true;
      }
   }

   /**
    * Returns true only when this hit kills. Game mode 2 forces damage to 0. A unit whose stats[21]
    * is already 0 or below is still killed, because 0 >= stats[21].
    */
   public final boolean takeDamage(int damage) {
      boolean killed = false;
      if(Game.gameMode == 2) {
         damage = 0;
      }

      this.releaseSlot();
      if(damage >= this.stats[21]) {
         this.stats[21] = 0;
         this.setAction(8);
         Game.targetIndex = -1;
         killed = true;
      } else {
         // Counter chance: 15 in 100, or always in game mode 2. aiState 11 or 15, or soundOn,
         // blocks it. A counter returns early and takes no health.
         if(Util.random(0, 100) < 15 || Game.gameMode == 2) {
            int canCounter;
            if(aiState != 11 && aiState != 15) {
               canCounter = 1;
            } else {
               canCounter = 0;
            }

            if(canCounter != 0 && !soundOn) {
               this.setAction(10);
               applyState(18, Game.player);
               Game.effectSprites[28].setAnim(12, 1);
               this.stats[27] = 1;
               return killed;
            }
         }

         this.stats[21] -= damage;
         this.setAction(7);
      }

      return killed;
   }

   /**
    * Only acts when the state changes. stats[13] keeps the previous state. The animation row is
    * stats[8] (direction) plus an offset per state, e.g. direction 2 in state 4 uses row 34.
    * stats[5] is updated even when a case plays no animation.
    */
   public final void setState(int state) {
      int dir;
      if(this.stats[5] != state) {
         switch(state) {
         case 0:
            dir = this.stats[8];
            this.playAnim(animTable2[dir + 24][this.variant], -1);
            break;
         case 4:
            this.stats[19] = 4000;
            if(Game.player.posX < this.posX) {
               // Faces the player: 3 when the player is to the left, else 2.
               this.stats[8] = 3;
            } else {
               this.stats[8] = 2;
            }

            dir = this.stats[8];
            this.playAnim(animTable2[dir + 32][this.variant], -1);
            break;
         case 6:
            this.stats[20] = 1000;
            dir = this.stats[8];
            this.playAnim(animTable2[dir + 6][this.variant], 1);
            break;
         case 7:
            // Runs once, because stats[23] is cleared.
            if(this.stats[23] == 1) {
               this.stats[21] = 0;
               this.stats[22] = this.stats[5];
               this.stats[23] = 0;
               if(this.stats[34] != 9 && this.stats[34] != 13) {
                  queueEvent(4, Util.fromFixed(Game.player.posX), Util.fromFixed(Game.player.posY) - Util.toFixed(65), this.ownerId);
               } else {
                  queueEvent(7, Util.fromFixed(Game.player.posX), Util.fromFixed(Game.player.posY) - Util.toFixed(65), this.ownerId);
               }

               if(Game.player.posX < this.posX) {
                  this.playAnim(animTable2[11][this.variant], -1);
               } else {
                  this.playAnim(animTable2[10][this.variant], -1);
               }
            }
            break;
         case 8:
            // The death animation and sound only play in scene state 0 outside dialog state 1.
            // stats[34] 10 to 12 use rows 44 to 47, chosen by hitCount.
            if(Game.sceneState == 0 && Game.dialogState != 1) {
               if(Game.player.posX < this.posX) {
                  if(this.stats[34] != 10 && this.stats[34] != 11 && this.stats[34] != 12) {
                     this.playAnim(animTable2[5][this.variant], 1);
                  } else if(hitCount == 1) {
                     this.playAnim(animTable2[47][this.variant], 1);
                  } else {
                     this.playAnim(animTable2[45][this.variant], 1);
                  }
               } else if(this.stats[34] != 10 && this.stats[34] != 11 && this.stats[34] != 12) {
                  this.playAnim(animTable2[4][this.variant], 1);
               } else if(hitCount == 1) {
                  this.playAnim(animTable2[46][this.variant], 1);
               } else {
                  this.playAnim(animTable2[44][this.variant], 1);
               }

               Game.playSound(26);
            }
            break;
         case 9:
            dir = this.stats[8];
            this.playAnim(animTable2[dir + 24][this.variant], -1);
         }

         this.stats[13] = this.stats[5];
         this.stats[5] = state;
      }

   }

   public final void setAction(int action) {
      int index;
      // State 7 may be entered again while already in it, so a new hit restarts the hit reaction.
      if(this.stats[5] != action || this.stats[5] == 7) {
         switch(action) {
         case 0:
            this.stats[20] = moveRanges[4];
            index = this.stats[8];
            this.notifyRenderer(animTable2[index + 24][this.variant], -1);
            break;
         case 3:
            if(this.stats[11] > 0) {
               // A path keeps 4 values per node. stats[10] is the node: +2 is the animation row
               // and +3 goes into stats[12]. For example, node 2 reads path.stats[10] and
               // path.stats[11]. Only runs for a path id above 0.
               Actor path = findActor(this.stats[11], 1);
               index = this.stats[10];
               this.stats[12] = path.stats[index * 4 + 3];
               index = this.stats[10];
               this.renderer.setAnim(animTable2[path.stats[index * 4 + 2]][this.variant], -1);
            }
            break;
         case 4:
            this.stats[16] = 3000;
            index = this.stats[8];
            this.notifyRenderer(animTable2[index + 24][this.variant], -1);
            break;
         case 6:
            this.stats[17] = 0;
            index = this.stats[8];
            this.notifyRenderer(animTable2[index + 6][this.variant], 1);
            break;
         case 7:
            this.releaseSlot();
            index = this.stats[8];
            this.notifyRenderer(animTable2[index + 24][this.variant], -1);
            index = this.stats[8];
            this.notifyRenderer(animTable2[index + 12][this.variant], 1);
            break;
         case 8:
            index = this.stats[8];
            this.notifyRenderer(animTable2[index + 16][this.variant], 1);
            break;
         case 9:
            Game.playSound(23);
            index = this.stats[8];
            this.notifyRenderer(animTable2[index + 36][this.variant], 1);
            this.stats[16] = 1500;
            break;
         case 10:
            index = this.stats[8];
            this.notifyRenderer(animTable2[index + 40][this.variant], 1);
         }

         this.stats[13] = this.stats[5];
         this.stats[5] = action;
      }

   }

   public final void setFollowTarget(Actor target, int duration) {
      // A null target keeps the current follow target and timing.
      if(target != null) {
         this.target = target;
         this.duration = duration;
         this.elapsed = 0;
         this.startX = Util.fromFixed(this.posX);
         this.startY = Util.fromFixed(this.posY);
         this.attached = 0;
      }

   }

   /**
    * Precondition: the actor is linked, because bucket must index entityLists when it is the list
    * head. Afterwards bucket is -1.
    */
   final void unlink() {
      if(this.prev != null) {
         this.prev.next = this.next;
      } else {
         entityLists[this.bucket] = this.next;
      }

      if(this.next != null) {
         this.next.prev = this.prev;
      }

      this.bucket = -1;
      this.next = null;
      this.prev = null;
   }

   public final void updateAnimSet() {
      if(this.mode2 != 1 && this.kind != 12) {
         if(this.mode2 == 2) {
            this.variant = 2;
         } else if(this.mode2 == 5) {
            this.variant = 3;
         } else if(this.mode2 == 6) {
            this.variant = 4;
         } else {
            this.variant = 0;
         }
      } else {
         this.variant = 1;
      }

   }

   final void updateScreenOffset() {
      this.screenX = Util.fromFixed(this.posX) - Sprite.cameraX();
      this.screenY = Util.fromFixed(this.posY) - Sprite.cameraY();
   }

   // Compares a script value with stats[2] using the operator in stats[1] and runs the chosen event.
   public final void checkCondition() {
      // The event in stats[3] runs when the test holds. Op 0 means equal, 1 not equal, 2 less
      // than, 3 greater than. Otherwise stats[4] runs. For example, op 2 with expected 50 and a
      // roll of 30 runs stats[3]. An unknown op, or a chosen event of 0, runs nothing.
      int op = this.stats[1];
      int expected = this.stats[2];
      int result = this.stats[3];
      int alternative = this.stats[4];
      int value = 0;
      switch(this.stats[0]) {
      case 0:
         value = Util.random(0, 100);
         break;
      case 1:
         value = Game.scriptValue;
         break;
      case 2:
         value = Game.scriptVars[0];
         break;
      case 3:
         value = Game.scriptVars[1];
         break;
      case 4:
         value = Game.scriptVars[2];
         break;
      case 5:
         value = Game.scriptVars[3];
         break;
      case 6:
         value = Game.scriptVars[4];
         break;
      case 7:
         value = Game.scriptVars[5];
         break;
      case 8:
         value = Game.scriptVars[6];
         break;
      case 9:
         // Stage 19 gives 1, stage 20 gives 2.
         value = Game.stageId - 19 + 1;
         break;
      case 10:
         value = 0;
      }

      switch(op) {
      case 0:
         if(value != expected) {
            result = alternative;
         }
         break;
      case 1:
         if(value == expected) {
            result = alternative;
         }
         break;
      case 2:
         if(value >= expected) {
            result = alternative;
         }
         break;
      case 3:
         if(value <= expected) {
            result = alternative;
         }
         break;
      default:
         result = 0;
      }

      if(result != 0) {
         Game.triggerEvent(result);
      }

   }

   public final void applyPosition() {
      // stats[10] and stats[11] hold pixels; positions are fixed point.
      this.posX = Util.toFixed(this.stats[10]);
      this.posY = Util.toFixed(this.stats[11]);
   }

   /**
    * Only acts on a change. stats[20] keeps the previous move state. playAnimIfFree does nothing
    * while stats[41] is set (not -1).
    */
   public final void setMoveState(int state) {
      int index;
      if(this.stats[9] != state) {
         switch(state) {
         case 0:
            index = this.stats[12];
            this.playAnimIfFree(animTable[index + 0][this.variant], -1);
            break;
         case 3:
            if(this.stats[15] > 0) {
               Actor path = findActor(this.stats[15], 1);
               index = this.stats[14];
               this.stats[16] = path.stats[index * 4 + 3];
               index = this.stats[14];
               this.renderer.setAnim(animTable[path.stats[index * 4 + 2]][this.variant], -1);
            }
            break;
         case 4:
            // Puts stats[15] into the first empty entry of the 5-entry buffer. When all 5 are
            // taken it is dropped.
            for(int i = 0; i < 5; ++i) {
               if(keyBuffer[i] == -1) {
                  keyBuffer[i] = this.stats[15];
                  break;
               }
            }

            index = this.stats[12];
            this.playAnimIfFree(animTable[index + 0][this.variant], -1);
            break;
         case 5:
         case 7:
            if(state == 7) {
               attackPower = 500;
            }

            index = this.stats[12];
            this.playAnimIfFree(animTable[index + 0][this.variant], -1);
         }

         this.stats[20] = this.stats[9];
         this.stats[9] = state;
      }

   }

   /**
    * Inserts id before the first queued entry whose entity has stats[3] 0, shifting later entries
    * right within stats[4]..stats[8]. The entry in stats[8] is lost. If a queued id finds no
    * entity, or one whose kind is not -17, nothing is inserted. Example: A (stats[3] 1) then B
    * (stats[3] 0) puts id in stats[5] and moves B to stats[6].
    */
   public final void enqueueTarget(int id) {
      int slot = 0;

      while(this.stats[slot + 4] != -1 && slot < 5) {
         Actor queued = findActor(this.stats[slot + 4], 6);
         if(queued != null && queued.kind == -17) {
            if(queued.stats[3] == 0) {
               break;
            }
            ++slot;
         } else {
            return;
         }
      }

      for(int i = 3; i >= slot; --i) {
         this.stats[4 + i + 1] = this.stats[4 + i];
      }

      this.stats[4 + slot] = id;
   }

   public final int getActiveFlag() {
      return this.kind == 1?this.stats[3]:this.stats[3];
   }

   public final void applyInput() {
      // Cleared on every call, whatever mode2 is.
      this.active = false;
      if(this.mode2 == 2) {
         int x = Game.player.posX;
         int y = Game.player.posY;
         this.stats[30] = facingDirection;
         // Places this actor 50 pixels below/above or 60 right/left of the player, by facing.
         // stats[12] gets the matching direction index. Any other facing value leaves it on the
         // player's position.
         switch(facingDirection) {
         case 1028:
            y += Util.toFixed(50);
            this.stats[12] = 0;
            break;
         case 2304:
            y += Util.toFixed(-50);
            this.stats[12] = 1;
            break;
         case 4242:
            x += Util.toFixed(60);
            this.stats[12] = 3;
            break;
         case 8776:
            x += Util.toFixed(-60);
            this.stats[12] = 2;
         }

         this.posX = x;
         this.posY = y;
      }

      if(this.mode2 == 2) {
         this.playAnimIfFree(animTable[131][this.variant], 1);
      }

      // stats[24] 3 gives move state 1 in mode2 2, else move state 4 with stats[42] set to 500.
      if(this.stats[24] == 3) {
         if(this.mode2 == 2) {
            this.setMoveState(1);
         } else {
            this.setMoveState(4);
            this.stats[42] = 500;
         }
      } else if(this.stats[24] == 4) {
         this.setMoveState(0);
      }

   }

   public final void startPhaseOne() {
      Game.playSound(21);
      this.stats[5] = 1;
      this.renderer.setAnim(this.stats[0], 1);
   }

   public final void startPhaseTwo() {
      Game.playSound(22);
      this.stats[5] = 2;
      this.renderer.setAnim(this.stats[1], 1);
   }
}
