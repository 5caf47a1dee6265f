package Sav.Processor;

import java.io.IOException;

/**
 * Query that runs a plain walker over a single node or a pair of nodes.
 *
 */

class SimpleQuery extends Query
{
	boolean result;

	/**
	 * Both constructors run the query at once.
	 */
	SimpleQuery(TrieNode from, int baseLevel, int flags) throws IOException
	{
		super(from, baseLevel, flags);
		run();
	}

	SimpleQuery(TrieNode from, TrieNode to, int baseLevel, int maxLevel, int flags) throws IOException
	{
		super(from, to, baseLevel, maxLevel, flags);
		run();
	}

	void visit(TrieNode node) throws IOException
	{
	// A node whose ensureLoaded gives 0 is skipped. A pair is skipped if either node gives 0.
	if(node.ensureLoaded() == 0) return;
	new ForwardBaseWalker(this, node);
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new ForwardWalker(this, node1, node2);
	}
}
