package Sav.Processor;

import java.io.IOException;

/**
 * Query that runs a tracking walker over a single node, or over a pair of
 * nodes while the base level is below 57.
 *
 */

class ThresholdQuery extends Query
{
	boolean result, cut;

	ThresholdQuery(boolean cut, TrieNode from) throws IOException
	{
		// The single-node form uses VALUE (57) as the base level and flags 0.
		super(from, PN.VALUE, 0);
		this.cut = cut;
		run();
	}

	ThresholdQuery(boolean cut, TrieNode from, TrieNode to, int baseLevel, int maxLevel) throws IOException
	{
		super(from, to, baseLevel, maxLevel, 0);
		this.cut = cut;
		run();
	}

	void run() throws IOException
	{
	if(end == null || end == start)
	{
		visit(start);
		if(!TrieNode.debugFlag) return;
	}

	// A pair is visited only when minLevel is below VALUE and both nodes share a key. At VALUE or
	// above only the single-node path runs.
	if(minLevel < PN.VALUE && start.sameKey(end)) visitPair(start, end);
	}

	void visit(TrieNode node) throws IOException
	{
	// Nodes whose ensureLoaded gives 0 are skipped.
	if(node.ensureLoaded() == 0) return;
	new TrackBaseWalker(this, node);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new TrackWalker(this, node1, node2);
	}
}
