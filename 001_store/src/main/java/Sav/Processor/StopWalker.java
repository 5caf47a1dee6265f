/*
 * Pairwise walker for a FlagQuery that stops at the first match: prepare and visit return false
 * once owner.matched is set, ending the walk early; a stop in prepare skips finish, a stop in
 * visit does not.
 */
package Sav.Processor;

import java.io.IOException;

class StopWalker extends SpanWalker
{
	private final FlagQuery owner;

//Initialization and driver.

	StopWalker( FlagQuery ctx, TrieNode left, TrieNode right )
		throws IOException
	{
		super( ctx );
		owner = ctx;
		this.left = left;
		this.right = right;
		walk();
	}

//Pre-processing hook.

	boolean prepare()
		throws IOException
	{
		if( left.hasRootKey() && left.mergeCheck( right,
			owner.minLevel, owner.maxLevel, owner.flags ) )
		{
			owner.matched = true;
		}
		return !owner.matched;
	}


//Processing iteration.

	boolean visit()
		throws IOException
	{
		owner.visitPair( leftNode, rightNode );
		return !owner.matched;
	}
}
