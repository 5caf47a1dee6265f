/*
 * Builds a new merged node from a left/right pair for a ListHubQuery, storing each child pair's
 * result (owner.last) under that child's mark, and finally passes merged to owner.setLast.
 */
package Sav.Processor;

import java.io.IOException;

class ListResultWalker extends SpanWalker
{
	TrieNode merged;
	PList pending;
	private final ListHubQuery owner;

//Initialization and driver.

	ListResultWalker( ListHubQuery ctx, TrieNode left, TrieNode right )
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
		merger.setListener( new ResetBatch( owner, merged, owner.items ) );
	
		// pending is the item list after filtering against left, or the unfiltered items when left
		// does not cover their common type.
		if( left.covers( owner.items.commonType ) )
		{
			pending = owner.filterList( merger, left, owner.items );
			if( TrieNode.debugFlag ) pending = owner.items;
		}
		else
		{
			pending = owner.items;
		}

		// merged gets a root key only when nothing is left pending, right covers LOWER_CONNECTION
		// and the pair passes mergeCheck.
		if( right.covers( PN.LOWER_CONNECTION )
		&&  pending.isEmpty()
		&&  left.mergeCheck( right, owner.minLevel, owner.maxLevel, owner.flags ) )
		{
			merged.addRootKey();
		}

		return true;
	}

//Processing iteration.

	boolean visit()
		throws IOException
	{
		PList p;

		// The VALUE child is visited with owner.items swapped to pending and then restored; other
		// children see the original list.
		if( leftNode.mark == PN.VALUE )
		{
			p = owner.items;
			owner.items = pending;
			owner.visitPair( leftNode, rightNode );
			owner.items = p;
			if( TrieNode.debugFlag )
			{
				owner.visitPair( leftNode, rightNode );
			}
		}
		else
		{
			owner.visitPair( leftNode, rightNode );
		}
		if( owner.last != null )
		{
			merged.putChild( leftNode.mark, owner.last );
			owner.last = null;
		}
		return true;
	}


//Post-processing hook.

	void finish()
		throws IOException
	{
		PList p = owner.items;
		owner.items = pending;

		super.finish();

		owner.items = p;

		if( owner.last != null )
		{
			merged.putChild( PN.VALUE, owner.last );
			owner.last = null;
		}

		owner.setLast( merged );
	}
}
