package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * One node of a dialogue graph: actions to run on arrival, and children reached through
 * conditions. enabled marks a node the walk stops on; skip marks one it passes through.
 */
final class DiaNode {
   DiaProgram program;
   boolean enabled;
   boolean skip;
   DiaCondition[] actions;
   /**
    * Node indices of the children, their conditions, and which of them passed at the last reset.
    */
   int[] conditionIds;
   DiaCondition[][] conditions;
   boolean[] flags;
   /**
    * How many children passed at the last reset.
    */
   int childCount;

   DiaNode(DiaProgram program) {
      this.program = program;
   }

   /**
    * The child at the given position among those that passed, or null.
    */
   final DiaNode getChild(int enabledIdx) {
      if(this.flags != null) {
         for(int i = 0; i < this.flags.length; ++i) {
            if(this.flags[i] && enabledIdx-- == 0) {
               return this.program.getNode(this.conditionIds[i]);
            }
         }
      }

      return null;
   }

   /**
    * Applies each child's conditions, so their assignments stick, then the node's actions.
    */
   final void reset() {
      this.childCount = 0;
      if(this.flags != null) {
         for(int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = DiaCondition.applyAll(this.conditions[i]);
            if(this.flags[i]) {
               ++this.childCount;
            }
         }
      }

      this.clearCurrent();
   }

   /**
    * Evaluates the actions without writing variables.
    */
   final void clearCache() {
      DiaCondition.evaluateAll(this.actions);
   }

   final void clearCurrent() {
      DiaCondition.applyAll(this.actions);
   }
}
