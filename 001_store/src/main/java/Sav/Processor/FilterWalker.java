/*
 * Pairwise walker for a ListQuery that applies associations to the left node, recurses into each
 * matching child pair through owner.visitPair, and prunes left children that end up empty.
 */
package Sav.Processor;

import java.io.IOException;

class FilterWalker extends SpanWalker
{
	private final ListQuery owner;

	FilterWalker( ListQuery owner, TrieNode left, TrieNode right )
		throws IOException
	{
		super( owner );
		this.owner = owner;
		this.left = left;
		this.right = right;

		walk();
	}

//Pre-processing hook; step processor.

	boolean prepare()
		throws IOException
	{
		merger.setListener( owner.batch );
		if( left.covers( owner.items.commonType )
		&&  left.mergeCheck( right, owner.minLevel,
			owner.maxLevel, owner.flags ) )
		{
			owner.applyAssociations( merger, left );
		}
		return true;
	}


//Processing iteration.

	boolean visit()
		throws IOException
	{
		owner.visitPair( leftNode, rightNode );
		// An empty left child is dropped from left after its stored address, if non-negative, is
		// passed to fileStore.addMark and reset to -1.
		if( leftNode.childCount == 0 )
		{
			if( leftNode.address >= 0 )
			{
				leftNode.hub.fileStore.addMark( leftNode.address );
				leftNode.address = -1;
			}
			left.removeChild( leftNode.mark );
		}
		return true;
	}
}
