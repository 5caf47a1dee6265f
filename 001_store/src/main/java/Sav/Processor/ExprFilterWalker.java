/*
 * Pairwise walker for a ListNodeQuery: before children are walked, it routes the cursor's events
 * to owner.step and applies the query's associations to left when left covers the items' common
 * type and passes mergeCheck.
 */
package Sav.Processor;

import java.io.IOException;

class ExprFilterWalker extends SpanWalker
{
	private final ListNodeQuery owner;

	ExprFilterWalker( ListNodeQuery owner, TrieNode left, TrieNode right )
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
