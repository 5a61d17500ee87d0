package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Slot i is described by flags[i], nodeIds[i] and conditionGroups[i], so the three arrays must
 * have the same length. A null flags array means the node has no slots.
 */
final class ScriptNode {
   boolean[] flags;
   int[] nodeIds;
   DiaCondition[][] conditionGroups;
   DiaCondition[] conditions;
   int activeCount;
   ScriptRunner owner;
   boolean writeMode = false;
   boolean evalFlag = false;

   ScriptNode(ScriptRunner owner) {
      this.owner = owner;
   }

   // Returns the node of the index-th active slot, or null if that slot has none.
   final ScriptNode getNode(int index) {
      int slot = 0;
      if(this.flags != null) {
         int inactiveCount = 0;

         while(true) {
            if(!this.flags[slot]) {
               ++inactiveCount;
            }

            int next = slot + 1;
            // slot - inactiveCount is the zero-based rank of slot among the active slots. With
            // flags {false, true, true} and index 1, the loop stops at slot 2. An index past the
            // last active slot stops at the last slot instead. flags must not be empty, since
            // flags[0] is read first.
            if(next >= this.flags.length || slot - inactiveCount >= index) {
               return this.nodeIds[slot] >= 0 && this.flags[slot]?this.owner.getNode(this.nodeIds[slot]):null;
            }

            slot = next;
         }
      }

      return null;
   }

   /**
    * Recomputes every slot flag from its condition group, treating a null group as always active.
    * write selects evaluateWithWrite or evaluateNoWrite. activeCount ends as the number of true
    * flags.
    */
   final void evaluate(boolean write) {
      this.activeCount = 0;
      if(this.flags != null) {
         for(int i = 0; i < this.flags.length; ++i) {
            if(write) {
               this.flags[i] = this.conditionGroups[i] != null?DiaCondition.evaluateWithWrite(this.conditionGroups[i]):true;
            } else {
               this.flags[i] = this.conditionGroups[i] != null?DiaCondition.evaluateNoWrite(this.conditionGroups[i]):true;
            }

            if(this.flags[i]) {
               ++this.activeCount;
            }
         }

      }
   }

   /**
    * Works like evaluate(true), then applies this node's own conditions after the slot flags are
    * set.
    */
   final void reset() {
      this.activeCount = 0;
      if(this.flags != null) {
         for(int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = this.conditionGroups[i] != null?DiaCondition.evaluateWithWrite(this.conditionGroups[i]):true;
            if(this.flags[i]) {
               ++this.activeCount;
            }
         }
      }

      this.applyState();
   }

   final void evaluateNoWrite() {
      DiaCondition.evaluateNoWrite(this.conditions);
   }

   final void applyState() {
      DiaCondition.evaluateWithWrite(this.conditions);
   }
}
