package Sav.Processor;

import java.io.IOException;

/**
 * Query that combines what it visits into the node of a hub.
 *
 */

class HubQuery extends Query
{
	TrieNode node;
	int width, depth;
	Hub hub;
	boolean forward, reverse;

	HubQuery(TrieNode from, int baseLevel, int flags) throws IOException
	{
	super(from, baseLevel, flags);
	hub = new Hub();
	run();
	}

	HubQuery(TrieNode from, TrieNode to, int baseLevel, int ceilLevel, int limitLevel, int depthLevel, int flags, boolean forward0, boolean reverse0) throws IOException
	{
	super(from, to, baseLevel, limitLevel, flags);
	depth = ceilLevel;
	width = depthLevel;
	forward = forward0;
	reverse = reverse0;
	hub = new Hub();
	run();
	}

	void visit(TrieNode node0) throws IOException
	{
		node = hub.node;
		node.combineSimple(node0, minLevel, maxLevel, flags);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new ResultWalker(this, node1, node2);
	}
}
