/*
 * Single-node walker for a ListQuery: prepare applies associations to the start node, and each
 * visited child left with no children is released and unlinked from start.
 */
package Sav.Processor;

import java.io.IOException;

class FilterBaseWalker extends BaseWalker
{
	private final ListQuery owner;

	FilterBaseWalker( ListQuery owner, TrieNode start )
		throws IOException
	{
		super( owner );
		this.owner = owner;
		this.start = start;
		walk();
	}

//Pre-processing hook. Configures list transform operator.

	boolean prepare()
		throws IOException
	{
		walker.setListener( owner.batch );
		if( start.covers( owner.items.commonType )
		&&  start.canEnter( owner.minLevel, owner.flags ) )
		{
			owner.applyAssociations( walker, start );
		}
		return true;
	}


//Processing iteration.

	boolean visit()
		throws IOException
	{
		owner.visit( current );
		if( current.childCount == 0 )
		{
			// A non-negative address is handed to fileStore.addMark and reset to -1 before the
			// child is removed.
			if( current.address >= 0 )
			{
				current.hub.fileStore.addMark( current.address );
				current.address = -1;
			}
			start.removeChild( current.mark );
		}
		return true;
	}
}
