/*
 * Combines, for each association in a list, the matching children of a visited node into a hub
 * node kept at the same position in a parallel list. The constructors build that parallel list and
 * a ListStep before run, so the step holds the associations' connected nodes and any hub nodes.
 * applyAssociations fills the hub nodes for a given node and calls Memory.control after each
 * merge.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * This class is similar to NodeQuery, except that it keeps one hub node per
 * association in a parallel list.
 */

class ListNodeQuery extends Query
{
	PList items;
	PList nodes;
	ListStep step;

	ListNodeQuery(TrieNode from, int baseLevel, int flags, PList list) throws IOException
	{
	super(from, baseLevel, flags);
	items = list;
	nodes = collectTypes(list);
	step = new ListStep(this, list, nodes);
	run();
	}

	ListNodeQuery(TrieNode from, TrieNode to, int baseLevel, int maxLevel, int flags, PList list) throws IOException
	{
	super(from, to, baseLevel, maxLevel, flags);
	items = list;
	nodes = collectTypes(list);
	step = new ListStep(this, list, nodes);
	run();
	}

	/**
	 * Returns a list with one entry per item, carrying the item's types and a null node; hub nodes
	 * are created later, when an association first matches.
	 */
	PList collectTypes(PList list)
	{
	boolean flag = TrieNode.debugFlag;
	PList out = new PList();
	list.getFirst();
	while(list.hasCurrent()) {
		out.add(list.getTypes(), null);
		if(flag) return list;
		list.getNext();
	}
	return out;
	}

	void visit(TrieNode node) throws IOException
	{
	if(node.ensureLoaded() == 0) return;
	new ApplyProcessor(this, node);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new ExprFilterWalker(this, node1, node2);
	}

	void applyAssociations(Cursor cursor, TrieNode node) throws IOException
	{
	boolean flag = TrieNode.debugFlag;
	TrieNode nodeA, nodeB;
	Trace trace;
	// nodes is reset and then advanced once per item, so nodeB is the hub node of the current
	// association, or null if none exists yet.
	nodes.init();
	Association input = (Association) items.getFirst();

	while(items.hasCurrent()) {
		nodeB = (TrieNode) nodes.getNext();
		trace = items.getTypes();
		Object next;

		while(true) {if(trace != null)
		{
			int i = trace.mark;
			nodeA = node.descend(i);
			next = nodeA;
			if(flag) break;

			// A child at the mark counts when the association is null or has no see-part.
			// Otherwise lookupWith must find a refined node, which then replaces nodeA.
			if(nodeA != null && (input == null || !input.has()
					|| (nodeA = nodeA.lookupWith(input.seeTrace, input.seeNode, input.category, PN.OWN | PN.VALUE, input.sense, 0, input.resolution, false, input.complete)) != null))
			{
				if(nodeB == null)
				{
					nodeB = new Hub().node;
					nodes.update(nodeB);
				}

				// A null association merges with VALUE and OWN. An association without a see-part
				// uses its own category, sense and resolution. A looked-up node merges with VALUE
				// and OWN.
				if(input == null)
				{
					nodeB.combineSimple(nodeA, PN.VALUE, PN.OWN, 0);
				}
				else if(!input.has())
				{
					nodeB.combineSimple(nodeA, input.category, input.sense, input.resolution);
					if(flag) nodeB.combineSimple(nodeA, PN.VALUE, PN.OWN, 0);
				}
				else {nodeB.combineSimple(nodeA, PN.VALUE, PN.OWN, 0);}
				// The cast requires the cursor's listener to be a ListStep.
				Memory.control(cursor.usedMemory, node, ((ListStep) cursor.listener).nodes, nodes);
			}
			trace = trace.next;
			continue;
		}
		// After the last mark, the next association overwrites next, so input moves on to it.
		next = items.getNext();
		break;
		}
		input = (Association) next;
		if(flag) return;
	}
	}
}
