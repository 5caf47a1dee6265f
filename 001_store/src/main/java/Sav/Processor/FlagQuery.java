package Sav.Processor;

import java.io.IOException;

/**
 * Query over a pair of nodes; for a single node it only records whether
 * the node could be loaded.
 *
 */

class FlagQuery extends Query
{
	int mode;
	boolean matched;

	FlagQuery(TrieNode from, TrieNode to, int baseLevel, int leftMaxLevel, int maxLevel, int flags) throws IOException
	{
		super(from, to, baseLevel, maxLevel, flags);
		// leftMaxLevel is kept in mode. When its marked bits equal VALUE, the flags argument
		// becomes the level and the flags are forced to 1.
		mode = leftMaxLevel;

		if((leftMaxLevel & PN.MARK) == PN.VALUE)
		{
			level = flags;
			this.flags = 1;
		}
		run();
	}

	void visit(TrieNode node) throws IOException
	{
	// matched is true only when the node loads.
	if(node.ensureLoaded() != 0)
	{
		matched = true;
		if(!TrieNode.debugFlag) return;
	}
	matched = false;
	}

	void visitPair(TrieNode node1, TrieNode node2) throws IOException
	{
	// Pairs where either node fails to load are skipped.
	if(node1.ensureLoaded() == 0 || node2.ensureLoaded() == 0) return;
	new StopWalker(this, node1, node2);
	}
}
