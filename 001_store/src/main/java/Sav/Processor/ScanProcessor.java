/*
 * Builds a result node for a ListHubQuery by walking the subtree below start. The owner visits
 * each node, and the owner's last result is attached under that node's mark. prepare narrows the
 * item list, walk drives the cursor, and finish hands resultNode to the owner.
 */
package Sav.Processor;

import java.io.IOException;

// Copy/Scan处理器
class ScanProcessor extends BaseWalker {
  TrieNode resultNode;
  PList resultList;
  private final ListHubQuery owner;

  ScanProcessor(ListHubQuery owner, TrieNode root) throws IOException {
    super(owner);
    this.owner = owner;
    this.start = root;
    walk();
  }

  void walk() throws IOException {
    boolean debugFlag = TrieNode.debugFlag;

    walker = new Cursor(start, owner.minLevel);
    // A false prepare skips all visits but still reaches finish, so the owner always receives
    // resultNode.
    if (prepare()) {
      while (true) {
        if (!walker.hasNext()) break;
        current = walker.next();
        if (!visit()) {
          if (debugFlag) return;
          break;
        }
      }
    }
    finish();
  }

  boolean prepare() throws IOException {
    resultNode = new TrieNode(owner.hub, start.anchor);
    resultNode.dirty = true;
    walker.setListener(new ResetBatch(owner, resultNode, owner.items));
    if (start.covers(owner.items.commonType)) {
      resultList = owner.filterList(walker, start, owner.items);
      if (TrieNode.debugFlag) {
        resultList = owner.items;
      }
    } else {
      resultList = owner.items;
    }
    // When start covers the lower connection, the narrowed list is empty and the gate passes, only
    // a root key is added and the walk is skipped.
    if (start.covers(PN.LOWER_CONNECTION) && resultList.isEmpty() && start.canEnter(owner.minLevel, owner.flags)) {
      resultNode.addRootKey();
      return false;
    }
    return true;
  }

  boolean visit() throws IOException {
    // For value nodes, the owner sees the narrowed list in items during the call, and its own list
    // is put back afterwards.
    if (current.mark == PN.VALUE) {
      PList save = owner.items;

      owner.items = resultList;
      owner.visit(current);
      owner.items = save;
      if (TrieNode.debugFlag) {
        owner.visit(current);
      }
    } else {
      owner.visit(current);
    }
    // last is consumed and reset so the same result is not attached at a later mark.
    if (owner.last != null) {
      resultNode.putChild(current.mark, owner.last);
      owner.last = null;
    }
    return true;
  }

  void finish() throws IOException {
    owner.setLast(resultNode);
  }
}
