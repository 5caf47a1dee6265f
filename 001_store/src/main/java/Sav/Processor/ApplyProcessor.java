/*
 * Runs a pass for a ListNodeQuery during construction. At the start node it applies the owner's
 * associations when that node covers the items' common type and passes the level and flag gate.
 */
package Sav.Processor;

import java.io.IOException;

// Apply处理器
class ApplyProcessor extends BaseWalker {
  private final ListNodeQuery owner;

  ApplyProcessor(ListNodeQuery owner, TrieNode root) throws IOException {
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
