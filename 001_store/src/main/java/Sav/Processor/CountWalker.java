/*
 * Counts matches over a node pair for a CountQuery by running the inherited pairwise walk with its
 * own prepare and finish hooks.
 */
package Sav.Processor;

import java.io.IOException;

class CountWalker extends SpanWalker
{
	private final CountQuery owner;

//Initialization and driver.

	CountWalker( CountQuery ctx, TrieNode left, TrieNode right )
		throws IOException
	{
		super( ctx );
		this.owner = ctx;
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
			owner.count++;
		}
		return true;
	}

//Post-processing hook.

	void finish()
		throws IOException
	{
		// When the MARK bits of maxLevel select VALUE, the entries under left's VALUE child are
		// added to the count in one step instead of being visited through SpanWalker.finish.
		if( (owner.maxLevel & PN.MARK) == PN.VALUE )
		{
			if( right.covers( owner.minLevel )
			&&  left.hasEdge( PN.VALUE )
			&&  (owner.minLevel < PN.VALUE
			||   !right.hasEdge( PN.VALUE ) ) )
			{
				left.childAt( PN.VALUE ).ensureLoaded();
				owner.count += left.childAt( PN.VALUE ).entryCount();
			}
		}
		else
		{
			super.finish();
		}
	}
}
