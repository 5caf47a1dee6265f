/*
 * Query that walks the trie into a PList as soon as it is built, because each constructor sets the
 * list and its ListOpStep and then calls run(). visit passes each loaded node to a LimitProcessor,
 * and visitPair passes loaded pairs to a ListStopWalker. A node for which ensureLoaded returns 0
 * is skipped. filterList builds a reduced list from an existing one.
 */
package Sav.Processor;

import java.io.IOException;

/** Query that filters associations into a list */

class TraceFilter extends Query {

     boolean filtered;
     PList list;
     ListOpStep listener;

     TraceFilter (TrieNode from, int baseLevel, int flags, PList list) throws IOException {
         super (from, baseLevel, flags);
         this.list = list;
         listener = new ListOpStep(this, list);
         // run() comes last because the walk writes through list and listener.
         run();
     }

     TraceFilter (TrieNode from, TrieNode to, int baseLevel, int maxLevel,
         int flags, PList list) throws IOException {
         super (from, to, baseLevel, maxLevel, flags);
         this.list = list;
         listener = new ListOpStep(this, list);
         run();
     }

     void visit (TrieNode n) throws IOException {
         if (n.ensureLoaded() == 0)
             return;
         new LimitProcessor (this, n, list);
     }

     void visitPair (TrieNode x, TrieNode y) throws IOException {
         if (x.ensureLoaded() == 0 || y.ensureLoaded() == 0)
             return;
         new ListStopWalker (this, x, y, list);
     }

     /* Makes a new association list from the entries of fromList
        none of whose type marks leads to a child of node that still
        matches the entry.
     */

     PList filterList (Cursor cursor, TrieNode node, PList fromList)
       throws IOException {
         Association input;
         PList list2 = new PList();
         // commonType starts at 61 and drops to one below each smaller kept mark; for example,
         // marks 12 and then 5 give 11 and then 4.
         list2.commonType = 61;
         input = (Association)fromList.getFirst();
         while (fromList.hasCurrent()) {
             if (TrieNode.debugFlag)
                 return fromList;

             Trace types = fromList.getTypes();
             Trace trace = types;
             // The loop stops at the first type mark whose child exists, and also matches input
             // when input has a trace; if trace ends null, no mark matched and the entry is kept.
             for ( ; trace != null; trace = trace.next) {
                 TrieNode node2;
                 int value = trace.mark;
                 if (input != null) {
                     node2 = node.descend(value);
                     if (node2 != null && (!input.has() || node2.matchWith(input.seeTrace,
                         input.seeNode, input.category, PN.OWN, input.sense, input.resolution)))
                         break;
                 }
                 else if (node.containsKey(value))
                     break;
             }
             if (trace == null) {
                 list2.add(types, input);
                 for (trace = types; trace != null; trace = trace.next) {
                     int t = trace.mark;
                     if (list2.commonType >= t)
                         list2.commonType = t-1;
                     if (TrieNode.debugFlag)
                         break;
                }
            }
            // Memory.control runs once per entry, and the cast needs cursor.listener to be a
            // ListOpStep.
            Memory.control(cursor.usedMemory, node, ((ListOpStep)cursor.listener).nodes);
            input = (Association)fromList.getNext();
            if (TrieNode.debugFlag)
                break;
        }
        return list2;
    }
}
