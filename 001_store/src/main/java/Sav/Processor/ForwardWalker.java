/*
 * Pairwise walker for a SimpleQuery that removes root keys where left meets right. Unlike
 * SpanWalker, walk drives the merge from right's children only, with left as the cursor's mirror,
 * visits each right child that has a left counterpart, and prunes emptied left children along with
 * the path back to the original start.
 */
package Sav.Processor;

import java.io.IOException;

class ForwardWalker extends SpanWalker
{
	private final SimpleQuery ctx;
	/**
	 * Holds the original left node, because walk may replace left with a descendant while aligning
	 * levels.
	 */
	TrieNode start;

//Initialization and driver.

	ForwardWalker( SimpleQuery ctx, TrieNode left, TrieNode right )
		throws IOException
	{
		super( ctx );
		this.ctx = ctx;
		this.left = left;
		this.right = right;
		this.start = left;

		walk();
	}


//Processor entry routine.

	void walk()
		throws IOException
	{
//Bring both nodes to a matching level:

		if( left.flagBit < right.flagBit )
		{
			right = right.childAt( left.anchor );
			if( right == null || right.ensureLoaded() == 0 ) return;
		}
		else if( left.flagBit > right.flagBit )
		{
			left = left.childAt( right.anchor );
			if( left == null || left.ensureLoaded() == 0 ) return;
		}

		// For NUMBER nodes the deeper side is advanced by the depth difference, for example depths
		// 2 and 5 advance right by 3; a null result ends the walk without calling finish.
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
	
		merger = new Cursor( right, ctx.minLevel );
		merger.mirror = left;

		if( prepare() == false ) return;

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

		finish();
	}


//Preconditioning hook.

	boolean prepare()
		throws IOException
	{
		if( left.hasRootKey() && left.mergeCheck( right,
			ctx.minLevel, ctx.maxLevel, ctx.flags ) )
		{
			ctx.result |= left.removeRootKey();
		}
		return true;
	}

//Processing iteration.

	boolean visit()
		throws IOException
	{
		ctx.visitPair( leftNode, rightNode );

		if( leftNode.childCount == 0 )
		{
			if( leftNode.address >= 0 )
			{
				leftNode.hub.fileStore.addMark(
					leftNode.address );
				leftNode.address = -1;
			}
			left.removeChild( leftNode.mark );
			// When alignment moved left below start, the path from left back to start is also
			// removed from start.
			if( start != left )
			{
				Trace p = left.pathTo( start );
				start.removePath( p );
			}
		}
		return true;
	}


//Post-processing hook.

	void finish()
		throws IOException
	{
		int m;

		if( !right.covers( ctx.minLevel ) ) return;

		if( (ctx.maxLevel & PN.MARK) == PN.VALUE
		&&  left.hasEdge( PN.VALUE )
		&&  (ctx.minLevel < PN.VALUE
		||   !right.hasEdge( PN.VALUE )) )
		{
			leftNode = left.childAt( PN.VALUE );
			m = ctx.minLevel;
			// minLevel and flags are set to VALUE and ctx.level for this single visit and restored
			// right after, so later steps see the caller's settings.
			ctx.minLevel = PN.VALUE;
			int f = ctx.flags;
			ctx.flags = ctx.level;
			ctx.visit( leftNode );
			ctx.minLevel = m;
			ctx.flags = f;

			if( leftNode.childCount == 0 )
			{
				if( leftNode.address >= 0 )
				{
					leftNode.hub.fileStore.addMark(
						leftNode.address );
					leftNode.address = -1;
				}
				left.removeChild( leftNode.mark );
			}

			if( start != left )
			{
				Trace p = left.pathTo( start );
				start.removePath( p );
			}
		}
	}
}
