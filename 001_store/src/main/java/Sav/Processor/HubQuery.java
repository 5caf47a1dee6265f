/*
 * Merges visited nodes into the node of a fresh Hub. For a single start node, visit combines it
 * using the query's levels and flags. For a pair of nodes that share a key, a ResultWalker is
 * started once both nodes load.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * Query that combines what it visits into the node of a hub.
 *
 */

class HubQuery extends Query
{
	TrieNode node;
	int leftFlags, leftMaxLevel;
	Hub hub;
	boolean forward, reverse;

	HubQuery(TrieNode from, int baseLevel, int flags) throws IOException
	{
	super(from, baseLevel, flags);
	hub = new Hub();
	run();
	}

	HubQuery(TrieNode from, TrieNode to, int baseLevel, int leftMaxLevel, int maxLevel, int leftFlags, int flags, boolean forward, boolean reverse) throws IOException
	{
	super(from, to, baseLevel, maxLevel, flags);
	this.leftMaxLevel = leftMaxLevel;
	this.leftFlags = leftFlags;
	this.forward = forward;
	this.reverse = reverse;
	hub = new Hub();
	run();
	}

	void visit(TrieNode node0) throws IOException
	{
		// node is taken from the hub on every visit; with the single-node constructor, maxLevel
		// keeps its default of 0 when passed to combineSimple.
		node = hub.node;
		node.combineSimple(node0, minLevel, maxLevel, flags);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new ResultWalker(this, node1, node2);
	}
}
