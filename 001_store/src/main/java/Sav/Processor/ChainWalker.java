/*
 * Merges a right node's subtree into a left node for a DualSpanProcessor, starting from the
 * constructor. walk first aligns the pair, handing off to owner.visitPair whenever alignment
 * replaces a node. Otherwise a Cursor over right's children, mirrored on left, drives visit, which
 * finds or creates each matching left child and recurses through visitPair.
 */
package Sav.Processor;

import java.io.IOException;

class ChainWalker extends SpanWalker
{
	private final DualSpanProcessor owner;
	boolean savedFlag;

	ChainWalker( DualSpanProcessor owner, TrieNode left, TrieNode right )
		throws IOException
	{
		super( owner );
		this.owner = owner;
		this.left = left;
		this.right = right;
		walk();
	}

//Process a pair of nodes.

	void walk()
		throws IOException
	{
//Bring processors to matched condition:

		if( right.childCount == 1 && right.firstIndex == left.anchor )
		{
			right = right.childAt( right.firstIndex );
			owner.visitPair( left, right );
			return;
		}

		if( left.flagBit < right.flagBit )
		{
			left.pushDown( left.anchor );
		}
		else if( left.flagBit > right.flagBit )
		{
			leftNode = left.childAt( right.anchor );
			if( leftNode == null )
			{
				leftNode = new TrieNode( owner.hub, left.anchor );
				left.putChild( right.anchor, leftNode );
			}
			left = leftNode;
			owner.visitPair( left, right );
			return;
		}

		if( left.mark == PN.NUMBER )
		{
			int depth = left.depth();
			int offset = right.depth();
			if( depth < offset )
			{
				left.padZeros( offset - depth );
			}
			if( depth > offset )
			{
				left = left.ensurePath( depth - offset );
				owner.visitPair( left, right );
				return;
			}
		}

		merger = new Cursor( right, owner.minLevel );
		merger.mirror = left;

		for( ; merger.hasNext(); )
		{
			rightNode = merger.next();
			if( visit() ) continue;
			if( TrieNode.debugFlag ) return;
			break;
		}

		finish();
	}

//Analyze and process a pair of nodes.

	boolean visit()
		throws IOException
	{
		// owner.done is shared: each child visit starts it false and restores the earlier value if
		// it stays false, so it ends true if any visit or finish set it.
		savedFlag = owner.done;
		owner.done = false;
		leftNode = left.childAt( rightNode.mark );
		if( leftNode == null )
		{
			leftNode = new TrieNode( owner.hub, left.anchor );
			left.putChild( rightNode.mark, leftNode );
			owner.visitPair( leftNode, rightNode );
			if( TrieNode.debugFlag )
				owner.visitPair( leftNode, rightNode );
		}
		else
		{
			owner.visitPair( leftNode, rightNode );
		}
		if( owner.done == false )
			owner.done = savedFlag;
		return true;
	}


//Post-processing hook.
 
	void finish()
		throws IOException
	{
		if( right.spanCheck( owner.minLevel, owner.maxLevel, owner.flags ) )
		{
			owner.done |= left.addRootKey();
		}
	}
}
