/*
 * Combines a left/right node pair into a new merged node for a HubQuery. Each child pair's result,
 * left in owner.node by owner.visitPair, is attached to merged under the child's mark; finish adds
 * the root key and VALUE children, then publishes merged, or its single child, back through
 * owner.node.
 */
package Sav.Processor;

import java.io.IOException;

class ResultWalker extends SpanWalker
{
	TrieNode merged;
	private final HubQuery owner;

//Initialization and driver.

	ResultWalker( HubQuery ctx, TrieNode left, TrieNode right )
		throws IOException
	{
		super( ctx );
		owner = ctx;
		this.left = left;
		this.right = right;
		walk();
	}

//Pre-processing hook. Establishes the layered merger.

	boolean prepare()
		throws IOException
	{
		merged = new TrieNode( owner.hub, left.anchor );
		merged.dirty = true;
		merger.setListener( new ResetStep( owner, merged ) );
		return true;
	}

//Processing iteration.

	boolean visit()
		throws IOException
	{
		// owner.node is cleared once taken, so a child pair that yields nothing is not credited
		// with the previous result.
		owner.visitPair( leftNode, rightNode );
		if( owner.node != null )
		{
			merged.putChild( leftNode.mark, owner.node );
			owner.node = null;
		}
		return true;
	}

//Post-processing hook.

	void finish()
		throws IOException
	{
		TrieNode tn;

		if( left.bothCanFollow( right, owner.minLevel,
			owner.leftMaxLevel, owner.maxLevel, owner.leftFlags, owner.flags ) )
		{
			merged.addRootKey();
		}

//Handle interior nodes:

		if( (owner.maxLevel & PN.MARK) == PN.VALUE
		&& (right.covers( owner.minLevel )
		||  owner.flags == -1 )
		&&  left.hasEdge( PN.VALUE )
		&&  (!right.hasEdge( PN.VALUE )
		||   owner.reverse) )
		{
			leftNode = left.childAt( PN.VALUE );
			if( leftNode != null )
			{
				tn = new TrieNode();
				merged.putChild( PN.VALUE, tn );
				tn.combineSimple( leftNode,
					PN.VALUE, owner.leftMaxLevel, owner.leftFlags );
			}
		}
		// Same check as above with the sides swapped: right's VALUE child is copied via
		// combineSimple using maxLevel and flags.
		if( (owner.leftMaxLevel & PN.MARK) == PN.VALUE
		&& (left.hasRootKey()
		||  owner.leftFlags == -1)
		&&  right.hasEdge( PN.VALUE )
		&&  (!left.hasEdge( PN.VALUE )
		||   owner.forward) )
		{
			rightNode = right.childAt( PN.VALUE );
			if( rightNode != null )
			{
				tn = new TrieNode();
				merged.putChild( PN.VALUE, tn );
				tn.combineSimple( rightNode,
					PN.VALUE, owner.maxLevel, owner.flags );
			}
		}

		Memory.control( merger.usedMemory, left, right, merged );
		if( merged.childCount == 0 ) return;

//Clean up and assign result.

		if( merged.childCount == 1 && merged.anchor == merged.firstIndex )
		{
			// When merged has one child and its anchor equals firstIndex, that child replaces
			// merged and its parent link is cleared.
			merged = merged.onlyChild;
			merged.parent = null;
			if( TrieNode.debugFlag ) merged.updateCount();
		}
		else
		{
			merged.updateCount();
		}

		owner.node = merged;
	}
}
