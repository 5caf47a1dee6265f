/*
 * Query that applies a PList of associations to one node or to a source/destination pair; each
 * constructor creates a ListCloseStep over the list and runs at once. visit hands loaded single
 * nodes to BindProcessor and visitPair hands loaded pairs to BlockWalker, whose finish calls
 * applyAssociations.
 */
package Sav.Processor;

import java.io.IOException;

class ListSpanProcessor extends Query
{
	PList list;
	boolean matched;
	ListCloseStep listener;

	ListSpanProcessor( TrieNode node, int baseLevel, int flags, PList list )
		throws IOException
	{
		super( node, baseLevel, flags );
		this.list = list;
		listener = new ListCloseStep( this, list );
		run();
	}

	ListSpanProcessor( TrieNode src, TrieNode dst, int baseLevel, int maxLevel, int flags, PList list )
		throws IOException
	{
		super( src, dst, baseLevel, maxLevel, flags );
		this.list = list;
		listener = new ListCloseStep( this, list );
		run();
	}

//Process a single node.

	void visit( TrieNode node )
		throws IOException
	{
		if( node.ensureLoaded() != 0 )
		{
			new BindProcessor( this, node );
		}
	}

//Analyze and process a pair of nodes.

	void visitPair( TrieNode a, TrieNode b )
		throws IOException
	{
		if( a.ensureLoaded() != 0 && b.ensureLoaded() != 0 )
		{
			new BlockWalker( this, a, b );
		}
	}

//Applies the listed associations to a node.

	void applyAssociations( Cursor outer, TrieNode dst )
		throws IOException
	{
		Trace p;
		Association a = (Association) list.getFirst();

		for( ; list.hasCurrent(); a = (Association) list.getNext() )
		{
			// Null entries and those whose has() is false are skipped; each other entry is bound
			// under every type in the list's type chain, and matched records any reported change.
			if( a != null && a.has() || TrieNode.debugFlag )
			{
				for( p = list.getTypes(); p != null; p = p.next )
				{
					matched |= dst.bindChild( p.mark, a.seeTrace, a.seeNode, a.category, a.sense, a.resolution );
					Memory.control( outer.usedMemory, dst, ((ListCloseStep)outer.listener).nodes );
					if( TrieNode.debugFlag ) break;
				}
			}
			if( TrieNode.debugFlag ) return;
		}
	}
}
