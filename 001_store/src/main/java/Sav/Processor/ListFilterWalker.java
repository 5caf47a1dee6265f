/*
 * Pairwise walker for a NodeQuery: prepare sends cursor events to owner.step and, when left covers
 * the items' common type and passes mergeCheck, applies the associations to left before child
 * pairs are visited.
 */
package Sav.Processor;

import java.io.IOException;

class ListFilterWalker extends SpanWalker
{
	private final NodeQuery owner;

	ListFilterWalker( NodeQuery owner, TrieNode left, TrieNode right )
		throws IOException
	{
		super( owner );
		this.owner = owner;
		this.left = left;
		this.right = right;

		walk();
	}

//Pre-processing hook; configures batch processor.

	boolean prepare()
		throws IOException
	{
		merger.setListener( owner.step );
		if( left.covers( owner.items.commonType )
		&&  left.mergeCheck( right, owner.minLevel,
			owner.maxLevel, owner.flags ) )
		{
			owner.applyAssociations( merger, left );
		}
		return true;
	}
}
