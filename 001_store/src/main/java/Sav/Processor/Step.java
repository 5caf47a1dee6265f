package Sav.Processor;

import java.io.IOException;

/**
 * Work that a Cursor runs after it flushes a visited range.
 *
 */

abstract class Step
{
	/**
	 * Called by a Cursor after it flushes a visited range. The implementations here commit nodes.
	 */
	abstract void run() throws IOException;
}
