/*
 * Tests an ordered set of concepts and its cursor: sorted order, saving to a file and reopening
 * read-only, moving into and out of positions, set operations on whole associations, relations
 * between associations, and the stored copy kept by PromptAssociation. Helpers build two-part
 * concepts, fill associations from names, and list what a walk of kind 57 or 56 returns.
 */
package Sav.Processor;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssociationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a two-part concept that prints as a:b, such as Data:1.
     */
    static Concept path(String a, int b) {
        return new Concept(new Concept(a), 57, new Concept(b));
    }

    static Association of(String... names) throws Exception {
        Association a = new Association();
        for (String s : names)
            a.set(s);
        return a;
    }

    /**
     * Walks with getFirst/getNext of the given kind, putting ';' after each concept; an empty walk
     * gives "".
     */
    static String list(Association a, int k) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Concept c = a.getFirst(k); c != null; c = a.getNext(k))
            sb.append(c).append(';');
        return sb.toString();
    }

    @Test public void conceptsComeBackInOrder() throws Exception {
        // Concepts come back sorted rather than in insertion order: uppercase Bob comes before
        // lowercase alice, and 12, 7, 2 come back as 2;7;12, compared as numbers.
        assertEquals("Bob;alice;carl;", list(of("carl", "Bob", "alice"), 57));
        Association n = new Association();
        for (int i = 12; i > 0; i -= 5)
            n.set(new Concept(i));
        assertEquals("2;7;12;", list(n, 57));
    }

    @Test public void baseFileIsClosedAndReopened() throws Exception {
        String f = new File(tmp.getRoot(), "t.ass").getPath();
        // true creates a writable base; reopening with false gives a non-modifiable one that still
        // holds what was set before close.
        Association a = new Association(f, true);
        a.set(path("Data", 1)).set(path("Data", 2)).set("Color");
        a.close();
        Association b = new Association(f, false);
        assertFalse(b.isModifiable());
        assertEquals("Color", b.getFirst(57).toString());
        // Calling store between getFirst and getNext must not lose the walk's place.
        b.store();
        assertEquals("Data:1", b.getNext(57).toString());
        assertEquals("Color;Data:1;Data:2;", list(b, 57));
        b.close();
    }

    @Test public void cursorWalksPositionsAndViews() throws Exception {
        Association a = of("$Content", "Color");
        a.set(path("Data", 1)).set(path("Data", 2));
        // con("Data").con(57) puts the cursor at Data's values; con().con(57) then enters 1, which
        // has nothing below it, and each pair of uncon calls climbs back so getNext resumes after
        // 1.
        a.con("Data").con(57);
        assertEquals("1", a.getFirst(56).toString());
        a.con().con(57);
        assertNull(a.getFirst(56));
        a.uncon().uncon();
        assertEquals("2", a.getNext(56).toString());
        assertNull(a.getNext(56));
        a.uncon().uncon();
        assertEquals("Color;Data;$Content;", list(a, 56));
        // see(38) changes the view so that $Content is last; see() goes back, leaving the cursor
        // after the last concept.
        a.see(38);
        assertEquals("$Content", a.getLast(56).toString());
        a.see();
        assertNull(a.getNext(56));
        assertEquals("Data", a.get(new Concept("Data"), 56).toString());
        // get needs the exact name, so the prefix Dat finds nothing.
        assertNull(a.get(new Concept("Dat"), 56));
        // createNewConcept under Data gives the number after 2.
        assertEquals(3, a.con("Data").con(57).createNewConcept().toInteger());
        assertEquals("1;2;3;", list(a, 56));
        a.regain();
        assertTrue(a.uncon().has());
    }

    @Test public void setAndClearAssociations() throws Exception {
        Association a = of("x", "y", "z");
        // clear removes y and ignores w, which was absent; power counts the shared concepts w and
        // z, and get keeps only the shared ones.
        a.clear(of("y", "w"));
        assertEquals("x;z;", list(a, 57));
        a.set(of("w"));
        assertEquals("w;x;z;", list(a, 57));
        assertEquals(2, a.power(of("w", "z", "v")));
        assertEquals("w;", list(a.get(of("w", "v")), 57));
    }

    @Test public void relationsAreSetAndQueried() throws Exception {
        Association base = new Association();
        Association bob = of("Bob"), london = of("London");
        base.set(bob).set(of("Alice"));
        PList rel = new PList();
        rel.add(59, london);
        base.setConnection(bob, rel);
        // getBy keeps only the members that have the relation; a null target in a PList matches
        // any target.
        assertEquals("Bob;", list(base.getBy(of("Alice", "Bob"), rel), 57));
        PList any = new PList();
        any.add(59, null);
        assertEquals("London;", list(base.getConnection(bob, any), 57));
        base.clearConnection(bob, rel);
        assertFalse(base.getBy(bob, rel).has());
    }

    @Test(timeout = 10000) public void relationListsKeepOneEntryPerType() throws Exception {
        Association base = new Association();
        Association bob = of("Bob");
        base.set(bob);
        PList rel = new PList();
        rel.add(59, null);
        rel.add(58, of("Paris"));
        base.setConnection(bob, rel);
        PList any = new PList();
        any.add(59, null);
        any.add(58, null);
        // Returns one entry per requested type, in request order: the null-target relation gives
        // an empty association, the other gives Paris.
        PList got = base.getConnectionList(bob, any);
        assertEquals(2, got.size);
        assertFalse(((Association) got.getFirst()).has());
        assertEquals("Paris;", list((Association) got.getNext(), 57));
    }

    @Test public void promptAssociationRestoresTheStoredCopy() throws Exception {
        PromptAssociation p = new PromptAssociation();
        p.set("a");
        // Each restore goes back to the stored copy, so the second restore still gives only a.
        p.store();
        p.set("b");
        p.restore();
        assertEquals("a;", list(p, 57));
        p.set("c");
        p.restore();
        assertEquals("a;", list(p, 57));
    }
}
