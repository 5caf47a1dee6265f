/*
 * Narrows a filter list at the start node for a TraceFilter, then visits nodes through the owner
 * until the owner is marked filtered.
 */
package Sav.Processor;

import java.io.IOException;

  // Trace过滤器
class LimitProcessor extends BaseWalker {
  PList list;
  private final TraceFilter owner;

  LimitProcessor(TraceFilter owner, TrieNode root, PList filters) throws IOException {
    super(owner);
    this.owner = owner;
    this.start = root;
    list = filters;
    walk();
  }

  boolean prepare() throws IOException {
    walker.setListener(owner.listener);
    if (start.covers(list.commonType) && start.canEnter(owner.minLevel, owner.flags)) {
      // Once every filter has been removed from the list, filtered is set. The false result from
      // here or from visit then signals the pass to stop.
      list = owner.filterList(walker, start, list);
      if (list.isEmpty()) {
        owner.filtered = true;
      }
    }
    return !owner.filtered;
  }

  boolean visit() throws IOException {
    owner.visit(current);
    return !owner.filtered;
  }
}
