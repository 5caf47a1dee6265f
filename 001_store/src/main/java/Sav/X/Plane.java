/*
 * Holds one table of text cells and writes it to a file in folder, one line per row with cells
 * joined by ';'. The table is a Vector of row Vectors. Once rows exist, element 0 is the head
 * Vector itself, so a column added by put shows up in the header line. Subclasses add rows through
 * addRow and supply the file name and the class name that opens the header. store writes the table
 * out, and restore reads an existing file back through fill.
 */
package Sav.X;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import org.xml.sax.Attributes;

abstract public class Plane { //table, line-frame

	File folder;
	/**
	 * Cloned in the constructor, so later pushes and pops on the caller's Vector leave this copy
	 * unchanged.
	 */
	Vector path; // the list of the opened tags
	/**
	 * Row 0 and head are the same object, which newRow and fill both keep true.
	 */
	Vector table, // the list of the lines
	       head;

	Plane(File folder, Vector path) {
		this.folder = folder;
		this.path = (Vector)path.clone();

		table = new Vector();
		head = new Vector();
	}

	abstract int addRow(String head, String strBase, Attributes atts);

	abstract String fileName();

	abstract String className();

	int height() {
		return table.size();
	}

	int width() {
		return head.size();
	}

	void restore() throws IOException {
		final String fileName = fileName();
		File file = new File(folder, fileName);
		if(!file.exists()) return;

		FileReader fr = new FileReader(file);

		// The file's byte count is the upper bound on the chars the reader can return. The read
		// loop stops at that size or when read returns a count of zero or less.
		char[] carr = new char[(int)file.length()];
		int len = 0, n; // fewer chars than bytes when multi-byte
		while(len < carr.length && (n = fr.read(carr, len, carr.length - len)) > 0)
			len += n;
		fr.close();

		// Trims the buffer to the chars actually read, so fill never sees unused zero chars.
		char[] chars = new char[len];
		System.arraycopy(carr, 0, chars, 0, len);
		fill(chars);
	}

	Vector newRow(String key) { // the header comes first
		// The header goes in only on the first call. After one call the table is [head, row] and
		// head is [className()].
		if(table.isEmpty()) {
			head.addElement(className());
			table.addElement(head);
		}
		Vector row = new Vector();
		row.addElement(key);
		table.addElement(row);
		return row;
	}

	void put(Vector row, String name, String value) { // into the column of the name
		// The search starts at index 1, so the class name in column 0 never matches a column name.
		// For example, with head [C, a], put(row, "b", "v") appends b at index 2 and pads row [k]
		// to [k, "", v].
		int i = head.indexOf(name, 1);
		if(i < 0) {
			i = head.size();
			head.addElement(name);
		}
		while(row.size() <= i)
			row.addElement("");
		row.setElementAt(value, i);
	}

	void fill(char[] carr) {
		int begin, pos;
		int c, length = carr.length;
		Vector row;

		// Replaces the whole table. Fields are split on ';', and a row ends at \n, \r or \r\n, so
		// "C;a\nk;v\n" gives [[C, a], [k, v]].
		table = new Vector();
		for(pos = 0; pos < length; ) {
			row = new Vector();
			for(begin = pos; pos < length; ++pos) {
				if(carr[pos] == ';') {
					row.addElement(new String(carr, begin, pos - begin));
					begin = pos + 1;
				} else
					if(carr[pos] == '\n') {
						row.addElement(new String(carr, begin, pos - begin));
						++pos;
						break;
					} else
						if(carr[pos] == '\r') {
							c = pos++;
							if(carr[pos] == '\n')
								++pos;
							row.addElement(new String(carr, begin, c - begin));
							break;
						}
			}
			table.addElement(row);
		}

		head = (Vector)table.elementAt(0);
	}

	void store() throws IOException {
		final String fileName = fileName();
		File file = new File(folder, fileName);
		int size, height = height();
		String str;
		// An empty table deletes the file, so an old version is not read back later.
		if(height == 0) {
			if(file.exists()) file.delete();
			return;
		}

		FileWriter fw = new FileWriter(file);
		BufferedWriter bw = new BufferedWriter(fw);
		PrintWriter pw = new PrintWriter(bw);
		Vector row;

		for(int i = 0; i < height; i++) {
			row = (Vector)table.elementAt(i);
			size = row.size();
			for(int j = 0; j < size; j++) {
				str = (String)row.elementAt(j);
				if(j > 0) {
					pw.print(";"); //$NON-NLS-1$
				}
				// A null cell is written as empty text, but the ';' before it is still printed,
				// which keeps the columns aligned.
				if(str != null) {
					pw.print(str);
				}
			}
			pw.println();
		}
		pw.close();
		// PrintWriter hides write errors, so checkError after close is the only way a failed write
		// turns into an IOException.
		if(pw.checkError()) throw new IOException(file.getPath());
	}
}
