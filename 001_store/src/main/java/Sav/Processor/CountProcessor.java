/*
 * Counts the start node for a CountQuery when it passes the owner's level and flag gate; the pass
 * runs inside the constructor.
 */
package Sav.Processor;

import java.io.IOException;

// Count处理器
class CountProcessor extends BaseWalker {
  private final CountQuery owner;

  CountProcessor(CountQuery owner, TrieNode root) throws IOException {
    super(owner);
    this.owner = owner;
    this.start = root;
    walk();
  }

  boolean prepare() throws IOException {
    if (start.canEnter(owner.minLevel, owner.flags)) {
      owner.count++;
    }
    return true;
  }
}
