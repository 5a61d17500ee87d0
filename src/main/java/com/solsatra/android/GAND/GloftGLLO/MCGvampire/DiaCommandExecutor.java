/*
 * Runs the numbered script functions that DiaCondition calls, and keeps their arguments in 32
 * cache slots that the getter and collect methods read back. executeFunction does one of three
 * things: it caches the arguments, changes state on Actor, Game and Sprite, or returns a value
 * through DiaCondition.setResult. Many branches run only when the static filterId is -1 or equals
 * the id, and some state changes also wait for the applying flag. The collect methods reset a
 * slot, call clearCache on each child of the current node, and read the slot's first element back,
 * giving one value per child. reset and selectBlock zero the caches.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

public final class DiaCommandExecutor extends DiaProgram {
   /**
    * Set only while collectApplyValues calls into a child; while it is true, functions 1, 4, 18,
    * 21, 22, 23 and 28 skip writing their cache slots.
    */
   public static boolean collecting = false;
   /**
    * When -1, every filtered function runs; any other value limits the filtered cases to the
    * function with that id. clearCache puts it back to -1.
    */
   static int filterId;
   /**
    * One argument array per slot, normally indexed by function id; functions 0 and 3 write slots
    * 22 and 21 instead. Slots stay null until first written.
    */
   private int[][] cache = new int[32][];

   DiaCommandExecutor() {
   }

   /**
    * Zeroes the contents of every allocated slot but keeps the arrays and their lengths, so a
    * later read sees zeros rather than null.
    */
   private void clearCache() {
      filterId = -1;

      for(int slot = 0; slot < this.cache.length; ++slot) {
         if(this.cache[slot] != null) {
            for(int i = 0; i < this.cache[slot].length; ++i) {
               this.cache[slot][i] = 0;
            }
         }
      }

   }

   /**
    * Returns a newly allocated array of the slot's length filled by MathUtil.copy, or null when
    * the slot was never written; a copy exception is caught and the array is still returned.
    */
   private int[] getCacheArray(int slot) {
      int[] copy;
      if(this.cache[slot] == null) {
         copy = null;
      } else {
         copy = new int[this.cache[slot].length];

         try {
            MathUtil.copy(this.cache[slot], copy, copy.length);
         } catch (Exception e) {
            (new StringBuffer()).append("GetCacheArray: ").append(e.toString());
         }
      }

      return copy;
   }

   /**
    * Leaves the slot as a one-element array holding 0, reusing the existing array only when it
    * already has length 1.
    */
   private void resetCacheSlot(int slot) {
      boolean reallocate;
      if(this.cache[slot] != null && this.cache[slot].length == 1) {
         reallocate = false;
      } else {
         reallocate = true;
      }

      if(reallocate) {
         this.cache[slot] = new int[1];
      }

      this.cache[slot][0] = 0;
   }

   /**
    * Reuses the slot's array when its length equals data.length, otherwise allocates a new one,
    * then copies all of data in; an exception from MathUtil.copy is caught here and not rethrown.
    */
   private void setCache(int slot, int[] data) {
      boolean reallocate;
      if(this.cache[slot] != null && this.cache[slot].length == data.length) {
         reallocate = false;
      } else {
         reallocate = true;
      }

      if(reallocate) {
         this.cache[slot] = new int[data.length];
      }

      try {
         MathUtil.copy(data, this.cache[slot], data.length);
      } catch (Exception e) {
         (new StringBuffer()).append("SetCacheArray: ").append(e.toString());
      }

   }

   /**
    * Builds one entry per child of the current node: slot 14 is reset to a single 0, clearCache
    * runs on that child with collecting set, and the slot's first element is stored, so a child
    * that writes nothing into slot 14 gives 0. Returns null when there is no current node or it is
    * disabled.
    */
   final int[] collectApplyValues() {
      int[] applied;
      if(this.current != null && this.current.enabled) {
         applied = new int[this.current.childCount];
         int count = 0;

         for(int child = 0; child < this.current.childCount; ++child) {
            this.resetCacheSlot(14);
            collecting = true;
            this.current.getChild(child).clearCache();
            collecting = false;
            if(this.getCacheArray(14) != null) {
               applied[count] = this.getCacheArray(14)[0];
               ++count;
            } else {
               applied[count] = 0;
               ++count;
            }
         }
      } else {
         applied = null;
      }

      return applied;
   }

   /**
    * Same per-child sweep as collectApplyValues, but for any slot and with collecting left false,
    * so functions such as 1 and 4 do cache their arguments; after the sweep, clearCache also runs
    * on the current node itself.
    */
   final int[] collectSlotValues(int slot) {
      int[] collected;
      if(this.current != null && this.current.enabled) {
         collected = new int[this.current.childCount];
         int count = 0;

         for(int child = 0; child < this.current.childCount; ++child) {
            this.resetCacheSlot(slot);
            this.current.getChild(child).clearCache();
            int[] cached = this.getCacheArray(slot);
            boolean present;
            if(cached != null) {
               present = true;
            } else {
               present = false;
            }

            if(present) {
               int[] copy = this.getCacheArray(slot);
               collected[count] = copy[0];
               ++count;
            } else {
               collected[count] = 0;
               ++count;
            }
         }

         this.current.clearCache();
      } else {
         collected = null;
      }

      return collected;
   }

   /**
    * First element of the slot, or 0 when the slot is null or empty.
    */
   final int getCacheValue(int slot, int unused) {
      int value;
      if(this.cache[slot] != null && this.cache[slot].length > 0) {
         value = this.cache[slot][0];
      } else {
         value = 0;
      }

      return value;
   }

   final int getChildCount() {
      int count;
      if(this.current != null && this.current.enabled) {
         count = this.current.childCount;
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * Moves current to the given child and resets it; an out-of-range index, a missing current node
    * or a disabled one leaves current unchanged and returns false.
    */
   final boolean enterChild(int child) {
      boolean entered;
      if(this.current != null && this.current.enabled && child >= 0 && child < this.current.childCount) {
         this.current = this.current.getChild(child);
         this.current.reset();
         entered = true;
      } else {
         entered = false;
      }

      return entered;
   }

   /**
    * Each case checks the filter and the applying flag for itself: cases 12 and 27 ignore the
    * filter, and 17, 24 and 25 always run, handing a value back through DiaCondition's result.
    */
   @Override
   final void executeFunction(int id, int[] args, boolean applying) {
      // Upper bound for values[0] in case 7 and for Actor.gaugeTarget in case 14.
      int maxValue = 100;
      // Starts at 0, so the first clamp step in cases 7 and 14 raises a negative sum to 0.
      int clamped = 0;
      switch(id) {
      case 0:
         // Function 0 caches into slot 22, the same slot that function 22 writes.
         if(filterId == -1 || id == filterId) {
            this.setCache(22, args);
         }
         break;
      case 1:
      case 4:
      case 18:
      case 21:
      case 22:
      case 23:
      case 28:
         if((filterId == -1 || id == filterId) && !collecting) {
            this.setCache(id, args);
            return;
         }
         break;
      case 2:
         if(filterId != -1 && id != filterId) {
            break;
         }

         // When applying, both scroll arguments are set and control falls into case 15, which also
         // passes args[0] to setPendingScreen; for args {3, 5} that is setScroll(3, 5) followed by
         // setPendingScreen(3).
         if(applying) {
            Actor.setScroll(args[0], args[1]);
         }
         // falls through
      case 15:
         if((filterId == -1 || id == filterId) && applying) {
            Actor.setPendingScreen(args[0]);
         }
         break;
      case 3:
         // Function 3 caches into slot 21, shared with function 21.
         if(filterId == -1 || id == filterId) {
            this.setCache(21, args);
         }
         break;
      case 5:
         if((filterId == -1 || id == filterId) && applying) {
            Game.setMoveState(args[0]);
            return;
         }
         break;
      case 6:
         if(filterId == -1 || id == filterId) {
            Actor.bulletCount = args[0];
         }
         break;
      case 7:
         if(filterId == -1 || id == filterId) {
            this.setCache(id, args);
            // values[0] changes even when not applying and is clamped to 0..100, so 95 plus 10
            // gives 100.
            this.values[0] += args[0];
            this.values[0] = this.values[0] < 0 ? 0 : this.values[0];
            this.values[0] = maxValue < this.values[0] ? maxValue : this.values[0];
            // Actor.stageIndex is clamped to 0..Actor.enemyCount: with stageIndex 2 and args[0] of
            // -5, the sum -3 becomes 0; with enemyCount 4, a sum of 6 becomes 4.
            if(applying) {
               Actor.stageIndex += args[0];
               if(Actor.stageIndex >= 0) {
                  clamped = Actor.stageIndex;
               }

               Actor.stageIndex = clamped;
               if(Actor.stageIndex >= Actor.enemyCount) {
                  clamped = Actor.enemyCount;
               } else {
                  clamped = Actor.stageIndex;
               }

               Actor.stageIndex = clamped;
            }
         }
         break;
      case 8:
         if((filterId == -1 || id == filterId) && applying) {
            try {
               if(!Sprite.setSound(args[0])) {
                  (new StringBuffer()).append("playSound : ").append(args[1]);
               }
            } catch (Exception e) {
               (new StringBuffer()).append("ExecuteFunction[DIA_COMMANDS.PLAYSOUND]-> ").append(e.toString());
            }
         }
         break;
      case 9:
         if(filterId == -1 || id == filterId) {
            this.setCache(id, args);
            if(applying) {
               Actor.keyCount += args[0];
            }
         }
         break;
      case 10:
         // Runs whenever args[0] is 1, whether applying or not.
         if((filterId == -1 || id == filterId) && args[0] == 1) {
            Game.keyboardOpen = true;
            Game.paused = false;
            Game.inputText = "";
            Game.waiting = true;
            Game.dialogVisible = true;
            Game.dialogTag = "xxx";
         }
         break;
      case 11:
         if(filterId == -1 || id == filterId) {
            Actor.enemyCount = args[0];
         }
         break;
      case 12:
         if(applying) {
            Game.fadeType = 1;
            Game.setFade(0, 0, 0, 0);
            Game.fadeIn = false;
            Game.fadeTimer = 0;
         }
         break;
      case 13:
         if(filterId == -1 || id == filterId) {
            Actor.currentSpeed = Actor.stageIndex = args[0];
         }
         break;
      case 14:
         if(filterId == -1 || id == filterId) {
            this.setCache(id, args);
            if(applying) {
               Actor.gaugeTarget += args[0];
               // One of three Game counters is bumped according to the sign of args[0]: positive,
               // zero or negative.
               if(args[0] > 0) {
                  ++Game.partF;
               } else if(args[0] == 0) {
                  ++Game.partH;
               } else {
                  ++Game.pathLength;
               }

               // Clamps the gauge to 0..100, so a gauge of 90 plus 20 becomes 100.
               if(Actor.gaugeTarget >= 0) {
                  clamped = Actor.gaugeTarget;
               }

               Actor.gaugeTarget = clamped;
               if(maxValue < Actor.gaugeTarget) {
                  clamped = maxValue;
               } else {
                  clamped = Actor.gaugeTarget;
               }

               Actor.gaugeTarget = clamped;
               return;
            }
         }
         break;
      case 16:
         if((filterId == -1 || id == filterId) && applying) {
            Game.setFade(args[0], args[1], args[2], args[3]);
            return;
         }
         break;
      case 17:
         // Hands Actor.bulletCount back as the call's value; setResult tags it as an integer for
         // DiaCondition.
         DiaCondition.setResult(Actor.bulletCount);
         break;
      case 20:
         if((filterId == -1 || id == filterId) && applying) {
            Game.countdownTotal = args[0];
            return;
         }
         break;
      case 24:
         // args[0] must be a valid index into Game.levelFlags.
         DiaCondition.setResult(Game.levelFlags[args[0]]);
         break;
      case 25:
         DiaCondition.setResult(Actor.stageIndex);
         break;
      case 26:
         if(filterId == -1 || id == filterId) {
            Game.cacheX = args[0];
         }
         break;
      case 27:
         if(applying) {
            Game.fadeType = 1;
            Game.setFade(255, 0, 0, 0);
            Game.fadeTimer = 24;
            Game.fadeIn = true;
            Game.load(37);
            Game.fadeProgress = 0;
         }
         break;
      case 29:
         if(filterId == -1 || id == filterId) {
            Actor.coinCount = args[0];
         }
         break;
      case 31:
         if((filterId == -1 || id == filterId) && applying) {
            try {
               Sprite.stopSound(args[0]);
            } catch (Exception e) {
               (new StringBuffer()).append("ExecuteFunction[DIA_COMMANDS.STOPSOUND]-> ").append(e.toString());
            }
         }
         break;
      default:
         (new StringBuffer()).append(">>>> Error: ExecuteFunction() - Missing Function Definition for ID: ").append(id);
      }

   }

   /**
    * First value cached by function 4, or -1 when slot 4 was never written; after clearCache it
    * reads 0.
    */
   final int getLastValue() {
      int value;
      if(this.cache[4] != null) {
         value = this.cache[4][0];
      } else {
         value = -1;
      }

      return value;
   }

   /**
    * Clears the loaded script through DiaProgram.reset, then zeroes the caches and drops the
    * filter.
    */
   @Override
   final void reset() {
      super.reset();
      this.clearCache();
   }

   /**
    * Runs clearCache on one child of the current node, only when the index is in range and the
    * node is enabled.
    */
   final void resetChild(int child) {
      if(this.current != null && child >= 0 && child < this.current.childCount && this.current.enabled) {
         this.current.getChild(child).clearCache();
      }

   }

   /**
    * Zeroes the cached values before switching block, so nothing cached under the previous block
    * is read in the new one.
    */
   @Override
   final void selectBlock(int blockId) {
      this.clearCache();
      super.selectBlock(blockId);
   }
}
