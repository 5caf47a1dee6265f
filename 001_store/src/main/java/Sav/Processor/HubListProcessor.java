/*
 * Query that merges src into dst and applies a PList of associations while walking the pair. The
 * constructor does the work itself: it wires a ListFlushStep over the list, merges, and calls
 * visitPair, which hands the pair to SetBranchProcessor or SetChainWalker.
 */
package Sav.Processor;

import java.io.IOException;

class HubListProcessor extends Query
{
	Hub hub;
	PList list;
	boolean matched;
	ListFlushStep listener;

	HubListProcessor( TrieNode src, TrieNode dst, int baseLevel, int flags, PList list )
		throws IOException
	{
		// maxLevel is fixed to PN.OWN rather than taken from the caller.
		super( src, dst, baseLevel, PN.OWN, flags );
		hub = src.hub;
		this.list = list;
		listener = new ListFlushStep( this, list );
		src.mergeWith( dst );
		visitPair( src, dst );
	}

//Main routine.

	void run()
		throws IOException
	{
		start.mergeWith( end );
		visitPair( start, end );
	}

//Hook; does nothing.

	void visit( TrieNode node )
		throws IOException
	{
	}

//Analyze and process a pair of nodes.

	void visitPair( TrieNode a, TrieNode b )
		throws IOException
	{
		while( true )
		{
			if( b.ensureLoaded() == 0 )
			{
				matched = false;
				if( !TrieNode.debugFlag ) return;
			}
			if( a.ensureLoaded() == 0 )
			{
				new SetBranchProcessor( this, a, b );
				if( !TrieNode.debugFlag ) return;
			}
			new SetChainWalker( this, a, b );
			return;
		}
	}

//Process a node pair with a SetBranchProcessor.

	void visitBranch( TrieNode a, TrieNode b )
		throws IOException
	{
		if( b.ensureLoaded() == 0 )
		{
			matched = false;
			if( !TrieNode.debugFlag ) return;
		}
		new SetBranchProcessor( this, a, b );
	}


//Applies the listed associations to a node.

	void applyAssociations( Cursor outer, TrieNode dst )
		throws IOException
	{
		TrieNode rev = null;
		Association a;

		matched |= dst.addRootKey();
		a = (Association) list.getFirst();

		for( ; list.hasCurrent(); a = (Association) list.getNext() )
		{
			// A null entry ends the pass: dst gets a CONCEPTION child, taken from the first list
			// type dst can descend to, or a new TrieNode when none matches, and that child
			// receives a root key.
			if( a == null )
			{
				Trace p = list.getTypes();
				for( ; p != null; p = p.next )
				{
					rev = dst.descend( p.mark );
					if( rev != null || TrieNode.debugFlag ) break;
				}
				if( p == null ) rev = new TrieNode();
				matched |= dst.insertIfAbsent( PN.CONCEPTION, rev );
				rev.addRootKey();
				return;
			}

			if( a.has() || TrieNode.debugFlag )
			{
				for( Trace p = list.getTypes(); p != null; p = p.next )
				{
					matched |= dst.bindChild( p.mark, a.seeTrace, a.seeNode, a.category, a.sense, a.resolution );
					// Memory.control runs after each bind with the cursor's memory counter and the
					// listener's nodes, so the cursor's listener must be a ListFlushStep or the
					// cast fails.
					Memory.control( outer.usedMemory, dst, ((ListFlushStep)outer.listener).nodes );
					if( TrieNode.debugFlag ) break;
				}
			}
			if( TrieNode.debugFlag ) return;
		}
	}
}
