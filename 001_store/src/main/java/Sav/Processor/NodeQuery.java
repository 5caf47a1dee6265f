/*
 * Merges into one hub node the children of a visited node that match a list of associations. The
 * hub node and a ChainStep holding it are made before run, so that step commits the hub node and
 * the associations' connected nodes when it runs as the cursor's listener. applyAssociations does
 * the merging and passes both nodes to Memory.control.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * This class implements a query that combines the children matching a list
 * of associations into the node of a single hub.
 *
 */

class NodeQuery extends Query
{
	PList items;
	TrieNode node;
	ChainStep step;

	NodeQuery(TrieNode from, int baseLevel, int flags, PList list) throws IOException
	{
	super(from, baseLevel, flags);
	items = list;
	node = new Hub().node;
	step = new ChainStep(this, list, node);
	run();
	}

	NodeQuery(TrieNode from, TrieNode to, int baseLevel, int maxLevel, int flags, PList list) throws IOException
	{
	super(from, to, baseLevel, maxLevel, flags);
	items = list;
	node = new Hub().node;
	step = new ChainStep(this, list, node);
	run();
	}

	void visit(TrieNode node) throws IOException
	{
	if(node.ensureLoaded() == 0) return;
	new FilterProcessor(this, node);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new ListFilterWalker(this, node1, node2);
	}

	void applyAssociations(Cursor cursor, TrieNode node) throws IOException
	{
	boolean flag = TrieNode.debugFlag;
	Trace trace;
	Association input = (Association) items.getFirst();
	TrieNode node2;

	while(items.hasCurrent()) {
		trace = items.getTypes();
		Object next;

		while(true) {if(trace != null)
		{
			// Each mark in the current association's types selects a child through descend; a
			// missing child is skipped.
			int i = trace.mark;
			node2 = node.descend(i);
			next = node2;
			if(flag) break;

			if(node2 != null)
			{
				// A null association merges the child with VALUE and OWN. One with no see-part
				// merges with its own category, sense and resolution. Otherwise lookupWith refines
				// the child, and a found node is merged with VALUE and OWN.
				if(input == null)
				{
					this.node.combineSimple(node2, PN.VALUE, PN.OWN, 0);
				}
				else if(!input.has())
				{
					this.node.combineSimple(node2, input.category, input.sense, input.resolution);
				}
				else
				{
					node2 = node2.lookupWith(input.seeTrace, input.seeNode, input.category, PN.OWN | PN.VALUE, input.sense, 0, input.resolution, false, input.complete);
					if(node2 != null) this.node.combineSimple(node2, PN.VALUE, PN.OWN, 0);
				}
				// node is the visited node and this.node the hub node; the cast requires the
				// cursor's listener to be a ChainStep.
				Memory.control(cursor.usedMemory, node, this.node, ((ChainStep) cursor.listener).nodes);
			}
			trace = trace.next;
			continue;
		}
		next = items.getNext();
		break;
		}
		input = (Association) next;
		if(flag) return;
	}
	}
}
