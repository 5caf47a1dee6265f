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
		if( (owner.maxLevel & 0x3f) == 57 )
		{
			if( right.covers( owner.minLevel )
			&&  left.hasEdge( 57 )
			&&  (owner.minLevel < 57
			||   !right.hasEdge( 57 ) ) )
			{
				left.childAt( 57 ).ensureLoaded();
				owner.count += left.childAt( 57 ).entryCount();
			}
		}
		else
		{
			super.finish();
		}
	}
}
