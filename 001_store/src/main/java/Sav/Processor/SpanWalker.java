package Sav.Processor;

import java.io.IOException;

/*
	Base class interface for pairwise processors drive by a
	merge-walker. The base class assumes initialization
	procedures in the caller and acts as a generic traversal
	driver with hook methods for initialization and post-
	traversal processing before and after pair traversal.
*/

abstract class SpanWalker
{
	/**
	 * Subclasses set left and right before calling walk.
	 */
	private final Query owner;
	TrieNode left, right, leftNode, rightNode;
	Cursor merger;

//Initializes walker owner field.

	SpanWalker( Query owner )
	{
		this.owner = owner;
	}


//Processor entry point.

	void walk()
		throws IOException
	{
//Bring both nodes to a matching level:

		if( left.flagBit < right.flagBit )
		{
			// The side with the higher flagBit descends to its child at the other side's anchor. A
			// missing or unloaded child ends the walk without finish.
			right = right.childAt( left.anchor );
			if( right == null || right.ensureLoaded() == 0 ) return;
		}
		else if( left.flagBit > right.flagBit )
		{
			left = left.childAt( right.anchor );
			if( left == null || left.ensureLoaded() == 0 ) return;
		}

		// Number nodes are aligned by advancing the deeper side by the depth difference. Example:
		// depths 5 and 3 advance left by 2.
		if( left.mark == PN.NUMBER )
		{
			int depth = left.depth();
			int offset = right.depth();
			if( depth < offset )
			{
				right = right.advance( offset - depth );
				if( right == null ) return;
			}
			else if( depth > offset )
			{
				left = left.advance( depth - offset );
				if( left == null ) return;
			}
		}

//Perform preprocessing:
	
		merger = new Cursor( left, right, owner.minLevel );
		// When prepare returns false, both the walk and finish are skipped.
		if( prepare() == false ) return;
		// The cursor iterates and each node's mark is looked up on the other side. Only marks
		// present on both sides are visited. A false visit stops the loop, but finish still runs.
		if( left.childCount < right.childCount )
		{
			for( ; merger.hasNext(); )
			{
				leftNode = merger.next();
				rightNode = right.childAt( leftNode.mark );
				if( TrieNode.debugFlag ) break;
				if( rightNode != null || TrieNode.debugFlag )
				{
					if( visit() == false ) break;
				}
			}
		}
		else
		{
			for( ; merger.hasNext(); )
			{
				rightNode = merger.next();
				leftNode = left.childAt( rightNode.mark );
				if( TrieNode.debugFlag ) break;
				if( leftNode != null || TrieNode.debugFlag )
				{
					if( visit() == false ) break;
				}
			}
		}

		finish();
	}


//Preconditioning hook.

	boolean prepare()
		throws IOException
	{
		return true;
	}

//Processing iteration.

	boolean visit()
		throws IOException
	{
		owner.visitPair( leftNode, rightNode );
		return true;
	}

//Post-processing hook.

	void finish()
		throws IOException
	{
		// Afterwards left's VALUE child is visited alone if right covers minLevel, maxLevel's mark
		// is VALUE, and either minLevel is below VALUE or right has no VALUE edge. minLevel is
		// raised to VALUE only for that visit.
		if( right.covers( owner.minLevel ) )
		{
			if( (owner.maxLevel & PN.MARK) == PN.VALUE
			&&  left.hasEdge( PN.VALUE )
			&& (owner.minLevel < PN.VALUE
			||  !right.hasEdge( PN.VALUE )) )
			{
				leftNode = left.childAt( PN.VALUE );
				int m = owner.minLevel;
				owner.minLevel = PN.VALUE;
				owner.visit( leftNode );
				owner.minLevel = m;
			}
		}
	}
}
