/*
 * Removes, on a visited node or on the nodes a walker pairs up, the children named by the marks of
 * a list of associations. A NodeBatch built from the list before run holds the associations'
 * connected nodes. applyAssociations does the removal and hands the batch's nodes to
 * Memory.control.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * This class implements a query that removes the marks of a list
 * of associations on the visited nodes. If the end node is null, then only
 * the start node is examined.
 *
 */

class ListQuery extends Query
{
	PList items;
	boolean matched;
	NodeBatch batch;

	ListQuery(TrieNode from, int baseLevel, int flags, PList list) throws IOException
	{
		super(from, baseLevel, flags);
		items = list;
		batch = new NodeBatch(this, list);
		run();
	}

	ListQuery(TrieNode from, TrieNode to, int baseLevel, int maxLevel, int flags, PList list) throws IOException
	{
		super(from, to, baseLevel, maxLevel, flags);
		items = list;
		batch = new NodeBatch(this, list);
		run();
	}

	void visit(TrieNode node) throws IOException
	{
	if(node.ensureLoaded() == 0) return;
	FilterBaseWalker walker = new FilterBaseWalker(this, node);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	FilterWalker walker = new FilterWalker(this, node1, node2);
	}

	void applyAssociations(Cursor cursor, TrieNode node) throws IOException
	{
	boolean flag = TrieNode.debugFlag;
	Trace trace;
	Association input = (Association) items.getFirst();

	while(items.hasCurrent()) {
		trace = items.getTypes();
		Association next;

		while(true) {if(trace != null)
		{
			int i = trace.mark;
			next = input;
			if(flag) break;

			// A null association removes the key outright; any other calls clearChildAt with the
			// association's fields. matched is OR-ed, so once any call reports true it stays true.
			if(input == null)
			{
				matched |= node.removeKey(i);
				if(flag) matched |= node.clearChildAt(i, input.seeTrace, input.seeNode, input.category, input.sense, input.resolution);
			}
			else {matched |= node.clearChildAt(i, input.seeTrace, input.seeNode, input.category, input.sense, input.resolution);}

			// Once the node has no children left, the method returns, skipping the remaining marks
			// and associations.
			if(node.childCount == 0) return;
			// The cast requires the cursor's listener to be the NodeBatch.
			Memory.control(cursor.usedMemory, node, ((NodeBatch) cursor.listener).nodes);
			trace = trace.next;
			continue;
		}
		next = (Association) items.getNext();
		break;
		}
		input = next;
		if(flag) return;
	}
	}

}
