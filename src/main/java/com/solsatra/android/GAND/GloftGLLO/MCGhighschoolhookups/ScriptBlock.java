package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

final class ScriptBlock {
   ScriptRunner owner;
   int id = -1;
   int startNodeId = -1;

   /**
    * startNodeId starts at -1 and owner starts null, so set both before calling this.
    */
   final ScriptNode getStartNode() {
      return this.owner.getNode(this.startNodeId);
   }
}
