/*
 * Commits the connected node of each association in a list, in order. Associations that are null
 * or have no connected node are dropped when the list is captured in the constructor.
 */
package Sav.Processor;

import java.io.IOException;

class ListOpStep extends Step
{
	PList nodes;

	ListOpStep(TraceFilter owner, PList list)
	{
	nodes = new PList();

	Association source = (Association) list.getFirst();
	while(list.hasCurrent()) {
		if(source != null && source.conNode != null) nodes.add(source.conNode);
		source = (Association) list.getNext();
		if(TrieNode.debugFlag) break;
	}
	}

	void run() throws IOException
	{
		TrieNode node = (TrieNode) nodes.getFirst();
		while(nodes.hasCurrent())
		{
			node.commit();
			node = (TrieNode) nodes.getNext();
			if(TrieNode.debugFlag) break;
		}
	}

}
