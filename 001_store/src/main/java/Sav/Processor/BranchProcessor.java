/*
 * Copies a branch under a target node for a DualSpanProcessor, one child at a time. Children for
 * which the owner does not report done are removed again. The whole pass runs in the constructor.
 */
package Sav.Processor;

import java.io.IOException;

  class BranchProcessor extends BaseWalker {
  TrieNode node;
  TrieNode child;
  boolean savedDone;
  private final DualSpanProcessor owner;

  BranchProcessor(DualSpanProcessor owner, TrieNode target, TrieNode branch)
    throws IOException {
    super(owner);
    this.owner = owner;
    this.start = target;
    node = branch;
    walk();
  }

  void walk() throws IOException {
    boolean debugFlag = TrieNode.debugFlag;
    // A branch whose only child sits at the target's anchor is unwrapped and passed to visitBranch
    // directly, with no cursor and no finish step.
    if (node.childCount == 1 && node.firstIndex == start.anchor) {
      node = node.childAt(node.firstIndex);
      owner.visitBranch(start, node);
    } else {
      walker = new Cursor(node, owner.minLevel);
      walker.mirror = start;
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
   * Each child gets a new node under start at the child's mark. done is cleared first so only this
   * child's outcome is seen. If the child set nothing, the new node is deleted and the earlier
   * flag is restored.
   */
  boolean visit() throws IOException {
    savedDone = owner.done;
    owner.done = false;
    current = new TrieNode(owner.hub, start.anchor);
    start.putChild(child.mark, current);
    owner.visitBranch(current, child);
    if (!owner.done) {
      start.deleteChild(child.mark);
      owner.done = savedDone;
    }
    return true;
  }

  /**
   * Adds a root key when the branch passes the span check and ORs that result into done.
   */
  void finish() throws IOException {
    if (node.spanCheck(owner.minLevel, owner.maxLevel, owner.flags)) {
      owner.done |= start.addRootKey();
    }
  }
}
