/*
 * Single-node walker for a ThresholdQuery: when start contains a VALUE key, prepare removes its
 * root key if owner.cut is set and otherwise adds one, OR-ing the outcome into owner.result.
 */
package Sav.Processor;

import java.io.IOException;

class TrackBaseWalker extends BaseWalker
{
	private final ThresholdQuery owner;

//Initialization and driver.

	TrackBaseWalker( ThresholdQuery owner, TrieNode node )
		throws IOException
	{
		super( owner );
		this.owner = owner;
		start = node;
		walk();
	}

//Pre-processing hook.

	boolean prepare()
		throws IOException
	{
		if( start.containsKey( PN.VALUE ) )
		{
			if( owner.cut )
			{
				owner.result |= start.removeRootKey();
				if( !TrieNode.debugFlag ) return true;
			}
			owner.result |= start.addRootKey();
		}
		return true;
	}
}
