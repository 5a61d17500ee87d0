/*
 * Represents one graph node: its action expressions and, for each outgoing target, a node index
 * and a condition list. refresh marks each target enabled when it has no conditions or they all
 * pass in executing mode, then runs the actions. getTarget addresses targets by their rank among
 * the enabled ones.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

final class DiaNode {

    DiaExpression[] actions;
    DiaExpression[][] conditions;
    int[] targets;
    boolean isTerminal = false;
    boolean isSkipped = false;

    int enabledCount;
    boolean[] enabled;
    DiaScript owner;

    DiaNode(DiaScript owner) {
        this.owner = owner;
    }

    /**
     * Maps a rank to a raw index by counting disabled entries. With enabled [false, true, true],
     * rank 1 picks target 2. A rank past the last enabled entry ends on the last entry, which is
     * returned only if enabled.
     */
    final DiaNode getTarget(int enabledIdx) {
        DiaNode result;
        int i, j, targetIdx;

        result = null;
        if (this.enabled != null) {
            i = 0;
            for (j = 0; i < this.enabled.length; j++) {
                if (!this.enabled[j]) {
                    i++;
                }
                if (j + 1 >= this.enabled.length || j - i >= enabledIdx) {
                    break;
                }
            }
            targetIdx = this.targets[j];
            result = ((targetIdx >= 0) && this.enabled[j])
                    ? this.owner.getChild(targetIdx) : null;
        }

        return result;
    }

    final void refresh() {
        int i;

        this.enabledCount = 0;
        if (this.enabled != null) {
            for (i = 0; i < this.enabled.length; i++) {
                this.enabled[i] = ((this.conditions[i] == null)
                        || DiaExpression.evaluateExecuting(this.conditions[i]));
                if (this.enabled[i]) {
                    this.enabledCount++;
                }
            }
        }
        runActions();
    }

    final void clearActions() {
        DiaExpression.evaluateQuiet(this.actions);
    }

    final void runActions() {
        DiaExpression.evaluateExecuting(this.actions);
    }
}
