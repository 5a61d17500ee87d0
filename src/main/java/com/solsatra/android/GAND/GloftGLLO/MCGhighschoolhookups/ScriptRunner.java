/*
 * Runs dialogue scripts that load reads from a resource: a node table, a root node, and blocks
 * that each name a start node. enterBlock picks a block and walks its auto-advancing start chain,
 * then advance follows link 0 from non-choice nodes until it reaches a node that waits for input.
 * When a chain ends and pendingDepth is positive, advance switches to the block with that id.
 * values and flags are the storage DiaCondition scripts read and write, and executeFunction is the
 * hook subclasses override to give script functions meaning.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

public class ScriptRunner {
    protected ScriptNode current;
    /**
     * Block id to continue with when advance reaches the end of a chain; 0 or less means stop, and
     * enterBlock and reset set it to -1.
     */
    protected int pendingDepth;

    private ScriptBlock currentBlock;
    private ScriptNode root;
    private ScriptNode[] nodes;
    private ScriptBlock[] blocks;
    int[] values;
    /**
     * Both storage arrays start with a single entry.
     */
    boolean[] flags = new boolean[1];
    /**
     * When false, DiaCondition skips function calls.
     */
    boolean active = true;

    void executeFunction(int functionId, int[] params, boolean write) {
        new StringBuffer(">>>> Error: ExecuteFunction() - Missing Function Definition for ID: ").append(functionId);
    }

    ScriptRunner() {
        this.values = new int[1];
    }

    void enterBlock(int blockId) {
        // The root node runs on block entry whenever pendingDepth is negative, which holds after
        // reset and after any earlier enterBlock.
        if (this.root != null && this.pendingDepth < 0) {
            this.root.execute();
        }

        this.currentBlock = null;
        // The first block with a matching id wins.
        for (int i = 0; i < this.blocks.length; ) {
            if (blockId == this.blocks[i].id) {
                this.currentBlock = this.blocks[i];
                break;
            }
            i++;
        }

        this.current = null;

        ScriptNode node = this.currentBlock.getStartNode();

        // Enters each auto-advancing node from the start node along link 0 and leaves current on
        // the last one entered; the first node without autoAdvance is not entered here, so the
        // next advance enters it.
        while ((node != null) && (node.autoAdvance)) {
            this.current = node;
            this.current.enter();
            node = this.current.getLink(0);
        }

        this.pendingDepth = -1;
    }

    /**
     * Returns true on reaching a node without autoAdvance, and false when there is no block or
     * start node, when it stops at a choice node, or when a chain ends with pendingDepth not
     * positive.
     */
    final boolean advance() {
        boolean result = false;

        if (this.currentBlock != null) {
            while (true) {
                if (this.current == null) {
                    this.current = this.currentBlock.getStartNode();
                    if (this.current == null) break;

                } else if (!this.current.isChoice) {
                    ScriptNode child = this.current.getLink(0);

                    if (child == null) {
                        if (this.pendingDepth <= 0) break;

                        // enterBlock sets pendingDepth back to -1, so each pending block id is
                        // followed only once.
                        enterBlock(this.pendingDepth);
                        continue;
                    } else {
                        this.current = child;
                    }
                } else {
                    break;
                }
                this.current.enter();

                if (!this.current.autoAdvance) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    void reset() {
        this.nodes = null;
        this.blocks = null;
        this.current = null;
        this.currentBlock = null;
        this.pendingDepth = -1;
    }

    /**
     * Packs the values and then the flags (true as 1) into one new int array, the layout that
     * CachingScriptRunner.loadState restores from.
     */
    final int[] getSaveState() {
        int[] snapshot = new int[this.values.length + this.flags.length];
        try {
            GameCanvas.copyArray(this.values, snapshot, this.values.length);
        } catch (Exception e) {
            new StringBuffer("GetSaveStateArray: ").append(e.toString());
        }

        for (int i = 0; i < this.flags.length; i++) {
            snapshot[i + this.values.length] = (this.flags[i]) ? 1 : 0;
        }

        return snapshot;
    }

    final void applyState() {
        this.current.simulate();
    }

    /**
     * Reads the whole script from resource fileId in a fixed order: node count, each node's
     * record, root id, block count, then each block's int id and start node id. Every ScriptNode
     * is created before any record is read.
     */
    final void load(int fileId) {
        reset();
        GameCanvas.openResource(fileId);

        short nodeCount = (short) GameCanvas.readShort();
        ScriptNode[] tmpNodes = null;

        if (nodeCount > 0) {
            tmpNodes = new ScriptNode[nodeCount];

            for (int i = 0; i < nodeCount; i++)
                tmpNodes[i] = new ScriptNode(this);

            for (int i = 0; i < nodeCount; i++) {
                // Leading short of each node record, read and discarded to stay aligned with the
                // stream.
                GameCanvas.readShort();

                ScriptNode node = tmpNodes[i];

                node.isChoice = (GameCanvas.readByte() != 0);
                node.autoAdvance = (GameCanvas.readByte() != 0);
                node.scripts = DiaCondition.loadAll(node.owner);

                int linkCount = GameCanvas.readByte();

                if (linkCount > 0) {
                    // Every link is loaded, but activeLinkCount starts at 0.
                    node.activeLinkCount = 0;
                    node.linkTargets = new int[linkCount];
                    node.linkScripts = new DiaCondition[linkCount][];
                    node.linkEnabled = new boolean[linkCount];

                    for (int j = 0; j < linkCount; j++) {
                        node.linkTargets[j] = (short) GameCanvas.readShort();
                        node.linkScripts[j] = DiaCondition.loadAll(node.owner);
                    }

                }
            }

        }
        this.nodes = tmpNodes;

        // An out-of-range root id makes getNode return null, and enterBlock then skips the root.
        short rootId = (short) GameCanvas.readShort();
        this.root = getNode(rootId);

        int blockCount = GameCanvas.readByte();
        ScriptBlock[] tmpBlocks = null;

        if (blockCount > 0) {
            tmpBlocks = new ScriptBlock[blockCount];

            int i = 0;
            while (i < blockCount) {
                tmpBlocks[i] = new ScriptBlock();

                ScriptBlock block = tmpBlocks[i];
                block.id = GameCanvas.readInt();
                block.startNodeId = (short) GameCanvas.readShort();
                block.owner = this;

                i++;
            }

        }
        this.blocks = tmpBlocks;
    }

    /**
     * Returns null for ids outside the node table instead of throwing.
     */
    final ScriptNode getNode(int id) {
        if (id < 0 || id >= this.nodes.length)
            return null;
        return this.nodes[id];
    }
}
