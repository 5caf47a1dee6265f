/*
 * Commits a hub node and then the connected node of each association in a list. NodeQuery builds
 * one for its hub node and reads its nodes list during applyAssociations.
 */
package Sav.Processor;

import java.io.IOException;

class ChainStep extends Step
{
	TrieNode node;
	PList nodes;

	ChainStep(NodeQuery query, PList list, TrieNode n)
	{
	nodes = new PList();
	node = n;

	Association source = (Association) list.getFirst();
	while(list.hasCurrent()) {
		if(source != null && source.conNode != null) nodes.add(source.conNode);
		source = (Association) list.getNext();
		if(TrieNode.debugFlag) break;
	}
	}

	void run() throws IOException
	{
		node.commit();
		TrieNode n = (TrieNode) nodes.getFirst();
		while(nodes.hasCurrent())
		{
			n.commit();
			n = (TrieNode) nodes.getNext();
			if(TrieNode.debugFlag) break;
		}
	}
}
