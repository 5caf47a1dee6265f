package Sav.Processor;

import java.io.IOException;

/**
 * Base of the queries over a single node, or over a pair of nodes that share
 * a key.
 *
 */

abstract class Query
{
	int minLevel, maxLevel, level, flags;
	TrieNode start, end;

	public static boolean verbose = false;

	Query(TrieNode from, int threshold, int mask)
	{
	start = from;
	minLevel = threshold;
	flags = mask;
	}

	Query(TrieNode from, TrieNode to, int baseLevel, int limitLevel, int flags0)
	{
	start = from;
	end = to;
	minLevel = baseLevel;
	maxLevel = limitLevel;
	flags = flags0;
	level = flags0;
	}

	void run() throws IOException
	{
	if(end == null || end == start)
	{
		visit(start);
		if(!TrieNode.debugFlag) return;
	}

	if(start.sameKey(end)) visitPair(start, end);
	}

	abstract void visit(TrieNode node) throws IOException;

	abstract void visitPair(TrieNode node1, TrieNode node2) throws IOException;
}
