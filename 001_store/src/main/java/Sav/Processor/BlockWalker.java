package Sav.Processor;

import java.io.IOException;

/*
	Walks node pairs for a ListSpanProcessor and applies its
	associations at terminal nodes.
*/

class BlockWalker extends SpanWalker
{
	private final ListSpanProcessor owner;

//Initialization and driver.

	BlockWalker( ListSpanProcessor owner, TrieNode left, TrieNode right )
		throws IOException
	{
		super( owner );
		this.owner = owner;
		this.left = left;
		this.right = right;
		walk();
	}

//Pre-processing hook; Establishes structural visitor.

	boolean prepare()
		throws IOException
	{
		// The owner's listener is attached to the merger before the walk.
		merger.setListener( owner.listener );
		return true;
	}

//Post-processing hook.

	void finish()
		throws IOException
	{
		// Associations are applied once, after the walk, and only when left has a root key and
		// passes mergeCheck against right within the owner's min and max levels and flags.
		// super.finish runs afterwards in every case.
		if( left.hasRootKey() && left.mergeCheck( right,
			owner.minLevel, owner.maxLevel, owner.flags ) )
		{
			owner.applyAssociations( merger, left );
		}
		super.finish();
	}
}
