/*
 * Single-node walker for a SimpleQuery: prepare removes the start node's root key when canEnter
 * allows it, and visit prunes children emptied by the query's visit.
 */
package Sav.Processor;

import java.io.IOException;

class ForwardBaseWalker extends BaseWalker
{
	private final SimpleQuery owner;

//Initialization and driver.

	ForwardBaseWalker( SimpleQuery context, TrieNode node )
		throws IOException
	{
		super( context );
		owner = context;
		start = node;
		walk();
	}

//Pre-processing hook.

	boolean prepare()
		throws IOException
	{
		if( start.canEnter( owner.minLevel, owner.flags ) )
		{
			// The outcome is OR-ed into result, so a later call cannot clear an earlier one.
			owner.result |= start.removeRootKey();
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
