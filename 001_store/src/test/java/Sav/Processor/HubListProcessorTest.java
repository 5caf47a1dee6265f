/*
 * Checks that applying a list whose only entry has type 57 and a null value marks the type-57
 * child of node x as holding a root key.
 */
package Sav.Processor;

import static org.junit.Assert.*;

import org.junit.Test;

public class HubListProcessorTest {

    @Test public void nullEntryMarksTheChildOfItsType() throws Exception {
        Association a = new Association().set(AssociationTest.path("x", 1));
        a.con("x");
        assertTrue(a.has());
        TrieNode x = a.conNode;
        PList list = new PList();
        list.add(57, null);
        HubListProcessor q = new HubListProcessor(new Hub().node, new Hub().node, 57, 0, list);
        q.applyAssociations(null, x);
        assertTrue(x.descend(57).hasRootKey());
    }
}
