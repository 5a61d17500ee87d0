package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

final class ScriptBlock {
   ScriptRunner owner;
   int sectionIndex = -1;
   int nodeIndex = -1;

   /**
    * nodeIndex starts at -1 and owner starts null, so set both before calling this.
    */
   final ScriptNode currentNode() {
      return this.owner.getNode(this.nodeIndex);
   }
}
