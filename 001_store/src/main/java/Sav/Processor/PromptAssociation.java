/*
 * Association held only in memory: open, close and save do nothing, and store and restore copy the
 * hub's trie to and from storeNode. specChange holds the hub.state value at the last copy, and -1
 * forces the next copy.
 */
package Sav.Processor;

public class PromptAssociation extends Association {

    long specChange = -1;
    TrieNode storeNode;

    public PromptAssociation () {
        hub = new Hub();
        hub.observation++;
    }

    public void open () {}
    public void close () {}
    public void save () {}

    /**
     * Empties the hub's root and drops the stored copy, so restore does nothing until store runs
     * again.
     */
    public boolean delete () {
        hub.reset();
        storeNode = null;
        if (hub.node.childCount > 0) {
            hub.node.onlyChild = null;
            hub.node.children = null;
        }
        hub.node.childCount = 0;
        hub.node.dirty = false;
        return true;
    }

    /* Make a permanent copy of this virtual container. */

    public void store () {
        // Copies only when hub.state has advanced past the last copy.
        if (specChange < hub.state) {
            hub.reset();
            storeNode = (TrieNode)hub.node.copyTree(null);
            specChange = hub.state;
        }
    }

    /** Reconstruct this virtual container from its stored copy. */

    public void restore () {
        if (storeNode == null)
            return;
        if (specChange < hub.state) {
            hub.reset();
            hub.node = (TrieNode)storeNode.copyTree(null);
            specChange = hub.state;
        }
    }

    void noteSet () {
        if (hub.setUp()) {
            ++state;
            if (!TrieNode.debugFlag)
                return;
        }
        specChange = -1;
    }
}
