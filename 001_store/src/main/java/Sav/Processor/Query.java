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

	/**
	 * This form leaves end null and maxLevel 0, so run always takes the single-node path.
	 */
	Query(TrieNode from, int baseLevel, int flags)
	{
	start = from;
	minLevel = baseLevel;
	this.flags = flags;
	}

	Query(TrieNode from, TrieNode to, int baseLevel, int maxLevel, int flags)
	{
	start = from;
	end = to;
	minLevel = baseLevel;
	this.maxLevel = maxLevel;
	this.flags = flags;
	level = flags;
	}

	/**
	 * With no end, or an end equal to start, only the single-node visit runs. A pair is visited
	 * only when both nodes share a key.
	 */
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
