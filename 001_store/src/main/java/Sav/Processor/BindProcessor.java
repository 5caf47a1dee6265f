/*
 * Walks one trie node for a ListSpanProcessor as soon as it is built, passing on the owner's
 * listener and applying its associations when the start node qualifies.
 */
package Sav.Processor;

import java.io.IOException;

  // Bind处理器
class BindProcessor extends BaseWalker {
  private final ListSpanProcessor owner;

  BindProcessor(ListSpanProcessor owner, TrieNode root) throws IOException {
    super(owner);
    this.owner = owner;
    this.start = root;
    walk();
  }

  boolean prepare() throws IOException {
    walker.setListener(owner.listener);
    return true;
  }

  void finish() throws IOException {
    if (start.canEnter(owner.minLevel, owner.flags)) {
      owner.applyAssociations(walker, start);
    }
  }
}
