/*
 * Commits a node, then marks it dirty and resets its size to 0.
 */
package Sav.Processor;

import java.io.IOException;

class ResetStep extends Step
{
	TrieNode node;

	ResetStep(HubQuery query, TrieNode n)
	{
		node = n;
	}

	void run() throws IOException
	{
		node.commit();
		node.dirty = true;
		node.size = 0;
	}
}
