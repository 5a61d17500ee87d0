package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * An entry into a dialogue graph: the block id scripts select, and the index of its first node.
 */
final class DiaBlock {
   DiaProgram program;
   int id;
   int blockFlag;

   final DiaNode getRootNode() {
      return this.program.getNode(this.blockFlag);
   }
}
