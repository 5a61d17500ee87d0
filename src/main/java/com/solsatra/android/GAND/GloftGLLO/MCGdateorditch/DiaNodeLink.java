/*
 * Links an id to a node index, resolved through the owner's getChild.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

final class DiaNodeLink {

    DiaScript owner;
    int nodeId = -1;
    int childIndex = -1;

    final DiaNode getChildNode() {
        return this.owner.getChild(this.childIndex);
    }
}
