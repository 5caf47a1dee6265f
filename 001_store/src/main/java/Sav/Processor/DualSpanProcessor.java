/*
 * Query that merges a source node into a destination and then dispatches the pair; the constructor
 * calls run() itself, so creating the object does the whole job.
 */
package Sav.Processor;

import java.io.IOException;

class DualSpanProcessor extends Query
{
	Hub hub;
	boolean done;

	DualSpanProcessor( TrieNode src, TrieNode dst, int baseLevel, int maxLevel, int flags )
		throws IOException
	{
		super( src, dst, baseLevel, maxLevel, flags );
		hub = src.hub;
		run();
	}

//Main processor.

	void run()
		throws IOException
	{
		start.mergeWith( end );
		visitPair( start, end );
	}

//Hook; performs no operations.

	void visit( TrieNode node )
		throws IOException
	{
	}

//Analyzes and processes a pair of nodes.

	void visitPair( TrieNode a, TrieNode b )
		throws IOException
	{
		while( true )
		{
			// An empty b (ensureLoaded returns 0) clears done and stops; an empty a goes to
			// BranchProcessor, otherwise ChainWalker walks the pair.
			if( b.ensureLoaded() == 0 )
			{
				done = false;
				if( !TrieNode.debugFlag ) return;
			}
			if( a.ensureLoaded() == 0 )
			{
				new BranchProcessor( this, a, b );
				if( !TrieNode.debugFlag ) return;
			}
			new ChainWalker( this, a, b );
			return;
		}
	}


//Process a node pair with a BranchProcessor.

	void visitBranch( TrieNode a, TrieNode b )
		throws IOException
	{
		if( b.ensureLoaded() == 0 )
		{
			done = false;
			if( !TrieNode.debugFlag ) return;
		}
		new BranchProcessor( this, a, b );
	}

}
