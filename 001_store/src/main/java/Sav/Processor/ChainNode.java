/*
 * Singly linked chain of trie node references; clone copies every link after this one but shares
 * the TrieNode objects they point to.
 */
package Sav.Processor;

class ChainNode implements Cloneable {
  TrieNode node;
  ChainNode next = null;

  ChainNode() {
    node = null;
  }

  ChainNode(TrieNode node) {
    this.node = node;
  }

  public Object clone() {
    ChainNode copy = null;

    try {
      copy = (ChainNode) super.clone();
    } catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
    }
    if (next != null)
      copy.next = (ChainNode) next.clone();
    return copy;
  }
}
