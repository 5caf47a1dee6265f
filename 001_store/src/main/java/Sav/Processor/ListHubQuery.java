package Sav.Processor;

import java.io.IOException;

/**
 * This class implements a query that filters a list of associations against
 * the visited nodes and keeps the resulting node.
 *
 */

class ListHubQuery extends Query
{
	PList items;
	Hub hub;
	TrieNode last;

	ListHubQuery(TrieNode from, int baseLevel, int flags, PList list) throws IOException
	{
	super(from, baseLevel, flags);
	hub = new Hub();
	items = list;
	run();
	}

	ListHubQuery(TrieNode from, TrieNode to, int baseLevel, int maxLevel, int flags, PList list) throws IOException
	{
	super(from, to, baseLevel, maxLevel, flags);
	hub = new Hub();
	items = list;
	run();
	}

	/**
	 * Nodes that do not load are skipped.
	 */
	void visit(TrieNode node) throws IOException
	{
	if(node.ensureLoaded() == 0) return;
	new ScanProcessor(this, node);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new ListResultWalker(this, node1, node2);
	}

	/**
	 * Returns the entries of the list for which none of their marks match the
	 * node, with the common type lowered below each kept mark.
	 */

	PList filterList(Cursor cursor, TrieNode node, PList list) throws IOException
	{
	boolean flag = TrieNode.debugFlag;
	// An empty list is returned as it is, not as a new list.
	if(list.isEmpty()) return list;

	PList list2 = new PList();
	// The common type starts at 61 and drops to one below the smallest kept mark. For example,
	// kept marks 40 and 12 give 11.
	list2.commonType = 61;

	Trace types, trace;
	Association input;

	input = (Association) list.getFirst();
	while(list.hasCurrent()) {
		if(flag) return list;
		types = list.getTypes();
		trace = types;
		while(trace != null)
		{
			int value = trace.mark;
			// With no association, a mark matches if the node has that key. Otherwise the child
			// under the mark must exist, and it must match the association when the association
			// has data.
			if(input == null)
			{
				if(node.containsKey(value)) break;
			}
			else
			{
				TrieNode node2 = node.descend(value);
				if(node2 != null && (!input.has() || node2.matchWith(input.seeTrace, input.seeNode, input.category, PN.OWN, input.sense, input.resolution))) break;
			}
			trace = trace.next;
		}

		if(trace == null)
		{
			list2.add(types, input);

			trace = types;
			while(trace != null)
			{
				int value = trace.mark;
				if(list2.commonType >= value) list2.commonType = value - 1;
				trace = trace.next;
			}
		}

		// cursor.listener must be a ResetBatch, or the cast throws. Memory is checked once per
		// entry.
		Memory.control(cursor.usedMemory, node, ((ResetBatch) cursor.listener).nodes);
		input = (Association) list.getNext();
	}

	return list2;
	}

	/**
	 * Keeps the given node as the result. A node whose single child sits at its
	 * anchor is replaced by that child, which is detached and given mark 59.
	 * @param node
	 * @throws IOException
	 */

	void setLast(TrieNode node) throws IOException
	{
	// A node with no children leaves last unchanged.
	if(node.childCount == 0) return;

	if(node.childCount == 1 && node.anchor == node.firstIndex)
	{
		node = node.onlyChild;
		node.parent = null;
		node.mark = PN.CONCEPTION;
		if(TrieNode.debugFlag)
		{
			node.updateCount();
			node.dirty = true;
		}
	}
	else
	{
		// Counts are updated and the node is marked dirty only when the node itself is kept.
		node.updateCount();
		node.dirty = true;
	}
	last = node;
	}

}
