package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Slot i is described by linkEnabled[i], linkTargets[i] and linkScripts[i], so the three arrays must
 * have the same length. A null linkEnabled array means the node has no slots.
 */
final class ScriptNode {
   boolean[] linkEnabled;
   int[] linkTargets;
   DiaCondition[][] linkScripts;
   DiaCondition[] scripts;
   int activeLinkCount;
   ScriptRunner owner;
   boolean isChoice = false;
   boolean autoAdvance = false;

   ScriptNode(ScriptRunner owner) {
      this.owner = owner;
   }

   // Returns the node of the index-th active slot, or null if that slot has none.
   final ScriptNode getLink(int index) {
      int slot = 0;
      if(this.linkEnabled != null) {
         int inactiveCount = 0;

         while(true) {
            if(!this.linkEnabled[slot]) {
               ++inactiveCount;
            }

            int next = slot + 1;
            // slot - inactiveCount is the zero-based rank of slot among the active slots. With
            // linkEnabled {false, true, true} and index 1, the loop stops at slot 2. An index past the
            // last active slot stops at the last slot instead. linkEnabled must not be empty, since
            // linkEnabled[0] is read first.
            if(next >= this.linkEnabled.length || slot - inactiveCount >= index) {
               return this.linkTargets[slot] >= 0 && this.linkEnabled[slot]?this.owner.getNode(this.linkTargets[slot]):null;
            }

            slot = next;
         }
      }

      return null;
   }

   /**
    * Recomputes every slot flag from its condition group, treating a null group as always active.
    * write selects evaluateWithWrite or evaluateNoWrite. activeLinkCount ends as the number of true
    * linkEnabled.
    */
   final void refreshLinks(boolean write) {
      this.activeLinkCount = 0;
      if(this.linkEnabled != null) {
         for(int i = 0; i < this.linkEnabled.length; ++i) {
            if(write) {
               this.linkEnabled[i] = this.linkScripts[i] != null?DiaCondition.evaluateWithWrite(this.linkScripts[i]):true;
            } else {
               this.linkEnabled[i] = this.linkScripts[i] != null?DiaCondition.evaluateNoWrite(this.linkScripts[i]):true;
            }

            if(this.linkEnabled[i]) {
               ++this.activeLinkCount;
            }
         }

      }
   }

   /**
    * Works like refreshLinks(true), then applies this node's own scripts after the slot linkEnabled are
    * set.
    */
   final void enter() {
      this.activeLinkCount = 0;
      if(this.linkEnabled != null) {
         for(int i = 0; i < this.linkEnabled.length; ++i) {
            this.linkEnabled[i] = this.linkScripts[i] != null?DiaCondition.evaluateWithWrite(this.linkScripts[i]):true;
            if(this.linkEnabled[i]) {
               ++this.activeLinkCount;
            }
         }
      }

      this.execute();
   }

   final void simulate() {
      DiaCondition.evaluateNoWrite(this.scripts);
   }

   final void execute() {
      DiaCondition.evaluateWithWrite(this.scripts);
   }
}
