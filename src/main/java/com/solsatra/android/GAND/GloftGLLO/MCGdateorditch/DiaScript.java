/*
 * Holds one loaded node graph and walks it. load reads the nodes, a root and a table of id links
 * from a GameScreen section. seekNode jumps to a link's node, and advance follows first enabled
 * targets until it reaches a node not marked skipped, refreshing each node it enters. Refreshing
 * runs expressions that read and write enabledFlags and values and call executeCommand, which
 * DiaCommandScript overrides, and walking stops at a terminal node, where the caller picks a
 * child.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

public class DiaScript {

    private DiaNodeLink currentRef;
    boolean[] enabledFlags = new boolean[1];
    int[] values = new int[1];
    boolean enabled = true;
    private DiaNodeLink[] nodeTable;
    protected DiaNode current;
    private DiaNode root;
    private DiaNode[] nodes;
    /**
     * Set to -1 after seekNode or reset, and to a link id by the game. advance seeks back to it
     * only when it is positive.
     */
    int activeIndex;

    DiaScript() {
    }

    void seekNode(int id) {
        int i = 0;
        DiaNodeLink diaNodeLink = null;

        // Root actions run unless activeIndex is 0 or more, as it is when advance seeks back to
        // it.
        if ((this.root != null) && (this.activeIndex < 0)) {
            this.root.runActions();
        }

        while (true) {
            if (i < this.nodeTable.length) {
                // id must match a link's nodeId. The first match wins.
                if (id == this.nodeTable[i].nodeId) {
                    diaNodeLink = this.nodeTable[i];
                    break;
                }
                i++;
                continue;
            }
            break;
        }
        this.currentRef = diaNodeLink;
        this.current = null;

        // Enters skipped nodes from the link's node through each one's first enabled target,
        // refreshing each. current is left on the last skipped node, or null if the first node
        // isn't skipped, and advance continues from there.
        for (DiaNode diaNode = this.currentRef.getChildNode(); (diaNode != null) && diaNode.isSkipped;
                diaNode = this.current.getTarget(0)) {
            this.current = diaNode;
            this.current.refresh();
        }
        this.activeIndex = -1;
    }

    void reset() {
        // Drops the graph and position but leaves enabledFlags and values as they are.
        nodes = null;
        nodeTable = null;
        current = null;
        currentRef = null;
        activeIndex = -1;
    }

    /**
     * Per node, the stream holds a short, a terminal byte, a skipped byte, the actions, a byte
     * target count and, for each target, a short node index and its conditions. After the nodes
     * come a short root index, a byte link count and, for each link, an int id and a short node
     * index.
     */
    final void load(int id) {
        DiaNode[] nodes;
        int i, j;
        DiaNodeLink[] nodeTable = null;
        short slotCount, nodeCount;
        int targetCount, skipCount;

        reset();

        GameScreen.openSection(id);

        nodeCount = (short) GameScreen.readShort();
        if (nodeCount <= 0) {
            nodes = null;
        } else {
            nodes = new DiaNode[nodeCount];
            for (i = 0; i < nodeCount; i++) {
                nodes[i] = new DiaNode(this);
            }

            for (i = 0; i < nodeCount; i++) {
                slotCount = (short) GameScreen.readShort();
                nodes[i].isTerminal = (GameScreen.readByte() != 0);
                nodes[i].isSkipped = (GameScreen.readByte() != 0);

                nodes[i].actions = DiaExpression.loadExpressions(nodes[i].owner);
                targetCount = GameScreen.readByte();
                if (targetCount > 0) {
                    nodes[i].enabledCount = 0;
                    nodes[i].targets = new int[targetCount];
                    nodes[i].conditions = new DiaExpression[targetCount][];
                    nodes[i].enabled = new boolean[targetCount];
                    for (j = 0; j < targetCount; j++) {
                        // A negative index makes getTarget return null for that target.
                        nodes[i].targets[j] = (short) GameScreen.readShort();
                        nodes[i].conditions[j] = DiaExpression.loadExpressions(nodes[i].owner);
                    }
                }
            }

        }

        this.nodes = nodes;
        this.root = getChild((short) GameScreen.readShort());
        skipCount = GameScreen.readByte();
        if (skipCount > 0) {
            nodeTable = new DiaNodeLink[skipCount];
            for (i = 0; i < skipCount; i++) {
                nodeTable[i] = new DiaNodeLink();
                nodeTable[i].nodeId = GameScreen.readInt();
                nodeTable[i].childIndex = (short) GameScreen.readShort();
                nodeTable[i].owner = this;
            }

        }
        this.nodeTable = nodeTable;
    }

    void executeCommand(int commandIdx, int[] args, boolean flag) {
         new StringBuffer(">>>> Error: ExecuteFunction() - Missing Function Definition for ID: ").append(commandIdx);
    }

    /**
     * Returns true after moving to a non-skipped node. Returns false when current is terminal, no
     * link was sought, or the path ends with activeIndex at 0 or below. A positive activeIndex is
     * sought only once, because seekNode resets it to -1.
     */
    final boolean advance() {
        DiaNode target;
        do_label:
        {
            target = null;
            if (this.currentRef != null) {
                do {
                    if (this.current == null) {
                        this.current = this.currentRef.getChildNode();
                        if (this.current == null) {
                            target = null;
                            break do_label;
                        }

                    } else if (this.current.isTerminal) {
                        target = null;
                        break do_label;

                    } else {
                        target = this.current.getTarget(0);
                        if (target == null) {
                            if (this.activeIndex <= 0) {
                                target = null;
                                break do_label;
                            }
                            seekNode(this.activeIndex);
                            if (this.current != null) {
                                // continue jumps to the isSkipped test, so the node seekNode
                                // already refreshed isn't refreshed again.
                                continue;
                            }
                            // seekNode found no skipped node, so the link's own node is entered
                            // and refreshed here.
                            this.current = this.currentRef.getChildNode();
                            if (this.current == null) {
                                break do_label;
                            }

                        } else {
                            this.current = target;
                        }
                    }
                    this.current.refresh();
                } while (this.current.isSkipped);
                target = this.current;
            }
        }

        return target != null;
    }

    /**
     * current must be non-null. Its conditions are not re-evaluated.
     */
    final void runCurrent() {
        this.current.runActions();
    }

    /**
     * Out-of-range indices, including -1 and negative targets, give null. nodes must be loaded.
     */
    final DiaNode getChild(int idx) {
        return ((idx < 0) || (idx >= this.nodes.length)) ? null : this.nodes[idx];
    }
}
