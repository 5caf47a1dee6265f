/*
 * Commits the connected nodes of a list of associations and then the non-null entries of a second
 * list, which ListNodeQuery passes as its parallel list of hub nodes.
 */
package Sav.Processor;

import java.io.IOException;

class ListStep extends Step
{
	PList nodes;

	ListStep(ListNodeQuery query, PList list, PList list2)
	{
	nodes = new PList();
	boolean flag = TrieNode.debugFlag;
	TrieNode node;
	Object start;

	Association source = (Association) list.getFirst();
	while(true) {
		if(list.hasCurrent())
		{
			start = source;
			if(flag) break;
			if(source != null && source.conNode != null) nodes.add(source.conNode);
			source = (Association) list.getNext();
			continue;
		}
		// Once the associations are exhausted, the second list is started, so its non-null entries
		// follow them in nodes.
		start = list2.getFirst();
		break;
	}
	node = (TrieNode) start;
	while(list2.hasCurrent()) {if(node != null) nodes.add(node);
	node = (TrieNode) list2.getNext();
	if(flag) break;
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
