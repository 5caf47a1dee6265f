/*
 * Counts entries between a start node and an optional end node, running from the constructor. With
 * no distinct end, a query of level VALUE or above with no flags keeps the start node's own entry
 * count. Otherwise count is zeroed and a CountProcessor runs over the start node. When start and
 * end share a key, a CountWalker counts the pair.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * Query that first reads the count of its start node and does nothing when
 * it is zero.
 *
 */

class CountQuery extends Query
{
	long count;

	CountQuery(TrieNode from, int baseLevel, int flags) throws IOException
	{
	super(from, baseLevel, flags);
	run();
	}

	CountQuery(TrieNode from, TrieNode to, int baseLevel, int maxLevel, int flags) throws IOException
	{
	super(from, to, baseLevel, maxLevel, flags);
	run();
	}

	void run() throws IOException
	{
	start.ensureLoaded();
	count = start.entryCount();
	if(count == 0) return;

	if(end == null || end == start)
	{
		if(minLevel >= PN.VALUE && flags == 0) return;
		count = 0;
		visit(start);
		if(!TrieNode.debugFlag) return;
	}

	if(start.sameKey(end))
	{
		count = 0;
		visitPair(start, end);
	}

	}

	void visit(TrieNode node) throws IOException
	{
	if(node.ensureLoaded() == 0) return;
	new CountProcessor(this, node);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new CountWalker(this, node1, node2);
	}
}
