/*
 * Pairwise walker for a ThresholdQuery: when left has a root key and passes mergeCheck, prepare
 * removes that key if owner.cut is set and otherwise adds it, OR-ing the outcome into
 * owner.result.
 */
package Sav.Processor;

import java.io.IOException;

class TrackWalker extends SpanWalker
{
	private final ThresholdQuery owner;

	TrackWalker( ThresholdQuery owner, TrieNode left, TrieNode right )
		throws IOException
	{
		super( owner );
		this.owner = owner;
		this.left = left;
		this.right = right;

		walk();
	}


//Pre-processing hook.

	boolean prepare()
		throws IOException
	{
		if( left.hasRootKey() )
		{
			if( left.mergeCheck( right, owner.minLevel, owner.flags, owner.maxLevel ) )
			{
				if( owner.cut )
				{
					owner.result |= left.removeRootKey();
					if( !TrieNode.debugFlag ) return true;
				}
				owner.result |= left.addRootKey();
			}
		}
		return true;
	}
}
