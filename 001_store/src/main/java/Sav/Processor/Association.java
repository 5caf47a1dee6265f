/*
 * Reads and writes sets of concepts stored in a Hub's trie, keeping a cursor-like state of
 * position, view and current item. Navigation calls (con, uncon, see, regain) change only traces.
 * Each query first calls has() to resolve conNode and seeNode from those traces. It then either
 * reads the trie directly or hands this association, and possibly a second one, to an
 * AssociationPair for counting, combining, collecting and clearing. Writes go through conWrite(),
 * which creates the position's path, and end in noteSet or noteClear, which count the write in
 * state. Iteration keeps its place in item, which con saves and uncon restores, so loops may
 * descend into an item and come back.
 */
package Sav.Processor;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/* An association is a set of concepts held as paths in the trie of a
   Hub. It is read and written at a position (con) and through a view
   (see) under that position; its concepts are the view's prefix
   followed by the paths of the view's node.

   Nodes are looked up again from the traces on every call, so a
   position stays valid when the hub is stored or reset.
*/

public class Association {

    /**
     * Several associations may share one hub through the package constructor, and each one
     * increments its observation count when built.
     */
    Hub hub;
    /**
     * These are cached results of has() or conWrite() and go stale when the traces change, so
     * readers refresh them through has() before use.
     */
    TrieNode conNode, seeNode;
    Trace conTrace = new Trace();
    Trace seeTrace = new Trace();
    /**
     * Held relative to conNode. getNext resumes after it, con() with no argument descends into it,
     * and a missed get(Concept) leaves the looked-up identifier here.
     */
    Trace item;                     // current item, from the position
    Vector frames = new Vector();   // outer positions: {conTrace, seeTrace, item}
    /**
     * Default modes passed to the trie and pair calls on this side; when a second association
     * takes part, its own category, sense and resolution are used for its side.
     */
    int category = PN.VALUE;
    int sense = PN.OWN;
    int resolution = 0;
    boolean complete;
    /**
     * Counts writes whose noteSet saw hub.setUp() return true.
     */
    long state;

    public Association () {
        hub = new Hub();
        hub.observation++;
    }

    Association (Hub h) {
        hub = h;
        hub.observation++;
    }

    /**
     * Builds a hub over the file at path, passing writable through to it.
     */
    public Association (String path, boolean writable) throws IOException {
        hub = new Hub(path, writable);
        hub.observation++;
    }

    /* Position and view */

    static Trace trace (int mark) {
        // Builds a one-step trace: an empty head linked to a single link carrying mark.
        Trace t = new Trace();
        t.next = new Trace(mark);
        return t;
    }

    Association push (Trace t) {
        // The current triple is saved before anything changes, so uncon puts back exactly this
        // position, view and item.
        frames.addElement(new Trace[] {conTrace, seeTrace, item});
        // t is appended to a clone, not to the conTrace object just stored in frames.
        conTrace = (Trace)conTrace.clone();
        conTrace.getLast().insert(t);
        // A new position starts with an empty view and no current item.
        seeTrace = new Trace();
        item = null;
        return this;
    }

    public Association con (int mark) {
        return push(trace(mark));
    }

    public Association con (Concept c) {
        // A null concept pushes no frame, so an uncon meant to match it would pop an outer frame
        // instead.
        if (c == null)
            return this;
        return push(c.identifier);
    }

    public Association con (String s) {
        return con(new Concept(s));
    }

    public Association con () {
        // With no current item an empty trace is pushed, which still adds a frame for uncon to
        // pop.
        return push(item == null ? new Trace() : item);
    }

    public Association uncon () {
        // Popping with no saved frames leaves the position as it is.
        if (frames.isEmpty())
            return this;
        Trace[] f = (Trace[])frames.lastElement();
        frames.removeElementAt(frames.size()-1);
        conTrace = f[0];
        seeTrace = f[1];
        item = f[2];
        return this;
    }

    /**
     * Returns to the root position with an empty view, discarding every saved frame.
     */
    public void regain () {
        frames.removeAllElements();
        conTrace = new Trace();
        seeTrace = new Trace();
        item = null;
    }

    public void see (int mark) {
        seeTrace = trace(mark);
    }

    public void see (Concept c) {
        // A null concept resets the view to empty, the same as see().
        seeTrace = c == null ? new Trace() : (Trace)c.identifier.clone();
    }

    public void see (String s) {
        see(new Concept(s));
    }

    public void see () {
        seeTrace = new Trace();
    }

    public Trace getConTrace () {
        return (Trace)conTrace.clone();
    }

    /* Finds the nodes of the position and the view; true if the view
       holds anything. */

    public boolean has () throws IOException {
        // Uses lookup, unlike conWrite which inserts the path; if the position is absent, both
        // nodes become null and the result is false.
        conNode = hub.node.lookup(conTrace);
        seeNode = conNode == null ? null : conNode.lookup(seeTrace);
        return seeNode != null && seeNode.hasData();
    }

    TrieNode conWrite () throws IOException {
        // Inserts the position's path if it is absent, so every write has a node to bind under.
        conNode = hub.node.insertPath(conTrace);
        return conNode;
    }

    public boolean has (int mark) throws IOException {
        return has() && seeNode.containsKey(mark);
    }

    public boolean has (Concept c) throws IOException {
        // Called only to refresh conNode; the concept is looked up from the position, not from the
        // view.
        has();
        if (conNode == null)
            return false;
        TrieNode n = conNode.lookup(c.identifier);
        return n != null && n.canEnter(category, resolution);
    }

    public boolean has (String s) throws IOException {
        return has(new Concept(s));
    }

    public boolean hasConcept () throws IOException {
        has();
        return conNode != null && conNode.hasRootKey();
    }

    public boolean hasConcept (int k) throws IOException {
        has();
        return conNode != null && conNode.covers(k);
    }

    public boolean hasCriterion () throws IOException {
        return hasCriterion(category);
    }

    public boolean hasCriterion (int k) throws IOException {
        has();
        return conNode != null && conNode.canEnter(k, resolution);
    }

    public boolean hasConnect (int k) throws IOException {
        has();
        return conNode != null && conNode.hasEdge(k);
    }

    public boolean hasConnect (int k, Association a) throws IOException {
        // Checking a first makes its seeTrace and seeNode current before they are matched under
        // child k of this position.
        if (!a.has())
            return false;
        has();
        return conNode != null && conNode.matchChildAt(k, a.seeTrace, a.seeNode,
                                    a.category, PN.OWN, a.sense, a.resolution);
    }

    public boolean hasDenotation () throws IOException {
        return has() && seeNode.isLowerKey();
    }

    public boolean hasDesignation () throws IOException {
        return has() && seeNode.isUpperKey();
    }

    /* Iteration over the items of the view */

    Concept found (TrieNode n) {
        // With no node there is no item; item is then left unchanged.
        if (n == null)
            return null;
        item = n.pathTo(conNode);
        // Drops zero links after a NUMBER link while a link of mark at most 31 follows them. For
        // example, NUMBER→0→0→7 becomes NUMBER→7, while NUMBER→0 alone and NUMBER→0→40 stay
        // unchanged.
        for (Trace t = item; t.next != null; t = t.next)    // the trie pads numbers with 0 digits
            while (t.mark == PN.NUMBER && t.next.mark == 0 && t.next.next != null && t.next.next.mark <= 31)
                t.next = t.next.next;
        return new Concept(item);
    }

    public Concept getFirst (int k) throws IOException {
        if (!has())
            return null;
        // The view node itself is the first item when it qualifies for k at the current
        // resolution; otherwise the search continues with nextNode, bounded by seeNode.
        if (seeNode.canEnter(k, resolution))
            return found(seeNode);
        return found(seeNode.nextNode(k, resolution, seeNode));
    }

    public Concept getNext (int k) throws IOException {
        if (item == null)
            return getFirst(k);
        if (!has())
            return null;
        // Finds the last item again from the position, then walks its parents to confirm it still
        // lies under the view node. If it does not, or it cannot be found, iteration ends with
        // null.
        TrieNode n = conNode.skipTo(item);
        TrieNode p = n;
        while (p != null && p != seeNode)
            p = p.parent;
        if (p == null)
            return null;
        n.ensureLoaded();
        return found(n.nextNode(k, resolution, seeNode));
    }

    public Concept getLast (int k) throws IOException {
        if (!has())
            return null;
        // Only the last node for k is tried; if it fails the resolution check, null is returned
        // without searching backward.
        TrieNode n = seeNode.lastNode(k);
        if (n == null || !n.canEnter(k, resolution))
            return null;
        return found(n);
    }

    /**
     * Returns null for zero matches or for more than one.
     */
    public Concept getIfOne (int k) throws IOException {
        Concept c = getFirst(k);
        // getNext moves item, so it is saved and restored, leaving the iteration where getFirst
        // put it.
        Trace t = item;
        if (c == null || getNext(k) != null)
            c = null;
        item = t;
        return c;
    }

    public Concept getIfOne () throws IOException {
        return getIfOne(category);
    }

    public Concept get (Concept c) throws IOException {
        return get(c, category);
    }

    public Concept get (Concept c, int k) throws IOException {
        has();
        TrieNode n = conNode == null ? null : conNode.lookup(c.identifier);
        // On a miss item still becomes a clone of c's identifier, so a following con() descends
        // into c even though nothing is stored there.
        if (n == null || !n.canEnter(k, resolution)) {
            item = (Trace)c.identifier.clone();
            return null;
        }
        return found(n);
    }

    public Concept get (String s) throws IOException {
        return get(new Concept(s));
    }

    public long power () throws IOException {
        return power(category);
    }

    public long power (int k) throws IOException {
        return new AssociationPair(this).countRange(k, resolution);
    }

    public long power (int k, int s) throws IOException {
        return new AssociationPair(this).countFrom(k, s, resolution);
    }

    /**
     * Counting against a uses a's category, sense and resolution, not this one's.
     */
    public long power (Association a) throws IOException {
        return new AssociationPair(this, a).countFrom(a.category, a.sense, a.resolution);
    }

    /* Derived associations */

    public Association get () throws IOException {
        return get(category);
    }

    public Association get (int k) throws IOException {
        // The result lives on a fresh hub of its own and is written with sense OWN, whatever sense
        // this association has.
        return new Association().set(this, k, PN.OWN, resolution);
    }

    /* Combination with a: the category, then the senses and the
       resolutions of this and of a. */

    public Association get (Association a) throws IOException {
        return get(a, a.category, sense, a.sense, resolution, a.resolution);
    }

    public Association get (Association a, int k, int s1, int s2) throws IOException {
        return get(a, k, s1, s2, resolution, a.resolution);
    }

    public Association get (Association a, int k, int s1, int s2, int r) throws IOException {
        return get(a, k, s1, s2, r, a.resolution);
    }

    /**
     * The five ints follow the order of the shorter overloads: category, this side's sense, a's
     * sense, this side's resolution, a's resolution.
     */
    public Association get (Association a, int i, int j, int k, int l, int m) throws IOException {
        return new AssociationPair(this, a).combine(i, j, k, l, m);
    }

    public Association getConnect (int k) throws IOException {
        // con(int) always pushes a frame, so the uncon below always pops the one it added.
        con(k);
        Association a = get();
        uncon();
        return a;
    }

    /* The values of each name; a name without values is a value itself. */

    public Association getValues () throws IOException {
        Association a = new Association();
        // Inside the loop, con overwrites item, but each uncon restores it, which getNext needs to
        // resume after c.
        for (Concept c = getFirst(PN.SVALUE); c != null; c = getNext(PN.SVALUE)) {
            con(c);
            if (hasConnect(PN.VALUE)) {
                // con(PN.VALUE) pushes a second frame; the inner uncon pops it, and the outer
                // uncon pops the frame for c.
                a.set(con(PN.VALUE));
                uncon();
            } else
                a.set(c);
            uncon();
        }
        return a;
    }

    public Association getNames () throws IOException {
        // Keeps only the SVALUE items that have a VALUE connection, the names as opposed to plain
        // values.
        Association a = new Association();
        for (Concept c = getFirst(PN.SVALUE); c != null; c = getNext(PN.SVALUE)) {
            con(c);
            if (hasConnect(PN.VALUE))
                a.set(c);
            uncon();
        }
        return a;
    }

    public Association getName () throws IOException {
        Association a = new Association();
        for (Concept c = getFirst(PN.VALUE); c != null; c = getNext(PN.VALUE))
            a.set(c.getName());
        return a;
    }

    public Association getMean () throws IOException {
        Association a = new Association();
        for (Concept c = getFirst(PN.VALUE); c != null; c = getNext(PN.VALUE))
            a.set(c.getMean());
        return a;
    }

    public Association getValue (Association key) throws IOException {
        PList list = new PList();
        // A one-entry list with connection type VALUE, which collectFrom follows from the SVALUE
        // items that match key.
        list.add(PN.VALUE, null);
        return new AssociationPair(this, key).collectFrom(PN.SVALUE, key.sense, key.resolution, list);
    }

    public Association getDenotation () throws IOException {
        Association a = get();
        // Clears, in the copy, the view for each mark from PN.STRING to PN.SPECIFIC inclusive.
        for (int m = PN.STRING; m <= PN.SPECIFIC; m++) {
            a.see(m);
            a.clear();
        }
        // The view is reset, so the returned association shows everything that remains.
        a.see();
        return a;
    }

    /* Relations given by a list of connection types and associations */

    public Association getBy (int k, PList list) throws IOException {
        return new AssociationPair(this).nodesRange(k, resolution, list);
    }

    public Association getBy (Association a, PList list) throws IOException {
        return new AssociationPair(this, a).nodesFrom(a.category, a.sense, a.resolution, list);
    }

    public Association getBy (Association a, int k, PList list) throws IOException {
        return new AssociationPair(this, a).nodesFrom(k, a.sense, a.resolution, list);
    }

    public Association getBy (Association a, int k, int s, int r, PList list) throws IOException {
        return new AssociationPair(this, a).nodesFrom(k, s, r, list);
    }

    public Association getConnection (Association a, PList list) throws IOException {
        return new AssociationPair(this, a).collectFrom(a.category, a.sense, a.resolution, list);
    }

    public Association getConnection (Association a, int k, PList list) throws IOException {
        return new AssociationPair(this, a).collectFrom(k, a.sense, a.resolution, list);
    }

    public Association getConnection (Association a, int k, int s, PList list) throws IOException {
        return new AssociationPair(this, a).collectFrom(k, s, a.resolution, list);
    }

    public PList getConnectionList (Association a, PList list) throws IOException {
        return new AssociationPair(this, a).pathsFrom(a.category, a.sense, a.resolution, list);
    }

    public PList getConnectionList (Association a, int k, int s, PList list) throws IOException {
        return new AssociationPair(this, a).pathsFrom(k, s, a.resolution, list);
    }

    public void setConnection (Association a, PList list) throws IOException {
        new AssociationPair(this, a).setFrom(a.category, a.sense, a.resolution, list);
    }

    public void clearConnection (Association a, PList list) throws IOException {
        new AssociationPair(this, a).removeFrom(a.category, a.sense, a.resolution, list);
    }

    /* Writing */

    public Association set (Concept c) throws IOException {
        // Binds c under the position with no source node, using this association's category, sense
        // and resolution.
        conWrite().bindSimple(c.identifier, null, category, sense, resolution);
        noteSet();
        return this;
    }

    public Association set (String s) throws IOException {
        return set(new Concept(s));
    }

    public Association set (Association a) throws IOException {
        return set(a, a.category, a.sense, a.resolution);
    }

    public Association set (Association a, int k, int s, int r) throws IOException {
        // Nothing is written when a's view holds nothing.
        if (!a.has())
            return this;
        conWrite().bindSimple(a.seeTrace, a.seeNode, k, s, r);
        noteSet();
        return this;
    }

    /**
     * Marks the position itself as a root key, then counts the write.
     */
    public void setConcept () throws IOException {
        conWrite().addRootKey();
        noteSet();
    }

    public Concept createNewConcept () throws IOException {
        Trace t = seeTrace;
        // Switches to the NUMBER view only to find the last numbered item; the caller's view is
        // put back right after.
        see(PN.NUMBER);
        Concept c = getLast(PN.SVALUE);
        seeTrace = t;
        // The new concept is the last number plus one, or 1 when there is none. For example, if
        // the last item is 41, then 42 is stored and returned. item is left at the last number
        // found.
        c = new Concept(c == null ? 1 : c.toInteger()+1);
        set(c);
        return c;
    }

    public boolean setConnect (int k, Concept c) throws IOException {
        boolean b = conWrite().bindChild(k, c.identifier, null, category, sense, resolution);
        // noteSet runs even when bindChild returns false.
        noteSet();
        return b;
    }

    public boolean setConnect (int k, String s) throws IOException {
        return setConnect(k, new Concept(s));
    }

    public boolean setConnect (int k, Association a) throws IOException {
        if (!a.has())
            return false;
        boolean b = conWrite().bindChild(k, a.seeTrace, a.seeNode, a.category, a.sense, a.resolution);
        noteSet();
        return b;
    }

    /* Each item x becomes the class path x:c; with type OWN (64) x
       stays an item as well. The items are also set into out. */

    public void appendClassMean (Concept c, int type, int level, boolean asName,
                                 boolean collect, Association out) throws IOException {
        Vector v = new Vector();
        // Every item is read before any write, so the iteration sees only the items that existed
        // on entry.
        for (Concept x = getFirst(PN.VALUE); x != null; x = getNext(PN.VALUE))
            v.addElement(x);
        for (int i = 0; i < v.size(); i++) {
            Concept x = (Concept)v.elementAt(i);
            if (collect)
                out.set(x);
            // Each item's path is inserted under the position, so the write has a node even if the
            // item is absent.
            TrieNode n = conWrite().insertPath(x.identifier);
            if (type != PN.OWN)
                n.removeRootKey();
            // Binds c as the VALUE child of x with this association's category, sense and
            // resolution.
            n.bindChild(PN.VALUE, c.identifier, null, category, sense, resolution);
        }
        noteSet();
    }

    public void clear () throws IOException {
        // Clears every item of this association's category at its resolution through a
        // single-sided pair.
        new AssociationPair(this).clearRange(category, resolution);
    }

    public void clear (Concept c) throws IOException {
        // Nothing is cleared when the position is absent; otherwise noteClear prunes what the
        // removal left empty.
        has();
        if (conNode == null)
            return;
        conNode.clearAt(c.identifier, null, category, sense, resolution);
        noteClear();
    }

    public void clear (String s) throws IOException {
        clear(new Concept(s));
    }

    public void clear (Association a) throws IOException {
        new AssociationPair(this, a).clearWith(a.category, a.sense, a.resolution);
    }

    public void clearConnect (int k) throws IOException {
        has();
        // Pruning and the state count happen only when removeKey reports that something was
        // removed.
        if (conNode != null && conNode.removeKey(k))
            noteClear();
    }

    public void clearConnect (int k, Concept c) throws IOException {
        has();
        // As with clearConnect(k), noteClear runs only when clearChildAt returns true.
        if (conNode != null && conNode.clearChildAt(k, c.identifier, null, category, sense, resolution))
            noteClear();
    }

    /**
     * state grows only when hub.setUp() returns true.
     */
    void noteSet () {
        if (hub.setUp())
            ++state;
    }

    /**
     * Empty nodes under the position are pruned before the write is counted.
     */
    void noteClear () throws IOException {
        if (conNode != null)
            conNode.pruneEmpty();
        noteSet();
    }

    /* Modes */

    public int getSense () {
        return sense;
    }

    public void setSense (int s) {
        sense = s;
    }

    /**
     * sense packs flags; the OWN bit and the MARK bits are read separately here.
     */
    public int getSense0 () {
        return sense & PN.OWN;
    }

    public int getSense1 () {
        return sense & PN.MARK;
    }

    public void setSense0 () {
        sense |= PN.OWN;
    }

    /**
     * ORs s into sense; no bit is ever cleared this way, so setSense is the only way to reset
     * them.
     */
    public void setSense1 (int s) {
        sense |= s;
    }

    public int getResolution () {
        return resolution;
    }

    public void setResolution (int r) {
        resolution = r;
    }

    public void setCategory (int k) {
        category = k;
    }

    public void setComplete (boolean b) {
        complete = b;
    }

    /* The page and its file */

    public void open () throws IOException {
        hub.open();
    }

    public void open (boolean writable) throws IOException {
        hub.open(writable);
    }

    public void close () throws IOException {
        hub.close();
    }

    public void save () throws IOException {
        hub.save();
    }

    public void store () throws IOException {
        hub.store();
    }

    public void restore () throws IOException {
        hub.restore();
    }

    public boolean delete () throws IOException {
        return hub.delete();
    }

    /**
     * Reflects the writable flag of the hub's file store.
     */
    public boolean isModifiable () {
        return hub.fileStore.writable;
    }

    public File getFile () {
        return hub.getFile();
    }

    public String getAbsolutePath () {
        return hub.getAbsolutePath();
    }
}
