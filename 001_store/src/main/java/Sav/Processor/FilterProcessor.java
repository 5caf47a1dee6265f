/*
 * Runs a pass for a NodeQuery during construction. It applies the owner's associations at the
 * start node when that node covers the items' common type and passes the level gate.
 */
package Sav.Processor;

import java.io.IOException;

// Filter处理器
class FilterProcessor extends BaseWalker {
  private final NodeQuery owner;

  FilterProcessor(NodeQuery owner, TrieNode root) throws IOException {
    super(owner);
    this.owner = owner;
    this.start = root;
    walk();
  }

  boolean prepare() throws IOException {
    walker.setListener(owner.step);
    if (start.covers(owner.items.commonType) && start.canEnter(owner.minLevel, owner.flags)) {
      owner.applyAssociations(walker, start);
    }
    return true;
  }
}
