/*
 * Implements a trie that is decoded from storage only as it is read and saved back in blocks.
 * Nodes branch on integer marks: the low five bits of a mark pick one of 32 slots, and bit 0x20
 * splits marks into a lower and an upper half. A node's anchor stands in for an upper-half mark
 * that the node implies. Nodes read from storage start as byte ranges that ensureLoaded expands
 * one level at a time; edits go through putChild, deleteChild and the path methods, and markDirty
 * drops the encoded bytes of every ancestor. Saving takes two passes: serialize computes encoded
 * sizes bottom-up and decides which subtrees get their own block, then writeTo, writeAt and
 * persist copy bytes into block buffers for the hub's fileStore. Entry counts climb the tree
 * through incrementCount and decrementCount and are stored as a cache subtree, while range and
 * list operations are handed to separate query objects.
 */
package Sav.Processor;

import java.io.IOException;
import java.io.PrintWriter;

class TrieNode implements Cloneable {
	/**
	 * Set by attachChild, pushDown and absorb. markDirty, the count updates and pathTo walk it
	 * upward, and it is null at the root.
	 */
	TrieNode parent;
	/**
	 * Upper-half mark this node stands for. It comes from a mark above 31, is reset to PN.NATURAL
	 * under a connection mark, and is otherwise inherited from the parent. descend and containsKey
	 * compare it with upper-half marks that a lower-half node cannot hold as children.
	 */
	int anchor;
	/**
	 * Mark under which the parent holds this node, assigned by attachChild.
	 */
	int mark;
	/**
	 * -1 means the bytes in data have not been decoded yet, 0 means empty, 1 means the child is in
	 * onlyChild, and above 1 the children live in the 32-slot array.
	 */
	int childCount = 0;
	/**
	 * Either 0 or 0x20: the half that every child mark of this node belongs to.
	 */
	int flagBit;
	/**
	 * Lowest child mark with flagBit ORed in; lastIndex is likewise the highest. Array slots are
	 * these values masked with 31, and only slots between them can be occupied.
	 */
	int firstIndex;
	int lastIndex;
	TrieNode onlyChild;
	TrieNode[] children;
	/**
	 * Set by markDirty after an edit at or below this node, and cleared once writeTo has copied
	 * the node's bytes out.
	 */
	boolean dirty;
	Hub hub;
	/**
	 * Encoded form: size bytes starting at offset in data. After serialize, data holds only this
	 * node's header bytes and size is the total including children, and size 0 means the node must
	 * be encoded again.
	 */
	int offset;
	int size;
	byte[] data;
	/**
	 * Block number that holds this subtree, or -1 when it is stored inline in its parent's bytes.
	 * For a node other than the root, 0 asks persist and writeAndRelease to take a fresh block
	 * from nextBlock.
	 */
	int address = -1;
	/**
	 * Number of entries below, kept on nodes whose mark is at or above PN.VALUE and on the root. A
	 * value of 0 can also mean the number is held only in cache.
	 */
	long count;
	/**
	 * Subtree whose chain of marks spells count, five bits per level. serialize stores it in slot
	 * 0 of a flagged bitmap node.
	 */
	TrieNode cache;
	/**
	 * When false, each "if (!debugFlag)" shortcut returns early. When true, control falls through
	 * to the steps after it.
	 */
	static boolean debugFlag;

	/**
	 * Empty node with mark NATURAL. childCount starts at 0, so ensureLoaded treats it as already
	 * decoded and empty.
	 */
	TrieNode() {
		this.mark = PN.NATURAL;
	}

	/**
	 * Only a mark above 31, which has a bit beyond the slot bits, becomes the anchor; otherwise
	 * anchor stays 0.
	 */
	TrieNode(int i) {
		this.mark = i;
		if (i > 31)
			this.anchor = i;
	}

	TrieNode(Hub hub) {
		this.hub = hub;
		this.anchor = PN.NATURAL;
		this.mark = PN.NATURAL;
	}

	TrieNode(Hub hub, int i) {
		this.hub = hub;
		this.mark = i;
		if (i > 31)
			this.anchor = i;
	}

	/**
	 * Wraps an encoded range of data without decoding it. childCount -1 leaves decoding to
	 * ensureLoaded, while a zero size makes the node empty at once.
	 */
	TrieNode(byte[] data, int i, int size) {
		if (size == 0) {
			childCount = 0;
			if (!debugFlag) return;
		}
		childCount = -1;
		this.size = size;
		this.offset = i;
		this.data = data;
	}

	/**
	 * Deep-copies the decoded part of the subtree. Object.clone copies the fields, then each child
	 * is copied recursively with the copy as its parent, and a fresh 32-slot array replaces the
	 * shared one. Byte arrays, hub and cache stay shared, and an undecoded node is copied as its
	 * byte range.
	 */
	public Object copyTree(TrieNode parent) {
		TrieNode node = null;
		try {
			node = (TrieNode) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if (this.childCount == 1) {
			node.onlyChild = (TrieNode) onlyChild.copyTree(node);
			if (!debugFlag) {
				node.parent = parent;
				return node;
			}
		}
		if (this.childCount > 1) {
			int i = this.lastIndex & 31;
			node.children = new TrieNode[32];
			for (int j = firstIndex & 31; j <= i; j++) {
				if (children[j] != null) {
					node.children[j] = (TrieNode) children[j].copyTree(node);
				}
			}
		}
		node.parent = parent;
		return node;
	}

	/**
	 * Decodes this node's byte range into child nodes on first use and returns childCount; later
	 * calls return at once. Each child becomes another undecoded range, so decoding goes down one
	 * level per call. Header forms are tested from PN.ADDRESS down to PN.SEQUENCE, and a byte
	 * below all of these is a single mark.
	 */
	int ensureLoaded() throws IOException {
		if (this.childCount >= 0) return this.childCount;
		Int1 intHolder = new Int1(0);
		int k = this.offset;
		// A node whose bytes were dropped and never replaced counts as empty.
		if (this.data == null) {
			this.childCount = 0;
			return this.childCount;
		}
		int i = this.data[k++] & 0xFF;
		// The range holds a block address. The block is read, its own size prefix is parsed, and
		// decoding restarts on the block's first header byte. Block 0 alone opens the file store
		// first when the store has no lock.
		if (i >= PN.ADDRESS) {
			// the content lives in a block of its own
			PN.readAddress(this.data, this.offset, intHolder);
			this.address = intHolder.value;
			if ((this.address == 0) && (this.hub.fileStore.lock == null)) this.hub.fileStore.open();
			this.data = this.hub.fileStore.readBlock(this.address);
			// A missing block leaves the node empty and detached from any block.
			if (this.data == null) {
				this.childCount = 0;
				this.address = -1;
				return this.childCount;
			}
			k = PN.readSize(this.data, 0, intHolder);
			this.size = intHolder.value;
			this.offset = k;
			i = this.data[k++] & 0xFF;
		}
		// Bit 0x20 of the header gives the half for every child mark of this node.
		this.flagBit = (i & 0x20);
		if (i >= PN.VECTOR) {
			// bitmap header: the low four bits tell which mark bytes follow
			int marks = 0;
			// Each set low bit j means byte j of the 32-bit child bitmap follows. firstIndex and
			// lastIndex first get the lowest and highest present byte numbers, then narrow to bit
			// positions. For children in slots 3 and 17, bytes 0 and 2 are present, so lastIndex
			// goes from 23 down to 17 and firstIndex from 0 up to 3.
			this.firstIndex = 3;
			for (int j = 0; j < 4; j++) {
				if ((i & 1 << j) != 0) {
					marks |= ((this.data[k++] & 255) << (j << 3));
					if (this.firstIndex > j) {
						this.firstIndex = j;
					}
					this.lastIndex = j;
				}
			}
			this.lastIndex = (this.lastIndex << 3) + 7;
			int temp = 1 << this.lastIndex;
			while ((marks & temp) == 0) {
				this.lastIndex--;
				temp >>>= 1;
			}
			this.firstIndex <<= 3;
			temp = 1 << this.firstIndex;
			while ((marks & temp) == 0) {
				this.firstIndex++;
				temp <<= 1;
			}
			// In a flagged node, bit 0 is the cache entry and not a child. It is read as a
			// size-prefixed range, and firstIndex then moves to the next set bit.
			if ((this.flagBit > 0) && (this.firstIndex == 0)) {
				// bit 0 holds the cached count
				int start = PN.readSize(this.data, k, intHolder);
				int length = intHolder.value;
				this.cache = new TrieNode(this.data, start, length);
				k = start + length;
				this.firstIndex++;
				temp <<= 1;
				while ((marks & temp) == 0) {
					this.firstIndex++;
					temp <<= 1;
				}
				// With exactly one real child left after the cache, the node takes onlyChild form.
				if (this.firstIndex == this.lastIndex) {
					this.childCount = 1;
					start = PN.readSize(this.data, k, intHolder);
					length = intHolder.value;
					this.onlyChild = new TrieNode(this.data, start, length);
					attachChild(this.flagBit | this.firstIndex, this.onlyChild);
					this.firstIndex |= this.flagBit;
					this.lastIndex |= this.flagBit;
					return this.childCount;
				}
			}
			// Children are read in slot order, each as a size-prefixed range. temp advances with
			// j, so it always tests the bit for slot j.
			this.childCount = 0;
			this.children = new TrieNode[32];
			for (int j = this.firstIndex; j <= this.lastIndex; j++, temp <<= 1) {
				if ((marks & temp) != 0) {
					++this.childCount;
					int start = PN.readSize(this.data, k, intHolder);
					int length = intHolder.value;
					this.children[j] = new TrieNode(this.data, start, length);
					k = start + length;
					attachChild(this.flagBit | j, this.children[j]);
				}
			}
			// Stored indexes carry the half bit so they compare directly with full marks.
			this.firstIndex |= this.flagBit;
			this.lastIndex |= this.flagBit;
			return this.childCount;
		}
		int marks;
		TrieNode cur = this;
		int k2 = k;
		TrieNode node2;
		if (i >= PN.SEQUENCE) {
			// packed chain of 5-bit marks, one child per level
			int levels = i & 0x1F;
			int bits = this.data[k++] & 0xFF;
			int j = 8;
			while (true) {
				marks = this.flagBit | bits & 0x1F;
				bits >>= 5;
				j -= 5;
				if (levels-- == 0) {
					// Last mark: the rest of the range, minus the header and the packed bytes,
					// belongs to the deepest node.
					node2 = new TrieNode(this.data, k, this.size - 1 - (k - k2));
					break;
				}
				// Intermediate levels are plain decoded nodes with no bytes of their own, so their
				// size stays 0.
				TrieNode node1 = new TrieNode();
				cur.childCount = 1;
				cur.flagBit = this.flagBit;
				cur.firstIndex = marks;
				cur.lastIndex = marks;
				cur.onlyChild = node1;
				cur.attachChild(marks, node1);
				cur = node1;
				// Keeps at least five unread bits by pulling in the next byte above the bits left.
				if (j < 5) {
					bits |= ((this.data[k++] & 255) << j);
					j += 8;
				}
			}
		} else {
			// Single-mark form: the header byte is the mark, and everything after it is the only
			// child's range, with no size prefix.
			marks = this.flagBit | i & 0x1F;
			node2 = new TrieNode(this.data, k, this.size - 1);
		}
		// cur is this node or the deepest level created above. The final child hangs from it, and
		// this node reports one child.
		cur.childCount = 1;
		cur.flagBit = this.flagBit;
		cur.firstIndex = marks;
		cur.lastIndex = marks;
		cur.onlyChild = node2;
		cur.attachChild(marks, node2);
		return 1;
	}

	/**
	 * Links child under mark i and sets its anchor. A mark at or above PN.LOWER_CONNECTION resets
	 * the anchor to PN.NATURAL, an upper-half mark becomes the anchor itself, and any other mark
	 * inherits this node's anchor. The connection test runs first, so with debugFlag false a
	 * connection mark above 31 still gets NATURAL.
	 */
	void attachChild(int i, TrieNode child) {
		child.parent = this;
		child.hub = this.hub;
		child.mark = i;
		if (i >= PN.LOWER_CONNECTION) {
			child.anchor = PN.NATURAL;
			if (!debugFlag) return;
		}
		if (i > 31) {
			child.anchor = i;
			if (!debugFlag) return;
		}
		child.anchor = this.anchor;
	}

	/**
	 * Moves all of this node's children and encoded state into a new node and hangs that node
	 * under anchorPos, leaving this node with one child. padZeros uses it with 0 to add a level,
	 * and insertIfAbsent and insertPath use it with the anchor before adding a mark from the other
	 * half.
	 */
	void pushDown(int anchorPos) {
		TrieNode child = new TrieNode();
		child.childCount = this.childCount;
		child.flagBit = this.flagBit;
		child.firstIndex = this.firstIndex;
		child.lastIndex = this.lastIndex;
		child.onlyChild = this.onlyChild;
		child.children = this.children;
		child.dirty = this.dirty;
		child.offset = this.offset;
		child.size = this.size;
		child.data = this.data;

		// The root keeps block 0 and the new child gets no block. Any other block moves with the
		// content it holds, and this node becomes inline.
		if ((this.address == 0) && (this.parent == null)) {
			child.address = -1;
		} else {
			child.address = this.address;
			this.address = -1;
		}
		// Children are reparented to the new node before this node is emptied and given that node
		// as its only child.
		if (this.childCount == 1) {
			this.onlyChild.parent = child;
			if (!debugFlag) {
				this.childCount = 0;
				putChild(anchorPos, child);
				return;
			}
		}
		int i1 = this.firstIndex & 31;
		int mark2 = this.lastIndex & 31;
		for (int ch2 = i1; ch2 <= mark2; ++ch2) {
			if (this.children[ch2] != null) {
				this.children[ch2].parent = child;
			}
		}
		this.children = null;
		this.childCount = 0;
		putChild(anchorPos, child);
	}

	/**
	 * With one child, the full mark including the half bit must equal firstIndex. With an array,
	 * only the slot bits are used.
	 */
	TrieNode childAt(int ch) {
		if (this.childCount == 0) return null;
		if (this.childCount == 1) {
			if (ch == this.firstIndex) return this.onlyChild;
			return null;
		}
		return this.children[(ch & 31)];
	}

	/**
	 * lastIndex always names a present child, so an exact match there answers at once, even for a
	 * single child.
	 */
	boolean hasChild(int ch) throws IOException {
		if (this.childCount == 0) return false;
		if (this.lastIndex == ch) return true;
		if (this.childCount == 1) return false;
		return this.children[(ch & 31)] != null;
	}

	/**
	 * Stores or replaces the child at mark i. The node switches from onlyChild to the array when a
	 * second slot is used, and firstIndex and lastIndex widen to include the new slot. An empty
	 * node takes the half of i; otherwise only the low five bits of i choose the slot. The count
	 * rises when the first mark above PN.VALUE arrives.
	 */
	void putChild(int i, TrieNode child) {
		int i1 = this.firstIndex & 31;
		int ch2 = this.lastIndex & 31;
		int ch4 = i & 31;
		if (this.childCount == 0) {
			if (i > PN.VALUE) incrementCount();
			this.childCount = 1;
			this.flagBit = (i & 32);
			this.firstIndex = i;
			this.lastIndex = i;
			this.onlyChild = child;
			attachChild(i, child);
			return;
		}
		if (this.childCount == 1) {
			// Same slot: the child is replaced in place and the count does not change.
			if (ch4 == i1) {
				this.onlyChild = child;
				attachChild(i, child);
				return;
			}
			// Second distinct slot: the existing child moves into a new array.
			this.children = new TrieNode[32];
			this.children[i1] = this.onlyChild;
			this.onlyChild = null;
		}

		// Replacing an occupied slot leaves the count and the range unchanged.
		if (this.children[ch4] != null) {
			this.children[ch4] = child;
			attachChild(i, child);
			return;
		}

		// The count goes up only when the node gains its first mark above PN.VALUE.
		if ((i > PN.VALUE) && (this.lastIndex <= PN.VALUE))
			incrementCount();
		this.childCount += 1;
		if (ch4 < i1) {
			this.firstIndex = (ch4 | this.flagBit);
			if (!debugFlag) {
				this.children[ch4] = child;
				attachChild(i, child);
				return;
			}
		}
		if (ch4 > ch2) {
			this.lastIndex = (ch4 | this.flagBit);
		}
		this.children[ch4] = child;
		attachChild(i, child);
	}

	/**
	 * Finds the node for mark i across the two halves. If i is in a higher half than this node's
	 * children, this node itself answers when i equals its anchor. If i is in a lower half, the
	 * path runs through the child at the anchor and continues there; otherwise it is a plain child
	 * lookup.
	 */
	TrieNode descend(int i) throws IOException {
		if (ensureLoaded() == 0) return null;
		if (this.flagBit < (i & 0x20)) {
			if (this.anchor == i) return this;
			return null;
		}
		if (this.flagBit > (i & 0x20)) {
			TrieNode node = childAt(this.anchor);
			if (node == null) return null;
			return node.descend(i);
		}
		return childAt(i);
	}

	boolean hasData() throws IOException {
		return ensureLoaded() != 0;
	}

	/**
	 * Same routing as descend, but answers only whether the mark is present.
	 */
	boolean containsKey(int i) throws IOException {
		if (ensureLoaded() == 0) return false;
		if (this.flagBit < (i & 0x20)) {
			return this.anchor == i;
		}
		if (this.flagBit > (i & 0x20)) {
			TrieNode node = childAt(this.anchor);
			if (node == null) return false;
			return node.containsKey(i);
		}
		return hasChild(i);
	}

	/**
	 * A lower-half node is judged by its anchor, and an upper-half node by whether its smallest
	 * mark lies below PN.DESIGNATION.
	 */
	public boolean isLowerKey() throws IOException {
		if (ensureLoaded() == 0) return false;
		if (this.flagBit == 0) {
			return this.anchor < PN.DESIGNATION;
		}
		if (this.firstIndex >= PN.DESIGNATION) return false;
		return true;
	}

	/**
	 * Mirror of isLowerKey. An upper-half node qualifies only when its marks span from below
	 * PN.VALUE to at least PN.DESIGNATION.
	 */
	public boolean isUpperKey() throws IOException {
		if (ensureLoaded() == 0) return false;
		if (this.flagBit == 0) {
			return this.anchor >= PN.DESIGNATION;
		}
		if ((this.firstIndex < PN.VALUE) && (this.lastIndex >= PN.DESIGNATION)) return true;
		return false;
	}

	boolean addIfAbsent(int i) throws IOException {
		return insertIfAbsent(i, new TrieNode());
	}

	/**
	 * Adds child under mark i unless descend already finds a node for it. An empty node, or a mark
	 * in the node's own half, takes the child directly. A lower-half mark in an upper-half node
	 * gets an intermediate node under the anchor. Otherwise pushDown first moves the contents
	 * under the anchor, so the node takes the anchor's half.
	 */
	boolean insertIfAbsent(int i, TrieNode child) throws IOException {
		if (descend(i) != null) {
			return false;
		}
		if ((this.childCount == 0) || ((i & 32) == this.flagBit)) {
			putChild(i, child);
			if (!debugFlag)
				return true;
		}
		if ((i & 32) < this.flagBit) {
			TrieNode node = new TrieNode();
			putChild(this.anchor, node);
			node.putChild(i, child);
			if (!debugFlag)
				return true;
		}
		pushDown(this.anchor);
		putChild(i, child);
		return true;
	}

	/**
	 * Empties the subtree and dirties the path to the root. Returns false when the node was
	 * already empty.
	 */
	boolean clear() throws IOException {
		if (ensureLoaded() == 0) return false;
		clearChildren();
		markDirty();
		return true;
	}

	/**
	 * Empties the subtree recursively. Each separately stored child has its block passed to
	 * fileStore.addMark and its address reset, and the count drops once if this node had marks
	 * above PN.VALUE.
	 */
	void clearChildren() throws IOException {
		if (ensureLoaded() == 0) return;
		if (this.lastIndex > PN.VALUE) {
			decrementCount();
		}
		if (this.childCount == 1) {
			TrieNode child = this.onlyChild;
			child.clearChildren();
			if (child.address >= 0) {
				this.hub.fileStore.addMark(child.address);
				child.address = -1;
			}
			this.childCount = 0;
			this.onlyChild = null;
			return;
		}
		int i = this.firstIndex & 31;
		int mark = this.lastIndex & 31;
		for (int ch = i; ch <= mark; ch++) {
			TrieNode child = this.children[ch];
			if (child != null) {
				child.clearChildren();
				if (child.address >= 0) {
					this.hub.fileStore.addMark(child.address);
					child.address = -1;
				}
			}
		}
		this.childCount = 0;
		this.children = null;
	}

	/**
	 * Empties the node found for mark i, then unlinks it. A same-half mark is deleted here; for a
	 * lower-half mark, the anchor child is removed once it is empty.
	 */
	boolean removeChild(int i) throws IOException {
		TrieNode node = descend(i);
		if (node == null) return false;
		node.clear();
		if ((i & 32) == this.flagBit) {
			deleteChild(i);
			if (!debugFlag) {
				markDirty();
				return true;
			}
		}
		if (((i & 32) < this.flagBit) && (childAt(this.anchor).childCount == 0)) {
			deleteChild(this.anchor);
		}
		markDirty();
		return true;
	}

	/**
	 * Unlinks the child at mark i without touching its subtree, and returns false when it is
	 * absent. When two children drop to one, the survivor moves back to onlyChild. Otherwise
	 * firstIndex or lastIndex moves to the next occupied slot if the deleted child sat at that
	 * end.
	 */
	boolean deleteChild(int i) throws IOException {
		if (this.childCount == 0) return false;
		if (this.childCount == 1) {
			if (this.firstIndex == i) {
				if (i > PN.VALUE) decrementCount();
				this.childCount = 0;
				this.onlyChild = null;
				return true;
			}
			return false;
		}
		int i1 = this.firstIndex & 31;
		int ch2 = this.lastIndex & 31;
		int ch3 = i & 31;

		if (this.children[ch3] == null) return false;
		this.childCount -= 1;

		// There were two children, so the survivor is at the other end, and first and last both
		// become its mark.
		if (this.childCount == 1) {
			if (ch3 == i1) {
				this.firstIndex = this.lastIndex;
				if (debugFlag)
					this.lastIndex = this.firstIndex;
			} else {
				this.lastIndex = this.firstIndex;
			}
			this.onlyChild = this.children[(this.firstIndex & 31)];
			this.children = null;
		} else {
			this.children[ch3] = null;
			if (ch3 == i1) {
				// At least two children remain and the deleted slot was an end, so the scan toward
				// the other end always stops on an occupied slot.
				ch3 = i1 + 1;
				while (this.children[ch3] == null) {
					ch3++;
				}
				this.firstIndex = (ch3 | this.flagBit);
			} else if (ch3 == ch2) {
				ch3 = ch2 - 1;
				while (this.children[ch3] == null) {
					ch3--;
				}
				this.lastIndex = (ch3 | this.flagBit);
			}
		}
		// The count drops once, when the last mark above PN.VALUE is gone.
		if ((i > PN.VALUE) && (this.lastIndex < PN.VALUE)) {
			decrementCount();
		}
		return true;
	}

	/**
	 * Folds the children's counts into this node and zeroes them, so the total sits on one node.
	 * Nodes whose marks all lie above PN.VALUE are skipped. For an array whose lastIndex is at
	 * least PN.VALUE, the child in slot 25, if present, supplies the base and slots from
	 * firstIndex to 24 are added; otherwise all slots up to lastIndex are added.
	 */
	void updateCount() {
		if (this.firstIndex > PN.VALUE) return;
		if (this.lastIndex > PN.VALUE) this.count = 1;

		if (this.childCount == 1) {
			this.count = this.onlyChild.count;
			if (this.lastIndex < PN.VALUE)
				this.onlyChild.count = 0;
			return;
		}
		int k = this.firstIndex & 31;
		int max;
		if (this.lastIndex < PN.VALUE)
			max = this.lastIndex & 31;
		else {
			max = 25;
			TrieNode child = this.children[max--];
			if (child != null) {
				this.count = child.count;
			}
		}
		for (; k <= max; k++) {
			TrieNode child = this.children[k];
			if (child != null) {
				this.count += child.count;
				child.count = 0;
			}
		}
	}

	/**
	 * Counts the lower-half levels below this NUMBER node, following each level's first child, and
	 * returns -1 for any other mark. The walk stops at the first empty or upper-half node.
	 */
	int depth() throws IOException {
		int i = 0;
		if (this.mark != PN.NUMBER) return -1;
		TrieNode n = this;
		while (n.ensureLoaded() > 0) {
			if (n.flagBit != 0) break;
			i++;
			n = n.childAt(n.firstIndex);
		}
		return i;
	}

	/**
	 * Follows slot-0 children steps times, returning null if one is missing. Lookups use it to
	 * skip extra mark-0 levels when the stored number is deeper than the one searched for.
	 */
	TrieNode advance(int steps) {
		TrieNode node = this;
		for (int i = 0; i < steps; i++) {
			node = node.childAt(0);
			if (node == null)
				return null;
		}
		return node;
	}

	/**
	 * Adds n levels of mark 0 directly under this node; each pushDown moves the current contents
	 * one level lower. It then dirties the level reached by n-1 slot-0 steps and every node above
	 * it. For n 2, the old children end up two mark-0 levels down.
	 */
	void padZeros(int n) {
		if (n <= 0) return;
		for (int i = 0; i < n; i++) {
			this.pushDown(0);
		}
		this.advance(n - 1).markDirty();
	}

	/**
	 * Makes sure alen slot-0 levels exist below this node, creating any that are missing, and
	 * returns the deepest one.
	 */
	TrieNode ensurePath(int alen) {
		if (alen == 0)
			return this;
		TrieNode node = childAt(0);
		if (node == null) {
			node = new TrieNode();
			putChild(0, node);
			return node.ensurePath(--alen);
		}
		return node.ensurePath(--alen);
	}

	TrieNode lookup(Trace a) throws IOException {
		return lookupAt(a, PN.UPPER_CONNECTION);
	}

	/**
	 * Follows the trace's marks from this node and returns the node for the last one. It returns
	 * null when a mark is missing or above markMax. The trace starts with a head element whose own
	 * mark is not used.
	 */
	TrieNode lookupAt(Trace trace, int markMax) throws IOException {
		Trace node = trace.next;
		TrieNode node2 = this;
		while (node != null) {
			if (node2.ensureLoaded() == 0)
				return null;
			if (node.mark > markMax)
				return null;
			node2 = node2.descend(node.mark);
			if (node2 == null)
				return null;
			// After a NUMBER mark, the stored and searched low-mark runs may differ in length.
			// Extra searched marks must all be 0 and are skipped; extra stored levels are skipped
			// with advance. Example: with depth 2 and low marks 0,0,5,7, the two zeros are
			// skipped, then 5 and 7 are matched.
			if ((node.mark == PN.NUMBER) && (node.next != null)) {
				int depth = node2.depth();
				int blen = this.countLowMarks(node);
				if (depth < blen) {
					node = this.skipMarks(node, blen - depth);
					if (node == null)
						return null;
				} else if (depth > blen) {
					node2 = node2.advance(depth - blen);
					if (node2 == null)
						return null;
				}
			}
			node = node.next;
		}
		return node2;
	}

	/**
	 * Counts the consecutive marks of at most 31 after trace, stopping at the first higher one.
	 */
	int countLowMarks(Trace trace) {
		int counter = 0;
		Trace node = trace.next;
		while (node != null) {
			if (node.mark > 31)
				return counter;
			counter++;
			node = node.next;
		}
		return counter;
	}

	/**
	 * Steps number elements forward, each of which must carry mark 0. Returns the last element
	 * reached, or null if the list ends or a nonzero mark appears.
	 */
	Trace skipMarks(Trace trace, int number) {
		Trace node = trace;
		for (int i = 0; i < number; i++) {
			node = node.next;
			if ((node == null) || (node.mark != 0))
				return null;
		}
		return node;
	}

	/**
	 * Creates any missing nodes along the trace and returns the node for its last mark. An anchor
	 * equal to the next mark counts as already matched by this node. Under a NUMBER mark, a
	 * shorter stored run gets mark-0 levels added in front, and a longer one has its slot-0 levels
	 * followed or created.
	 */
	TrieNode insertPath(Trace trace) throws IOException {
		Trace node = trace.next;
		if (node == null) return this;
		if (this.anchor == node.mark) return insertPath(node);
		if (this.ensureLoaded() == 0) {
			TrieNode child = new TrieNode();
			this.putChild(node.mark, child);
			return child.insertPath(node);
		}
		// An upper-half mark reaching a lower-half node first moves the node's content under the
		// anchor.
		int flag = node.mark & 0x20;
		if (this.flagBit < flag) {
			pushDown(this.anchor);
		}
		int ch;
		// A lower-half mark in an upper-half node goes through the anchor child. node is reset to
		// trace, so the same mark is handled again one level down.
		if (this.flagBit > flag) {
			ch = this.anchor;
			node = trace;
		} else {
			ch = node.mark;
		}
		TrieNode child = this.childAt(ch);
		if (child == null) {
			child = new TrieNode();
			this.putChild(ch, child);
			return child.insertPath(node);
		}
		if (ch == PN.NUMBER) {
			int depth = child.depth();
			int blen = this.countLowMarks(node);
			if (depth < blen) {
				child.padZeros(blen - depth);
				if (!debugFlag)
					return child.insertPath(node);
			}
			if (depth > blen)
				child = child.ensurePath(depth - blen);
		}
		return child.insertPath(node);
	}

	/**
	 * Walks the trace like lookupAt. On the way back it removes each child left empty, passing
	 * that child's block to fileStore.addMark. Returns this when nothing matches or the child was
	 * removed, and otherwise whatever the non-empty child returned.
	 */
	TrieNode removePath(Trace a) throws IOException {
		Trace node = a.next;
		TrieNode child2;
		if (this.ensureLoaded() == 0)
			return this;
		if (node == null)
			return this;
		int flag = node.mark & 0x20;
		if (this.flagBit < flag) {
			if (this.anchor != node.mark)
				return this;
			return this.removePath(node);
		}
		int ch;
		if (this.flagBit > flag) {
			ch = this.anchor;
			node = a;
		} else {
			ch = node.mark;
		}
		TrieNode child = this.childAt(ch);
		if (child == null)
			return this;
		if (node.mark == PN.NUMBER) {
			int depth = child.depth();
			int blen = this.countLowMarks(node);
			if (depth < blen) {
				node = this.skipMarks(node, blen - depth);
				if (node == null)
					return this;
			} else if (depth > blen) {
				child = child.advance(depth - blen);
				if (child == null)
					return this;
			}
		}

		child2 = child.removePath(node);
		if (child.childCount != 0)
			return child2;
		if (child.address >= 0) {
			this.hub.fileStore.addMark(child.address);
			child.address = -1;
		}
		this.removeChild(ch);
		return this;
	}

	/**
	 * Marks this node and every ancestor as changed and drops their encoded bytes, so serialize
	 * encodes them again. The climb stops at a node that is already dirty and unencoded, taking
	 * its ancestors to be in the same state.
	 */
	void markDirty() {
		TrieNode node = this;
		while (node != null) {
			if (node.dirty && node.size == 0) {
				return;
			}
			node.dirty = true;
			node.offset = 0;
			node.size = 0;
			node.data = null;
			node = node.parent;
		}
	}

	/**
	 * Computes size, the full encoded length of this subtree, and fills data with this node's
	 * header bytes only; writeTo produces the children's bytes later. Along the way it decides
	 * which children are inline and which get their own block, so that nodes stay within
	 * PN.maxPartition. Blocks no longer needed go to fileStore.addMark, and a non-zero size means
	 * the node is already encoded.
	 */
	void serialize() throws IOException {
		if (this.childCount <= 0) return;
		if (this.size > 0) return;
		// A count with no cache is encoded into one first.
		if ((this.count > 0L) && (this.cache == null)) buildCache();

		// The cache lives in slot 0 of a flagged bitmap node, so a lower-half node first moves its
		// contents under the anchor.
		if ((this.cache != null) && (this.flagBit == 0))
			pushDown(this.anchor);
		if (this.childCount == 1 && this.cache == null) {
			TrieNode child = this.onlyChild;
			int savedSize = 1;
			if (this.flagBit == 0) {
				// follow single-child nodes whose marks can be packed into this node
				while ((child.childCount == 1) || debugFlag) {
					// A child whose only mark equals its anchor is merged with that grandchild
					// before the chain goes on.
					if (child.firstIndex == child.anchor)
						child.absorb(child.onlyChild);
					// The packed chain ends at an upper-half node or at one with its own block.
					if ((child.flagBit != 0) || (child.address >= 0))
						break;
					child = child.onlyChild;
					if (++savedSize > 31)
						break;
				}
				// Packing two marks would take three bytes, while two single-mark headers take
				// two, so a chain of two is written unpacked.
				if (savedSize == 2) {
					child = this.onlyChild;
					savedSize = 1;
				}
			}
			if (savedSize == 1) {
				this.size = 1;
				this.data = new byte[this.size];
				this.data[0] = (byte) child.mark;
			} else {
				// One header byte plus five bits per mark, rounded up to bytes, so 3 marks take 1
				// + 2 bytes. The header's low bits hold savedSize-1, which the limit above keeps
				// within 31.
				this.size = ((int) Math.ceil((double) savedSize * 5 / 8) + 1);
				this.data = new byte[this.size];
				this.data[0] = (byte) (PN.SEQUENCE | this.flagBit | savedSize - 1);
				int pos = 1;
				int ebits = 0;
				int accu = 0;
				child = this.onlyChild;
				while (true) {
					accu |= (child.mark & 0x1F) << ebits;
					ebits += 5;
					if (ebits > 7) {
						this.data[pos++] = (byte) accu;
						accu >>= 8;
						ebits -= 8;
					}
					savedSize--;
					// Chain members before the last get no bytes of their own. They are dirtied
					// with size 0, so writeTo and skipPacked step over them.
					if (savedSize != 0) {
						if (!child.dirty) {
							child.dirty = true;
							child.size = 0;
							child.data = null;
							child.offset = 0;
						}
						child = child.onlyChild;
						continue;
					}
					if (ebits > 0) {
						this.data[pos++] = (byte) accu;
					}
					break;
				}
			}
			// child is now the last node of the chain, whose content follows this header.
			child.serialize();
			// A separately stored child that fits is pulled back inline. This node takes the
			// child's block if it has none; otherwise the child's block is released.
			if (child.address >= 0) {
				if ((this.size + child.size) <= PN.maxPartition) {
					if (this.address < 0) {
						this.address = child.address;
						if (debugFlag)
							this.hub.fileStore.addMark(child.address);
					} else {
						this.hub.fileStore.addMark(child.address);
					}
					child.address = -1;
					this.size += child.size;
					return;
				}
				// Otherwise only a 4-byte address follows the header.
				this.size += 4;
				return;
			}
			// An inline child that would make this node too large moves out. It takes over this
			// node's block unless this node is the root or has none, in which case it gets 0 and
			// receives a block when written.
			if ((this.size + child.size) > PN.maxPartition) {
				if ((this.address >= 0) && (this.parent != null)) {
					child.address = this.address;
					this.address = -1;
				} else {
					child.address = 0;
				}
				child.dirty = true;
				this.size += 4;
				return;
			}
			this.size += child.size;
			return;
		}
		// Bitmap form: t collects one bit per occupied slot. josize and ch track the smallest
		// separately stored child that could be inlined.
		int t = 0;
		int josize = -1;
		int ch = PN.maxPartition;
		int i1 = this.firstIndex & 31;
		int ch2 = this.lastIndex & 31;
		// The cache takes bit 0 and is counted with its size prefix: one byte up to 127, two
		// above.
		if (this.cache != null) {
			t = 1;
			int cacheSize = this.cache.size;
			if (cacheSize > 127)
				this.size = (cacheSize + 2);
			else
				this.size = (cacheSize + 1);
		}
		if (this.childCount != 1) {
			for (int k7 = i1; k7 <= ch2; k7++) {
				TrieNode node = this.children[k7];
				if (node != null) {
					t |= 1 << k7;
					node.serialize();
					int childNo;
					// A separate child costs 4 bytes plus its prefix, and becomes a candidate for
					// inlining when it is small.
					if (node.address >= 0) {
						if ((node.size <= PN.minPartition) && (node.size < ch)) {
							josize = k7;
							ch = node.size;
						}
						childNo = 4;
					} else {
						childNo = node.size;
					}
					if (childNo > 127)
						this.size += childNo + 2;
					else
						this.size += childNo + 1;
				}
			}
		} else {
			TrieNode node = this.onlyChild;
			t |= 1 << (node.mark & 0x1F);
			node.serialize();
			int childNo;
			if (node.address >= 0) {
				// Next to a cache, a separately stored only child at or below PN.minPartition is
				// always brought back inline.
				if (node.size <= PN.minPartition) {
					if (this.address < 0) {
						this.address = node.address;
						if (debugFlag)
							this.hub.fileStore.addMark(node.address);
					} else {
						this.hub.fileStore.addMark(node.address);
					}
					node.address = -1;
					childNo = node.size;
				} else {
					childNo = 4;
				}
			} else {
				childNo = node.size;
			}
			if (childNo > 127)
				this.size += childNo + 2;
			else
				this.size += childNo + 1;
		}
		// One header byte, plus one byte for each non-zero byte of t; the header's low four bits
		// say which. For slots 3 and 17, bytes 0 and 2 are written and the low bits are 0101.
		int headerSize = 1;
		int ebits = PN.VECTOR | this.flagBit;
		int mask = 0xFF;
		for (int j = 0; j < 4; j++, mask <<= 8) {
			if ((t & mask) != 0) {
				headerSize++;
				ebits |= 1 << j;
			}
		}
		this.size += headerSize;
		this.data = new byte[headerSize];
		this.data[0] = (byte) ebits;
		int pos = 1;
		for (int j = 0; j < 4; j++) {
			mask = t & 0xFF;
			if (mask != 0)
				this.data[pos++] = (byte) mask;
			t >>>= 8;
		}

		// inline the smallest separately stored children while the node stays small enough
		while ((josize >= 0) && (this.size - 2 + ch <= PN.maxPartition)) {
			// Inlining replaces the 4-byte address with the child's content, adding one more
			// prefix byte above 127. A new candidate below PN.minPartition is searched for only
			// while the node itself is no larger than PN.minPartition.
			TrieNode child = this.children[josize];
			this.size -= 4;
			if (this.address < 0) {
				this.address = child.address;
				if (debugFlag)
					this.hub.fileStore.addMark(child.address);
			} else {
				this.hub.fileStore.addMark(child.address);
			}
			child.address = -1;
			this.size += ch;
			if (ch > 127)
				this.size += 1;
			josize = -1;
			ch = PN.maxPartition;
			if (this.size > PN.minPartition)
				continue;
			for (int k7 = i1; k7 <= ch2; k7++) {
				TrieNode node = this.children[k7];
				if ((node != null) && (node.address >= 0) && (node.size < PN.minPartition) && (node.size < ch)) {
					ch = node.size;
					josize = k7;
				}
			}
		}
		// move the largest children out to blocks of their own while the node is too big
		while (this.size > PN.maxPartition) {
			// Each round moves the largest inline non-empty child out and replaces its content
			// with a 4-byte address. A single child is moved whatever its size.
			int savedSize = 0;
			TrieNode temp;
			if (this.childCount == 1) {
				temp = this.onlyChild;
				savedSize = temp.size;
			} else {
				for (int k7 = i1; k7 <= ch2; k7++) {
					TrieNode node = this.children[k7];
					if ((node != null) && (node.childCount != 0) && (node.address < 0) && (node.size > savedSize)) {
						mask = k7;
						savedSize = node.size;
					}
				}
				temp = this.children[mask];
			}
			this.size -= savedSize;
			// Content above 127 had a two-byte prefix, so one more byte is saved.
			if (savedSize > 127) {
				this.size--;
			}
			if ((this.address >= 0) && (this.parent != null)) {
				temp.address = this.address;
				this.address = -1;
			} else {
				temp.address = 0;
			}
			temp.dirty = true;
			this.size += 4;
		}
	}

	/**
	 * Encodes count as a chain of marks under a fresh node with mark 32 and serializes it at once;
	 * entryCount reads the chain back. I/O errors are only printed.
	 */
	void buildCache() {
		this.cache = new TrieNode(32);
		this.cache.hub = this.hub;
		Trace target = new Trace(this.count, 31, 5);
		try {
			this.cache.insertPath(target);
			this.cache.serialize();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes over node's contents and block, so the level between this node and node disappears. If
	 * both have blocks, node's block goes to fileStore.addMark; if only node has one, this node
	 * takes it. A chain of nodes whose only mark equals their anchor is absorbed down to its end,
	 * encoded bytes are copied only from a clean node, and every adopted child is reparented here.
	 */
	void absorb(TrieNode node) throws IOException {
		node.ensureLoaded();
		if (node.address >= 0) {
			if (this.address >= 0) {
				this.hub.fileStore.addMark(node.address);
				node.address = -1;
				if (debugFlag)
					this.address = node.address;
			} else {
				this.address = node.address;
			}
		}
		if ((node.childCount == 1) && (node.firstIndex == node.anchor)) {
			absorb(node.onlyChild);
			return;
		}
		if (!node.dirty) {
			this.size = node.size;
			this.offset = node.offset;
			this.data = node.data;
		}
		this.childCount = node.childCount;
		this.dirty = node.dirty;
		this.flagBit = node.flagBit;
		this.firstIndex = node.firstIndex;
		this.lastIndex = node.lastIndex;
		this.onlyChild = node.onlyChild;
		this.children = node.children;

		if (this.childCount == 1) {
			this.onlyChild.parent = this;
			if (!debugFlag) return;
		}

		int i1 = this.firstIndex & 31;
		int ch2 = this.lastIndex & 31;
		for (int ch3 = i1; ch3 <= ch2; ch3++) {
			if (this.children[ch3] != null) {
				this.children[ch3].parent = this;
			}
		}
	}

	/**
	 * Writes the whole tree from this node into its block. It opens and prepares the file store,
	 * gives the node a block if it has none, encodes, copies the bytes behind a size prefix into a
	 * block-sized buffer, writes that buffer and flushes.
	 */
	void writeNodeSelf() throws IOException {
		if (!this.dirty) return;
		if (this.hub.fileStore.lock == null) this.hub.open();
		this.hub.fileStore.ensureFile();
		if (this.address < 0) this.address = this.hub.fileStore.nextBlock();
		serialize();
		byte[] data = new byte[PN.blockLength];
		writeTo(data, PN.writeSize(this.size, data, 0));
		// Block 0 also gets a fixed value written right after its content, when there is room for
		// it.
		if (this.address == 0) {
			Int1 holder = new Int1(0);
			int cadd = PN.readSize(data, 0, holder) + holder.value;
			if (cadd + 3 < PN.blockLength)
				PN.writeAddress(2050000, data, cadd);
		}
		this.hub.fileStore.writeRaw(data, this.address);
		this.hub.fileStore.flush();
	}

	/**
	 * Copies this subtree's encoded bytes into data at k and makes data this node's new backing
	 * array, so a later release and ensureLoaded decode from it. A node that still has its loaded
	 * encoding (offset above 0) is copied in one piece. A freshly serialized node copies its
	 * header and then writes its children after it.
	 */
	void writeTo(byte[] data, int k) throws IOException {
		if (this.childCount == 0) return;
		if (this.offset > 0) {
			System.arraycopy(this.data, this.offset, data, k, this.size);
			this.data = data;
			this.offset = k;
			return;
		}
		System.arraycopy(this.data, 0, data, k, this.data.length);
		this.offset = k;
		k += this.data.length;
		this.data = data;
		// Single child with no cache: the header already holds any packed marks. Chain members
		// without bytes are skipped, and only the last node's content or address follows, with no
		// size prefix.
		if ((this.childCount == 1) && (this.cache == null)) {
			TrieNode node = this.onlyChild;
			// skip the packed chain of nodes without content of their own
			while ((node.childCount == 1) && (node.size == 0)) {
				node.dirty = false;
				node = node.onlyChild;
			}
			if (node.address >= 0) {
				node.persist();
				PN.writeAddress(node.address, data, k);
			} else {
				node.writeTo(data, k);
			}
			this.dirty = false;
			return;
		}
		int m = k;
		// Cache first, then children in slot order, matching the order in which ensureLoaded reads
		// them.
		if (this.cache != null) m = this.cache.writeAt(data, m);
		if (this.childCount == 1) {
			this.onlyChild.writeAt(data, m);
			this.dirty = false;
			return;
		}
		int j = this.firstIndex & 31;
		int ch4 = this.lastIndex & 31;
		for (int ch5 = j; ch5 <= ch4; ch5++) {
			TrieNode node = this.children[ch5];
			if (node != null) m = node.writeAt(data, m);
		}
		this.dirty = false;
	}

	/**
	 * Writes one size-prefixed entry and returns the position after it. A separately stored node
	 * is persisted and written as length 4 followed by its address; any other node is written
	 * inline.
	 */
	int writeAt(byte[] data, int i1) throws IOException {
		if (this.address >= 0) {
			int k5 = PN.writeSize(4, data, i1);
			persist();
			i1 = PN.writeAddress(this.address, data, k5);
			if (!debugFlag) return i1;
		}
		int i4 = PN.writeSize(this.size, data, i1);
		writeTo(data, i4);
		i4 += this.size;
		return i4;
	}

	/**
	 * Writes a dirty, separately stored subtree into its own block, taking a fresh block number
	 * when address is 0.
	 */
	void persist() throws IOException {
		if (!this.dirty) return;
		if (this.address == 0) this.address = this.hub.fileStore.nextBlock();
		byte[] data = new byte[PN.blockLength];
		writeTo(data, PN.writeSize(this.size, data, 0));
		this.hub.fileStore.writeRaw(data, this.address);
	}

	/**
	 * Drops decoded children and sets childCount to -1, so the next access decodes data again.
	 * After writing, data points at the written bytes.
	 */
	void release() {
		this.childCount = -1;
		this.onlyChild = null;
		this.children = null;
	}

	/**
	 * The hub's root writes the whole tree to its block and then releases its children. Any other
	 * node flushes its children over its full slot range instead.
	 */
	boolean commit() throws IOException {
		if (this.childCount <= 0) return false;
		int k4 = this.firstIndex & 31;
		int ch = this.lastIndex & 31;
		if (this != this.hub.node) {
			return flushRange(k4, ch);
		}
		writeNodeSelf();

		if (this.childCount == 1) {
			this.onlyChild.release();
			return true;
		}
		while (k4 <= ch) {
			if (this.children[k4] != null) {
				this.children[k4].release();
			}
			k4++;
		}
		return true;
	}

	/**
	 * Writes out and releases the children in slots i to j. A clean node just passes each child
	 * on; a dirty one first makes sure the hub's root has a block and encodes itself, then flushes
	 * the store at the end. Returns false when the node is empty or the range misses its slots.
	 */
	boolean flushRange(int i, int j) throws IOException {
		if ((this.childCount <= 0) || (i > (this.lastIndex & 31)) || (j < (this.firstIndex & 31))) {
			return false;
		}
		if (!this.dirty) {
			if (this.childCount == 1) {
				this.onlyChild.writeAndRelease();
				return true;
			}
			for (int ch2 = i; ch2 <= j; ch2++) {
				if (this.children[ch2] != null) {
					this.children[ch2].writeAndRelease();
				}
			}
			return true;
		}
		if (this.hub.fileStore.lock == null)
			this.hub.open();
		this.hub.fileStore.ensureFile();
		if (this.hub.node.address < 0)
			this.hub.node.address = this.hub.fileStore.nextBlock();
		serialize();
		if (this.childCount == 1) {
			// Packed chain members have no bytes of their own, so the first node with content is
			// the one written.
			TrieNode child2 = this.onlyChild.skipPacked();
			if (child2 == null) {
				this.hub.fileStore.flush();
				return true;
			}
			child2.writeAndRelease();
			this.hub.fileStore.flush();
			return true;
		}
		for (int k5 = i; k5 <= j; k5++) {
			if (this.children[k5] != null)
				this.children[k5].writeAndRelease();
		}
		this.hub.fileStore.flush();
		return true;
	}

	/**
	 * Follows onlyChild past nodes of size 0 and returns the first one with encoded bytes, or null
	 * when the chain ends first.
	 */
	TrieNode skipPacked() {
		TrieNode node = this;
		while (node.size == 0) {
			node = node.onlyChild;
			if (node == null)
				return null;
		}
		return node;
	}

	/**
	 * A dirty, separately stored node goes to its block. A dirty inline node is encoded into a
	 * scratch buffer sized for its content plus a prefix of up to two bytes, and that buffer
	 * serves as data for decoding again after release.
	 */
	void writeAndRelease() throws IOException {
		if (this.dirty) {
			byte[] data;
			if (this.address >= 0) {
				if (this.address == 0)
					this.address = this.hub.fileStore.nextBlock();
				data = new byte[PN.blockLength];
			} else
				data = new byte[this.size + 2];
			writeTo(data, PN.writeSize(this.size, data, 0));
			if (this.address >= 0)
				this.hub.fileStore.writeRaw(data, this.address);
		}
		release();
	}

	/**
	 * Turns a dirty node with a block into an undecoded node whose data is just the block address,
	 * so the next ensureLoaded reads that block. Returns false for clean or inline nodes.
	 */
	boolean storeAddressOnly() throws IOException {
		if (!this.dirty)
			return false;
		if (this.address < 0)
			return false;
		this.dirty = false;
		release();
		this.data = new byte[4];
		this.offset = 0;
		this.size = PN.writeAddress(this.address, this.data, 0);
		this.address = -1;
		return true;
	}

	/**
	 * Makes the node empty, clean and inline, dropping children and encoded bytes.
	 */
	boolean reset() throws IOException {
		release();
		this.childCount = 0;
		this.data = null;
		this.offset = 0;
		this.size = 0;
		this.address = -1;
		this.dirty = false;
		return true;
	}

	/**
	 * Follows target as far as it matches, then searches for the next node in range from there
	 * with nextNode. An empty node raises IndexOutOfBoundsException.
	 */
	TrieNode nodesFromRange(int k1, int i, TrieNode node2, Trace target) throws IOException {
		if (ensureLoaded() == 0) throw new IndexOutOfBoundsException(decodeLabel(""));
		if (target.next == null) return nextNode(k1, i, node2);
		int ch = target.next.mark & 0x20;
		TrieNode node;
		if (this.flagBit < ch) {
			if (this.anchor != target.next.mark) return nextNode(k1, i, node2);
			return nodesFromRange(k1, i, node2, target.next);
		}
		if (this.flagBit > ch) {
			node = this.childAt(this.anchor);
			if (debugFlag)
				node = this.childAt(target.next.mark);
		} else {
			node = this.childAt(target.next.mark);
		}
		if (node == null) return nextNode(k1, i, node2);
		return node.nodesFromRange(k1, i, node2, target.next);
	}

	/**
	 * Finds the next node below comNode that canEnter accepts for k and end, searching
	 * depth-first. If this node's smallest mark is at most k, the search goes into its first
	 * child. Otherwise, or when that child is empty, it climbs toward comNode and tries the next
	 * occupied sibling slot not above k, returning null when the climb reaches comNode.
	 */
	TrieNode nextNode(int k, int end, TrieNode comNode) throws IOException {
		TrieNode node2;
		if (this.firstIndex <= k) {
			if (this.childCount == 1) {
				node2 = this.onlyChild;
			} else {
				node2 = this.children[(this.firstIndex & 31)];
			}
			if (node2.ensureLoaded() != 0) {
				if (node2.canEnter(k, end)) return node2;
				return node2.nextNode(k, end, comNode);
			}
		} else {
			node2 = this;
		}
		// climb up and look for the next sibling within range
		TrieNode child = node2;
		while (child != comNode) {
			int ch = child.mark & 31;
			child = child.parent;
			if (child.childCount <= 1) continue;
			int ch2;
			// Siblings are tried only up to slot k, or up to the parent's last slot when that is
			// lower.
			if (child.lastIndex > k) {
				ch2 = k & 31;
			} else {
				ch2 = child.lastIndex & 31;
			}
			while (++ch <= ch2) {
				TrieNode next = child.children[ch];
				if (next == null) continue;
				next.ensureLoaded();
				if (next.canEnter(k, end)) return next;
				return next.nextNode(k, end, comNode);
			}
		}
		return null;
	}

	/**
	 * Descends through the highest child whose mark is at most k, until it reaches a node whose
	 * marks all exceed k, and returns that node. Returns null if a child on the way is empty.
	 */
	TrieNode lastNode(int k) throws IOException {
		TrieNode child;
		if (firstIndex > k)
			return this;
		int k1 = firstIndex & 31;
		if (lastIndex > k) {
			child = null;
			for (int i = k & 31; i >= k1; i--) {
				child = children[i];
				if (child != null) break;
			}
		} else if (childCount == 1) {
			child = onlyChild;
		} else {
			child = children[lastIndex & 31];
		}

		if (child.ensureLoaded() == 0) return null;
		return child.lastNode(k);
	}

	/**
	 * Climbs from an empty node, releasing each empty node's block and removing it from its
	 * parent. Returns the first ancestor that still has children, or the root.
	 */
	TrieNode pruneEmpty() throws IOException {
		TrieNode node = this;
		while (node.childCount == 0) {
			if (node.parent == null) break;
			if (node.address >= 0) {
				hub.fileStore.addMark(node.address);
				node.address = -1;
			}
			int i = node.mark;
			node = node.parent;
			node.removeChild(i);
		}
		return node;
	}

	/**
	 * False only when both nodes are lower-half nodes with different anchors; an empty node always
	 * counts as the same.
	 */
	boolean sameKey(TrieNode node) throws IOException {
		if ((this.ensureLoaded() == 0) || (node.ensureLoaded() == 0)) return true;

		if ((this.flagBit == 0) && (node.flagBit == 0) && (this.anchor != node.anchor)) return false;

		return true;
	}

	/**
	 * Returns this when node has the same key; otherwise returns a new child under node's anchor.
	 */
	TrieNode mergeWith(TrieNode node) throws IOException {
		if (sameKey(node)) return this;

		TrieNode child = new TrieNode();
		putChild(node.anchor, child);
		return child;
	}

	/**
	 * Finds the node for target (marks up to level), or uses this node for an empty trace, and
	 * passes it to a HubQuery, either alone or together with node2.
	 */
	TrieNode lookupWith(Trace target, TrieNode node2,
			int level, int k1, int ch, int ch2,
			int ch4, boolean forward, boolean reverse) throws IOException {
		TrieNode child;
		if (!hasData()) return null;
		if ((target == null) || (target.next == null)) {
			child = this;
		} else {
			child = lookupAt(target, level);
			if (child == null) return null;
		}
		if (node2 == null) return child.lookupRangeCopy(level, ch4);

		return child.combineWith(node2, level, k1, ch, ch2, ch4, forward, reverse);
	}

	/**
	 * Same lookup as lookupWith; it is true with no node2, and otherwise a FlagQuery decides.
	 */
	boolean matchWith(Trace target, TrieNode node2, int level, int k1, int l, int ch4) throws IOException {
		TrieNode child;
		if (!hasData()) return false;
		if ((target == null) || (target.next == null)) {
			child = this;
		} else {
			child = lookupAt(target, level);
			if (child == null) return false;
		}
		if (node2 == null) return true;
		return child.intersects(node2, level, k1, l, ch4);
	}

	/**
	 * Creates the path for target. Then it either adds the root key when node2 is null, or hands
	 * the node to DualSpanProcessor.
	 */
	boolean bindSimple(Trace target, TrieNode node2, int level, int k1, int l) throws IOException {
		ensureLoaded();
		TrieNode child;
		if ((target == null) || (target.next == null)) {
			child = this;
			if (debugFlag)
				child = insertPath(target);
		} else {
			child = insertPath(target);
		}
		if (node2 == null) return child.addRootKey();
		return child.combineSimple(node2, level, k1, l);
	}

	/**
	 * Clears the range at the node for target, either alone or against node. A node left empty has
	 * its path removed, and an emptied node releases its own block.
	 */
	boolean clearAt(Trace target, TrieNode node, int k1, int ch, int l) throws IOException {
		TrieNode node2;
		if (!hasData()) return false;
		if ((target == null) || (target.next == null)) {
			node2 = this;
		} else {
			node2 = lookup(target);
			if (node2 == null) return false;
		}

		boolean flag1;
		if (node == null) {
			flag1 = node2.clearRange(k1, l);
		} else {
			flag1 = node2.clearWith(node, k1, ch, l);
		}

		if (node2.childCount == 0) {
			removePath(target);
		}
		if ((this.childCount == 0) && (this.address >= 0)) {
			this.hub.fileStore.addMark(this.address);
			this.address = -1;
		}
		return flag1;
	}

	TrieNode lookupChildAt(int l, Trace target, TrieNode node, int level,
			int k1, int ch, int ch2, int ch3,
			boolean forward, boolean reverse) throws IOException {
		TrieNode node2 = edgeAt(l);
		if (node2 == null) return null;
		return node2.lookupWith(target, node, level, k1, ch, ch2, ch3, forward, reverse);
	}

	/**
	 * True when the node has a child with a mark of at most l.
	 */
	boolean hasChildLevel(int l) throws IOException {
		if (ensureLoaded() == 0) return false;
		return this.firstIndex <= l;
	}

	boolean hasRootKey() throws IOException {
		return containsKey(PN.CONCEPTION);
	}

	/**
	 * True when the node has a mark above l, or when l is PN.CONCEPTION and that key is present.
	 */
	boolean covers(int l) throws IOException {
		if (ensureLoaded() == 0) return false;
		return (this.lastIndex > l) || ((l == PN.CONCEPTION) && (containsKey(PN.CONCEPTION)));
	}

	/**
	 * A child at l counts only if it is non-empty after decoding.
	 */
	boolean hasEdge(int l) throws IOException {
		if (ensureLoaded() == 0) return false;
		if (this.lastIndex < l) return false;
		TrieNode child = childAt(l);
		if ((child != null) && (child.ensureLoaded() != 0)) return true;
		return false;
	}

	/**
	 * True when a non-empty child exists with a mark from PN.LOWER_CONNECTION to
	 * PN.UPPER_CONNECTION. With one child, the lastIndex test has already shown its mark is high
	 * enough.
	 */
	boolean hasRoot() throws IOException {
		if (ensureLoaded() == 0) return false;
		if (this.lastIndex < PN.LOWER_CONNECTION) return false;
		if (this.childCount > 1) {
			for (int k3 = PN.LOWER_CONNECTION; k3 <= PN.UPPER_CONNECTION; k3++) {
				TrieNode node = this.children[(k3 & 31)];
				if ((node != null) && (node.ensureLoaded() != 0)) {
					return true;
				}
			}
			return false;
		}
		return this.onlyChild.ensureLoaded() != 0;
	}

	boolean matchChildAt(int l, Trace target, TrieNode node, int level, int k1, int ch, int ch2) throws IOException {
		TrieNode node2 = edgeAt(l);
		if (node2 == null) return false;

		return node2.matchWith(target, node, level, k1, ch, ch2);
	}

	/**
	 * Adds an empty PN.CONCEPTION child once and dirties the path; returns false if the key
	 * already exists.
	 */
	boolean addRootKey() throws IOException {
		if (hasRootKey()) return false;
		insertIfAbsent(PN.CONCEPTION, new TrieNode());
		markDirty();
		return true;
	}

	/**
	 * Uses or creates the child at l, then binds target below it.
	 */
	boolean bindChild(int l, Trace target, TrieNode node,
			int level, int k1, int l2) throws IOException {
		TrieNode node2 = descend(l);
		if (node2 == null) {
			node2 = new TrieNode();
			insertIfAbsent(l, node2);
		}
		return node2.bindSimple(target, node, level, k1, l2);
	}

	/**
	 * Empties the PN.CONCEPTION child, releases its block and unlinks it.
	 */
	boolean removeRootKey() throws IOException {
		if (!hasRootKey()) return false;

		TrieNode node = childAt(PN.CONCEPTION);
		if (node.ensureLoaded() != 0) {
			node.clear();
			if (node.address >= 0) {
				this.hub.fileStore.addMark(node.address);
				node.address = -1;
			}
		}
		deleteChild(PN.CONCEPTION);
		markDirty();
		return true;
	}

	/**
	 * Clears the children from slot 24 up to the last slot, or from slot 0 when every mark is at
	 * or above PN.LOWER_CONNECTION. The child in slot 27 is emptied but kept, with lastIndex set
	 * to PN.CONCEPTION; the others are removed. Afterwards the node returns to onlyChild form when
	 * one child is left, or lastIndex drops to the highest remaining slot below the cleared range.
	 */
	boolean clearRoot() throws IOException {
		if ((ensureLoaded() == 0) || (this.lastIndex < PN.LOWER_CONNECTION)) return false;

		boolean flag1 = false;
		// A single child is cleared and also unlinked, unless it is the PN.CONCEPTION child.
		if (this.childCount == 1) {
			TrieNode node1 = childAt(this.lastIndex);
			boolean cleared = node1.clear();
			if (node1.address >= 0) {
				this.hub.fileStore.addMark(node1.address);
				node1.address = -1;
			}
			if (this.lastIndex != PN.CONCEPTION)
				return removeChild(this.lastIndex);
			return cleared;
		}
		int k;
		if (this.firstIndex < PN.LOWER_CONNECTION) {
			k = 24;
		} else {
			this.firstIndex = 0;
			k = this.firstIndex & 31;
		}
		int k10 = this.lastIndex & 31;
		int k8 = 27;
		this.lastIndex = 0;
		for (int j = k; j <= k10; j++) {
			TrieNode node2 = this.children[j];
			if (node2 != null) {
				flag1 |= node2.clear();
				if (node2.address >= 0) {
					this.hub.fileStore.addMark(node2.address);
					node2.address = -1;
				}
				if (j == k8) {
					this.lastIndex = PN.CONCEPTION;
				} else {
					this.childCount--;
					this.children[j] = null;
					flag1 = true;
				}
			}
		}
		if (this.childCount == 0) {
			this.children = null;
			return flag1;
		}

		if (this.childCount == 1) {
			if (this.firstIndex == 0) {
				this.firstIndex = this.lastIndex;
				if (debugFlag)
					this.lastIndex = this.firstIndex;
			} else {
				this.lastIndex = this.firstIndex;
			}
			this.onlyChild = this.children[(this.lastIndex & 31)];
			this.children = null;
			return flag1;
		}
		if (this.lastIndex != 0) return flag1;
		int i4 = k - 1;
		while (this.children[i4] == null) {
			i4--;
		}
		this.lastIndex = (i4 | 0x20);
		return flag1;
	}

	/**
	 * Empties the child at l and releases its block. The PN.CONCEPTION child stays linked; any
	 * other is removed.
	 */
	boolean removeKey(int l) throws IOException {
		TrieNode node = edgeAt(l);
		if (node == null) return false;
		node.clear();
		if (node.address >= 0) {
			this.hub.fileStore.addMark(node.address);
			node.address = -1;
		}
		if (l != PN.CONCEPTION) {
			return removeChild(l);
		}
		return true;
	}

	/**
	 * Clears below the child at l and unlinks that child if it ends up empty, unless it is
	 * PN.CONCEPTION.
	 */
	boolean clearChildAt(int l, Trace target, TrieNode node,
			int level, int k1, int l2) throws IOException {
		TrieNode node2 = edgeAt(l);
		if (node2 == null) return false;
		node2.clearAt(target, node, level, k1, l2);
		if ((node2.childCount == 0) && (l != PN.CONCEPTION)) {
			removeChild(l);
		}
		return true;
	}

	TrieNode edgeAt(int l) throws IOException {
		if (!hasEdge(l)) return null;
		return childAt(l);
	}

	/**
	 * Walks down single-child levels until a node covers l or has several children, and returns
	 * null if the chain runs out.
	 */
	TrieNode descendOrNull(int l) throws IOException {
		if ((!covers(l)) && (this.childCount <= 1)) {
			if (this.childCount == 0) {
				return null;
			}
			return this.onlyChild.descendOrNull(l);
		}
		return this;
	}

	/**
	 * Adds one to count on nodes at or above PN.VALUE and on the root. It first rebuilds count
	 * from any cache, then drops the cache as stale. The change keeps climbing through parents
	 * while mark is at most PN.VALUE.
	 */
	void incrementCount() {
		if ((this.mark >= PN.VALUE) || (this.parent == null)) {
			entryCount();
			this.cache = null;
			this.count += 1;
		}
		if ((this.mark <= PN.VALUE) && (this.parent != null))
			this.parent.incrementCount();
	}

	/**
	 * Mirror of incrementCount, subtracting one.
	 */
	void decrementCount() {
		if ((this.mark >= PN.VALUE) || (this.parent == null)) {
			entryCount();
			this.cache = null;
			this.count -= 1;
		}
		if ((this.mark <= PN.VALUE) && (this.parent != null))
			this.parent.decrementCount();
	}

	/**
	 * Returns count, rebuilding it from the cache chain when it is 0. Each level appends its mark
	 * as five more low bits, so marks 1 then 5 give 37. An I/O error yields -1.
	 */
	long entryCount() {
		if (this.count > 0) return this.count;
		if (this.cache == null) {
			return 0L;
		}
		TrieNode node = this.cache;
		try {
			while (node.ensureLoaded() != 0) {
				node = node.onlyChild;
				this.count = ((this.count << 5) | node.mark);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return this.count;
	}

	void dump() throws IOException {
		dump(new PrintWriter(System.out));
	}

	/**
	 * Prints a label, the path of marks from the root, then the subtree with a budget of 1000
	 * characters.
	 */
	void dump(PrintWriter out) throws IOException {
		out.print(decodeLabel(""));
		dumpPath(out);
		out.println();
		dumpNodes(out, 0, 1000);
		out.println();
		out.flush();
	}

	/**
	 * Root first, with marks joined by colons.
	 */
	void dumpPath(PrintWriter out) throws IOException {
		if (this.parent != null) {
			this.parent.dumpPath(out);
			out.print(':');
		}
		out.print(this.mark);
	}

	/**
	 * Prints the subtree as mark:child chains, one line per extra branch, indented to its column.
	 * l is the current column and l2 the remaining character budget. Output stops past column 80
	 * or when the budget is used up, and the remaining budget is returned.
	 */
	int dumpNodes(PrintWriter out, int l, int l2) throws IOException {
		TrieNode child;
		int ch = this.firstIndex & 31, ch1 = this.lastIndex & 31;
		if ((l > 80) || (l2 <= 0)) return l2;
		String str1 = String.valueOf(this.mark);
		if (l != 0) {
			out.print(str1);
			l += str1.length();
			l2 -= str1.length();
		}
		if (ensureLoaded() <= 0) return l2;
		out.print(':');
		l++;
		l2--;
		boolean flag = true;
		if (this.onlyChild != null) {
			l2 = this.onlyChild.dumpNodes(out, l, l2);
			return l2;
		}

		while (ch <= ch1) {
			if ((child = children[ch]) != null) {
				if (flag) {
					flag = false;
				} else {
					l2 = newline(out, l, l2);
				}
				l2 = child.dumpNodes(out, l, l2);
			}
			ch++;
		}
		return l2;
	}

	/**
	 * Starts a new line indented to column l and charges the indent to the budget.
	 */
	int newline(PrintWriter out, int l, int l2) throws IOException {
		out.println();
		l2 -= l;
		int k = 0;
		while (k < l) {
			out.print(' ');
			k++;
		}
		return l2;
	}

	/**
	 * Returns the nearest node down a single-child chain that covers PN.VALUE. If none below does,
	 * this node is returned when it has a child at PN.VALUE, and null otherwise.
	 */
	TrieNode trailingChild() throws IOException {
		if (covers(PN.VALUE)) {
			return this;
		}
		if (this.childCount == 1) {
			TrieNode node = this.onlyChild.trailingChild();
			if ((node == null) && (hasChild(PN.VALUE)))
				return this;
			return node;
		}
		return null;
	}

	/**
	 * Compares the normalized paths of two nodes. Returns 0 for the same node or matching paths
	 * with no leftover on either side, and -1 for different hubs whose path names are empty or
	 * differ, or for paths that Trace.equals rejects. Otherwise returns 1 when other has leftover
	 * marks, and 2 when not.
	 */
	int compareWith(TrieNode other) {
		if (this == other) return 0;
		if (this.hub != other.hub) {
			String str1 = this.hub.getAbsolutePath();
			String str2 = other.hub.getAbsolutePath();
			if ((str1.length() == 0 || str2.length() == 0)) return -1;
			if (!str1.equals(str2)) return -1;
		}
		Trace path = tracePath();
		Trace otherPath = other.tracePath();
		Concept.normal(path);
		Concept.normal(otherPath);
		Trace extra = new Trace();
		Trace otherExtra = new Trace();
		if (!path.equals(otherPath, extra, otherExtra)) return -1;

		if (extra.next == otherExtra.next) return 0;
		if (otherExtra.next != null) return 1;
		return 2;
	}

	Trace tracePath() {
		return pathTo(null);
	}

	/**
	 * Builds the trace of marks from top down to this node by prepending while it climbs, ending
	 * with the empty head element that lookupAt skips. When the first mark is in the lower half,
	 * the anchor of the node where the climb stopped is put in front.
	 */
	Trace pathTo(TrieNode top) {
		Trace trace = new Trace();
		TrieNode node = this;
		while (node != top) {
			trace.mark = node.mark;
			node = node.parent;
			Trace rest = trace;
			trace = new Trace();
			trace.next = rest;
		}
		if ((trace.next != null) && (trace.next.mark <= 31)) {
			trace.mark = node.anchor;
			Trace rest = trace;
			trace = new Trace();
			trace.next = rest;
		}
		return trace;
	}

	/**
	 * This and the following operations build a query object over this node and return one of its
	 * result fields.
	 */
	TrieNode lookupRangeCopy(int l, int l2) throws IOException {
		return new HubQuery(this, l, l2).node;
	}

	TrieNode combineWith(TrieNode node2,
			int l, int k1, int ch, int ch2,
			int ch4, boolean forward,
			boolean reverse) throws IOException {
		return new HubQuery(this, node2, l, k1, ch, ch2, ch4, forward, reverse).node;
	}

	boolean intersects(TrieNode node2,
			int l, int k1, int ch, int ch2) throws IOException {
		return new FlagQuery(this, node2, l, k1, ch, ch2).matched;
	}

	boolean combineSimple(TrieNode node2, int l, int k1, int ch) throws IOException {
		return new DualSpanProcessor(this, node2, l, k1, ch).done;
	}

	boolean clearRange(int l, int k1) throws IOException {
		return new SimpleQuery(this, l, k1).result;
	}

	boolean clearWith(TrieNode node2, int l, int k1,
			int ch) throws IOException {
		return new SimpleQuery(this, node2, l, k1, ch).result;
	}

	TrieNode collectRange(int l, int k1, PList list) throws IOException {
		return new NodeQuery(this, l, k1, list).node;
	}

	TrieNode collectFrom(TrieNode node2, int l, int k1, int ch, PList list) throws IOException {
		NodeQuery query = new NodeQuery(this, node2, l, k1, ch, list);
		// An empty result node is reported as null.
		if (query.node.childCount == 0) return null;
		return query.node;
	}

	PList pathsRange(int l, int k1, PList list) throws IOException {
		return new ListNodeQuery(this, l, k1, list).nodes;
	}

	PList pathsFrom(TrieNode node2,
			int l, int k1,
			int ch, PList list) throws IOException {
		return new ListNodeQuery(this, node2, l, k1, ch, list).nodes;
	}

	boolean replaceRange(int l, int k1, PList list) throws IOException {
		return new TraceFilter(this, l, k1, list).filtered;
	}

	boolean replaceFrom(TrieNode node2,
			int l, int k1,
			int ch, PList list) throws IOException {
		return new TraceFilter(this, node2, l, k1, ch, list).filtered;
	}

	boolean setRange(int l, int k1, PList list) throws IOException {
		return new ListSpanProcessor(this, l, k1, list).matched;
	}

	boolean setFrom(TrieNode node2,
			int l, int k1,
			int ch, PList list) throws IOException {
		return new ListSpanProcessor(this, node2, l, k1, ch, list).matched;
	}

	boolean matchList(TrieNode node2,
			int l, int k1,
			PList list) throws IOException {
		return new HubListProcessor(this, node2, l, k1, list).matched;
	}

	boolean removeRange(int l, int k1, PList list) throws IOException {
		return new ListQuery(this, l, k1, list).matched;
	}

	boolean removeFrom(TrieNode node2,
			int l, int k1,
			int ch, PList list) throws IOException {
		return new ListQuery(this, node2, l, k1, ch, list).matched;
	}

	TrieNode nodesRange(int l, int k1, PList list) throws IOException {
		return new ListHubQuery(this, l, k1, list).last;
	}

	TrieNode nodesFrom(TrieNode node2, int l,
			int k1, int ch, PList list) throws IOException {
		return new ListHubQuery(this, node2, l, k1, ch, list).last;
	}

	long countRange(int l, int k1) throws IOException {
		return new CountQuery(this, l, k1).count;
	}

	long countFrom(TrieNode node2,
			int l, int k1, int ch) throws IOException {
		return new CountQuery(this, node2, l, k1, ch).count;
	}

	boolean deepCopy(boolean cut) throws IOException {
		return new ThresholdQuery(cut, this).result;
	}

	boolean copyWith(boolean cut, TrieNode node2,
			int l, int k1) throws IOException {
		return new ThresholdQuery(cut, this, node2, l, k1).result;
	}

	/**
	 * Like canEnter, except that a node without a child at PN.VALUE passes only when k1 has the
	 * PN.OWN bit.
	 */
	boolean spanCheck(int l, int k1, int ch) throws IOException {
		if (!covers(PN.LOWER_CONNECTION)) return false;
		if (ch == -1) return true;
		if (!covers(l)) return false;
		if (l == PN.LOWER_CONNECTION) return true;

		if (hasEdge(PN.VALUE)) {
			if (ch == 0) return true;
			return false;
		}
		if ((k1 & PN.OWN) != 0) return true;

		return false;
	}

	/**
	 * Both nodes must pass canEnter, and then this node must be able to follow node2.
	 */
	boolean mergeCheck(TrieNode node2, int l, int k1, int ch) throws IOException {
		if (!canEnter(l, ch)) return false;
		if (!node2.canEnter(l, ch)) return false;

		return canFollowTo(node2, l, k1, ch);
	}

	/**
	 * Requires a mark above PN.LOWER_CONNECTION, and k1 -1 accepts at once. Otherwise the node
	 * must cover l, and a node with a child at PN.VALUE passes only for k1 0.
	 */
	public boolean canEnter(int l, int k1) throws IOException {
		if (!covers(PN.LOWER_CONNECTION)) return false;
		if (k1 == -1) return true;
		if (!covers(l)) return false;
		if (l == PN.LOWER_CONNECTION) return true;
		if (hasEdge(PN.VALUE)) {
			if (k1 == 0) return true;
			return false;
		}
		return true;
	}

	/**
	 * Following is allowed at PN.LOWER_CONNECTION, with the PN.OWN bit, or for k1 -1; otherwise
	 * canFollow decides.
	 */
	boolean canFollowTo(TrieNode node2, int l, int l2, int k1) throws IOException {
		if (l == PN.LOWER_CONNECTION) return true;
		if ((l2 & PN.OWN) != 0) return true;
		if (k1 == -1) return true;

		return canFollow(node2, l2);
	}

	/**
	 * node2 can be followed when it has a child at PN.VALUE, or when l has the PN.OWN bit.
	 */
	public boolean canFollow(TrieNode node2, int l) throws IOException {
		if (node2.hasEdge(PN.VALUE)) return true;
		if ((l & PN.OWN) != 0) return true;
		return false;
	}

	/**
	 * Both nodes must be enterable. A side whose flags select PN.VALUE under PN.MARK must be able
	 * to follow the other; when both do, both must hold, and when neither does, either direction
	 * is enough.
	 */
	boolean bothCanFollow(TrieNode node2, int l, int l2, int k3,
			int k1, int ch) throws IOException {
		if ((!node2.canEnter(l, ch)) || (!canEnter(l, k1))) return false;

		if (((k3 & PN.MARK) == PN.VALUE) && ((l2 & PN.MARK) == PN.VALUE))
			return (canFollowTo(node2, l, k3, ch)) && (node2.canFollowTo(this, l, l2, k1));

		if ((k3 & PN.MARK) == PN.VALUE)
			return canFollowTo(node2, l, k3, ch);

		if ((l2 & PN.MARK) == PN.VALUE) return node2.canFollowTo(this, l, l2, k1);
		return (canFollowTo(node2, l, k3, ch)) || (node2.canFollowTo(this, l, l2, k1));
	}

	/**
	 * Works like lookupAt, but when a mark is missing it returns the deepest node reached instead
	 * of null. It returns null only when skipping stored slot-0 levels fails.
	 */
	TrieNode skipTo(Trace target) throws IOException {
		TrieNode node = this;
		Trace temp = target.next;
		while (temp != null) {
			if (node.ensureLoaded() == 0) return node;
			TrieNode child = node.descend(temp.mark);
			if (child == null) return node;
			node = child;
			if ((temp.mark == PN.NUMBER) && (temp.next != null)) {
				int level = node.depth();
				int levelStar = countLowMarks(temp);
				if (level < levelStar) {
					temp = skipMarks(temp, levelStar - level);
					if (temp == null) return node;
				} else if (level > levelStar) {
					child = node.advance(level - levelStar);
					if (child == null) return null;
					node = child;
				}
			}
			temp = temp.next;
		}
		return node;
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5, so applying it twice gives
	 * back the input.
	 */
	private static String decodeLabel(String paramString) {
		char[] arrayOfChar = paramString.toCharArray();
		int i = arrayOfChar.length;
		for (int j = 0; j < i; j++) {

			char letter = arrayOfChar[j];

			int cipher;
			switch (j % 5) {
			case 0:
				cipher = 25;
				break;
			case 1:
				cipher = 97;
				break;
			case 2:
				cipher = 115;
				break;
			case 3:
				cipher = 12;
				break;
			default:
				cipher = 6;
			}
			arrayOfChar[j] = ((char) (letter ^ cipher));
		}
		return new String(arrayOfChar);
	}

}
