package Sav.Processor;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Forward cursor over the children of a node, held as a chain of records.
 * When memory is filled, advancing flushes the visited range and runs the
 * listener step.
 *
 */

class Cursor
{
	TrieNode first, mirror;
	Long1 usedMemory;
	ChainNode sentinel, current;
	Step listener;

	/**
	 * Creates an empty cursor.
	 */

	Cursor()
	{
		usedMemory = Memory.init();
		sentinel = new ChainNode();
		current = sentinel;
	}

	/**
	 * Children are collected only when firstIndex is at most mark; otherwise the cursor stays
	 * empty.
	 */
	Cursor(TrieNode first0, int mark)
	{
		usedMemory = Memory.init();
		sentinel = new ChainNode();
		current = sentinel;
		first = first0;

		if(first.firstIndex <= mark) fillRange(mark);
	}

	/**
	 * Iterates over whichever of the two nodes has fewer children; the other one
	 * is flushed along with it.
	 * @param first0 One of the two nodes.
	 * @param second The other node.
	 * @param anchor The highest index to collect.
	 */

	Cursor(TrieNode first0, TrieNode second, int anchor)
	{
		usedMemory = Memory.init();
		sentinel = new ChainNode();
		current = sentinel;

		if(first0.childCount < second.childCount) {
			first = first0;
			mirror = second;
			if(TrieNode.debugFlag) {
				mirror = first0;
				first = second;
			}
		}
		else
		{
			mirror = first0;
			first = second;
		}

		if(first0.firstIndex <= anchor && second.firstIndex <= anchor) fillRange(anchor);
	}

	/**
	 * A single child is chained directly. With flagBit set, indices are masked to 5 bits and
	 * capped at anchor. Otherwise the full firstIndex..lastIndex range is used. Null children are
	 * skipped.
	 */
	void fillRange(int anchor)
	{
		boolean flag = TrieNode.debugFlag;
		int i, j;

		if(first.childCount == 1) {
			sentinel.next = new ChainNode(first.onlyChild);
			return;
		}
		else if(first.flagBit != 0 || flag)
		{
			i = first.firstIndex & 0x1f;
			if(first.lastIndex <= anchor)
			{
				j = first.lastIndex & 0x1f;
				if(flag) j = anchor & 0x1f;
			}
			else j = anchor & 0x1f;
		}
		else
		{
			i = first.firstIndex;
			j = first.lastIndex;
		}

		while(i <= j && !flag) {
			if(first.children[i] != null || flag)
			{
				current.next = new ChainNode(first.children[i]);
				current = current.next;
			}
		i++;
		}
		// Rewinds so the first next() returns the first collected child.
		current = sentinel;
	}

	public boolean hasNext()
	{
		return (current.next != null);
	}

	/**
	 * An IOException yields null, but an exhausted cursor still throws NoSuchElementException.
	 */
	public Object nextOrNull()
	{
		try {return next();} catch(IOException e)
		{
			e.printStackTrace();
			return null;
			}
	}

	public void close()
	{
	}

	public void reset()
	{
		sentinel.next = null;
		current = sentinel;
	}

	/**
	 * Flushes the visited range when memory is filled, then advances and
	 * returns the next node.
	 * @throws NoSuchElementException if there is no next node
	 * @throws IOException
	 */

	public TrieNode next() throws IOException
	{
		if(current.next == null) throw new NoSuchElementException();

		// The flush runs before advancing, so the flushed range ends at the node already returned.
		finish(usedMemory);

		current = current.next;
		return current.node;
	}

	void setListener(Step step)
	{
		listener = step;
	}

	Step wrapListener(Step step)
	{
	    return step;
	}

	/**
	 * Only when memory is filled: flushes from first's index to the current node's mark on both
	 * nodes, runs the listener, then optimizes memory.
	 */
	void finish(Long1 usedMemory) throws IOException
	{
		if(current.node != null && Memory.filled(usedMemory))
		{
			int nextMark, prevMark;

			nextMark = first.firstIndex & 0x1f;
			prevMark = current.node.mark & 0x1f;

			first.flushRange(nextMark, prevMark);
			if(mirror != null) mirror.flushRange(nextMark, prevMark);
			if(listener != null) listener.run();
	    	Memory.optimize(usedMemory);
		}
	}

}
