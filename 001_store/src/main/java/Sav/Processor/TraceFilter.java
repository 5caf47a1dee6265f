package Sav.Processor;

import java.io.IOException;

/** Query that filters associations into a list */

class TraceFilter extends Query {

     boolean filtered;
     PList list;
     ListOpStep listener;

     TraceFilter (TrieNode from, int minlength, int maxlength, PList x) throws IOException {
         super (from, minlength, maxlength);
         list = x;
         listener = new ListOpStep(this, x);
         run();
     }

     TraceFilter (TrieNode from, TrieNode to, int minlength, int maxlength,
         int admin, PList x) throws IOException {
         super (from, to, minlength, maxlength, admin);
         list = x;
         listener = new ListOpStep(this, x);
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
        none of whose type marks leads to a child of w that still
        matches the entry.
     */

     PList filterList (Cursor cxt, TrieNode w, PList fromList)
       throws IOException {
         Association b;
         PList u = new PList();
         u.commonType = 61;
         b = (Association)fromList.getFirst();
         while (fromList.hasCurrent()) {
             if (TrieNode.debugFlag)
                 return fromList;

             Trace tw = fromList.getTypes();
             Trace hw = tw;
             for ( ; hw != null; hw = hw.next) {
                 TrieNode z;
                 int samp = hw.mark;
                 if (b != null) {
                     z = w.descend(samp);
                     if (z != null && (!b.has() || z.matchWith(b.seeTrace,
                         b.seeNode, b.category, 64, b.sense, b.resolution)))
                         break;
                 }
                 else if (w.containsKey(samp))
                     break;
             }
             if (hw == null) {
                 u.add(tw, b);
                 for (hw = tw; hw != null; hw = hw.next) {
                     int topmark = u.commonType;
                     int t = hw.mark;
                     if (topmark >= t)
                         u.commonType = t-1;
                     if (TrieNode.debugFlag)
                         break;
                }
            }
            Memory.control(cxt.usedMemory, w, ((ListOpStep)cxt.listener).nodes);
            b = (Association)fromList.getNext();
            if (TrieNode.debugFlag)
                break;
        }
        return u;
    }
}
