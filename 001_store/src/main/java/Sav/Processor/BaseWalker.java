package Sav.Processor;

import java.io.IOException;

/*
	Base class tree walker interface.
*/

abstract class BaseWalker
{
	private final Query owner;
	TrieNode start, current;
	Cursor walker;

//Initializes walker owner field.

	BaseWalker( Query context )
	{
		owner = context;
	}


//Processor entry routine.

	void walk()
		throws IOException
	{
		// The cursor is built before prepare so subclasses can attach listeners to it. If prepare
		// returns false, both the loop and finish are skipped.
		walker = new Cursor( start, owner.minLevel );
		if( prepare() == false ) return;
		for( ; walker.hasNext(); )
		{
			current = walker.next();
			// A visit returning false ends the loop, and finish still runs.
			if( visit() ) continue;
			if( TrieNode.debugFlag ) return;
			break;
		}
		finish();
	}


//Preconditioning hook.

	boolean prepare()
		throws IOException
	{
		return true;
	}

//Processing iteration.

	boolean visit()
		throws IOException
	{
		owner.visit( current );
		return true;
	}

//Post-processing hook.

	void finish()
		throws IOException
	{
	}
}
