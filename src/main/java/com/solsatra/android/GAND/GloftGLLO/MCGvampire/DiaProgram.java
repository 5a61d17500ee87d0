/*
 * Loads a script of nodes and blocks from a MathUtil resource and steps through it. load fills the
 * nodes, the root node and the block table; selectBlock makes one block current, and advance moves
 * the current node along child 0 links past nodes marked skip. DiaCondition reads and assigns the
 * values and scriptActive arrays and calls executeFunction, which subclasses override.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

public class DiaProgram {
   private DiaBlock[] blocks;
   protected int depth;
   protected DiaNode current;
   private DiaBlock currentBlock;
   boolean enabled = true;
   private DiaNode[] nodes;
   /**
    * Integer variables that DiaCondition reads and assigns through references, indexed by the
    * decoded reference; the executor also adjusts element 0.
    */
   int[] values = new int[1];
   boolean[] scriptActive = new boolean[1];
   private DiaNode rootNode;

   DiaProgram() {
   }

   final DiaNode getNode(int index) {
      DiaNode node;
      if(index >= 0 && index < this.nodes.length) {
         node = this.nodes[index];
      } else {
         node = null;
      }

      return node;
   }

   void executeFunction(int id, int[] args, boolean applying) {
      (new StringBuffer()).append(">>>> Error: ExecuteFunction() - Missing Function Definition for ID: ").append(id);
   }

   /**
    * Walks from current along child 0, resetting each node reached, until it lands on a node not
    * marked skip, then returns true. It returns false when there is no block or no root, when
    * current is enabled, or when a node has no child and depth is 0 or less. With depth above 0 it
    * reselects block depth instead; continue jumps straight to the skip test, so the walk goes on
    * from the node selectBlock left.
    */
   final boolean advance() {
      boolean advanced = false;
      if(this.currentBlock != null) {
         do {
            if(this.current == null) {
               this.current = this.currentBlock.getRootNode();
               if(this.current == null) {
                  return advanced;
               }
            } else {
               if(this.current.enabled) {
                  return advanced;
               }

               DiaNode next = this.current.getChild(0);
               if(next == null) {
                  if(this.depth <= 0) {
                     return advanced;
                  }

                  this.selectBlock(this.depth);
                  if(this.current != null) {
                     continue;
                  }

                  this.current = this.currentBlock.getRootNode();
                  if(this.current == null) {
                     return advanced;
                  }
               } else {
                  this.current = next;
               }
            }

            this.current.reset();
         } while(this.current.skip);

         advanced = true;
      }

      return advanced;
   }

   final void clearCurrent() {
      this.current.clearCache();
   }

   /**
    * Reads, in order: a node count short; for each node a discarded short, enabled and skip bytes,
    * its action conditions, and a child count byte, then per child a short id and that child's
    * conditions. After the nodes come the root node index, the block count byte, and per block an
    * int id and a short flag.
    */
   final void load(int resourceId) {
      DiaBlock[] loadedBlocks = null;
      int blockIndex = 0;
      this.reset();
      MathUtil.seek(resourceId);
      short nodeCount = (short)MathUtil.readShort();
      DiaNode[] loadedNodes;
      if(nodeCount <= 0) {
         loadedNodes = null;
      } else {
         loadedNodes = new DiaNode[nodeCount];

         for(int i = 0; i < nodeCount; ++i) {
            loadedNodes[i] = new DiaNode(this);
         }

         for(int i = 0; i < nodeCount; ++i) {
            MathUtil.readShort();
            DiaNode node = loadedNodes[i];
            node.enabled = MathUtil.readByte() != 0;
            node.skip = MathUtil.readByte() != 0;
            node.actions = DiaCondition.readConditions(node.program);
            int childCount = MathUtil.readByte();
            if(childCount > 0) {
               node.childCount = 0;
               node.conditionIds = new int[childCount];
               node.conditions = new DiaCondition[childCount][];
               node.flags = new boolean[childCount];

               for(int child = 0; child < childCount; ++child) {
                  node.conditionIds[child] = (short)MathUtil.readShort();
                  node.conditions[child] = DiaCondition.readConditions(node.program);
               }
            }
         }
      }

      this.nodes = loadedNodes;
      // An out-of-range root index leaves rootNode null.
      this.rootNode = this.getNode((short)MathUtil.readShort());
      int blockCount = MathUtil.readByte();
      if(blockCount > 0) {
         loadedBlocks = new DiaBlock[blockCount];

         for(; blockIndex < blockCount; ++blockIndex) {
            loadedBlocks[blockIndex] = new DiaBlock();
            DiaBlock block = loadedBlocks[blockIndex];
            block.id = MathUtil.readInt();
            block.blockFlag = (short)MathUtil.readShort();
            block.program = this;
         }
      }

      this.blocks = loadedBlocks;
   }

   /**
    * Drops nodes, blocks and position but keeps values and scriptActive.
    */
   void reset() {
      this.nodes = null;
      this.blocks = null;
      this.current = null;
      this.currentBlock = null;
      this.depth = -1;
   }

   /**
    * blockId must match a loaded block; otherwise currentBlock is null and reading its root node
    * throws NullPointerException. Afterwards current is the last leading skip node, or null when
    * the root is not marked skip.
    */
   void selectBlock(int blockId) {
      if(this.rootNode != null && this.depth < 0) {
         this.rootNode.clearCurrent();
      }

      DiaBlock found = null;

      for(int i = 0; i < this.blocks.length; ++i) {
         if(blockId == this.blocks[i].id) {
            found = this.blocks[i];
            break;
         }
      }

      this.currentBlock = found;
      this.current = null;

      // pass through leading nodes flagged to be skipped
      for(DiaNode node = this.currentBlock.getRootNode(); node != null && node.skip; node = this.current.getChild(0)) {
         this.current = node;
         this.current.reset();
      }

      this.depth = -1;
   }
}
