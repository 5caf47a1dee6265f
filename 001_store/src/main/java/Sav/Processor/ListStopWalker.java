package Sav.Processor;

import java.io.IOException;

class ListStopWalker extends SpanWalker
{
	private final TraceFilter owner;
	PList pending;

//Initialization and driver.

	ListStopWalker( TraceFilter owner, TrieNode left, TrieNode right, PList list )
		throws IOException
	{
		super( owner );
		this.owner = owner;
		this.left = left;
		this.right = right;
		pending = list;
		walk();
	}

//Pre-processing hook. Establishes the traversal filter
//from the item list and context node.

	boolean prepare()
		throws IOException
	{
		merger.setListener( owner.listener );
		// The list is narrowed only when left covers its common type and mergeCheck passes; an
		// empty result sets owner.filtered.
		if( left.covers( pending.commonType ) )
		{
			if( left.mergeCheck( right, owner.minLevel,
				owner.maxLevel, owner.flags ) )
			{
				pending = owner.filterList( merger, left, pending );
				if( pending.isEmpty() )
					owner.filtered = true;
			}
		}
		// prepare and visit both report !owner.filtered, and finish skips super.finish() once it
		// is set.
		return !owner.filtered;
	}

//Processing iteration.

	boolean visit()
		throws IOException
	{
		owner.visitPair( leftNode, rightNode );
		return !owner.filtered;
	}

//Post-processing hook.

	void finish()
		throws IOException
	{
		if( !owner.filtered ) super.finish();
	}
}
