/*
 * Copies a branch under a target node for a HubListProcessor, child by child. Afterwards it
 * applies the owner's associations to the target if the branch passes the level gate. The pass
 * runs in the constructor.
 */
package Sav.Processor;

import java.io.IOException;

  class SetBranchProcessor extends BaseWalker {
  TrieNode node;
  TrieNode child;
  boolean saved;
  private final HubListProcessor owner;

  SetBranchProcessor(HubListProcessor owner, TrieNode target, TrieNode branch)
    throws IOException {
    super(owner);
    this.owner = owner;
    this.start = target;
    node = branch;
    walk();
  }

  void walk() throws IOException {
    boolean debugFlag = TrieNode.debugFlag;
    // A branch whose only child sits at the target's anchor is unwrapped and handed straight to
    // visitBranch.
    if (node.childCount == 1 && node.firstIndex == start.anchor) {
      node = node.childAt(start.anchor);
      owner.visitBranch(start, node);
    } else {
      walker = new Cursor(node, owner.minLevel);
      walker.mirror = start;
      walker.setListener(owner.listener);
      while (walker.hasNext()) {
        child = walker.next();
        if (visit()) {
          continue;
        }
        if (debugFlag) return;
        break;
      }
      finish();
    }
  }

  /**
   * Each child gets a new node under start at its mark. matched is cleared so the child's own
   * result is visible, and the saved value is restored if the child did not match. The new node is
   * kept either way, unlike in BranchProcessor.
   */
  boolean visit() throws IOException {
    saved = owner.matched;
    owner.matched = false;
    current = new TrieNode(owner.hub, start.anchor);
    start.putChild(child.mark, current);
    owner.visitBranch(current, child);
    if (!owner.matched) {
      owner.matched = saved;
    }
    return true;
  }

  void finish() throws IOException {
    if (node.canEnter(owner.minLevel, owner.flags)) {
      owner.applyAssociations(walker, start);
    }
  }
}
