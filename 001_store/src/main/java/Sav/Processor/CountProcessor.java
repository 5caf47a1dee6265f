package Sav.Processor;

import java.io.IOException;

// Count处理器
class CountProcessor extends BaseWalker {
  private final TimedQuery owner;

  CountProcessor(TimedQuery owner, TrieNode root) throws IOException {
    super(owner);
    this.owner = owner;
    this.start = root;
    walk();
  }

  boolean prepare() throws IOException {
    if (start.canEnter(owner.minLevel, owner.flags)) {
      owner.deadline++;
    }
    return true;
  }
}
