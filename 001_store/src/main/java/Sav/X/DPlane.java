package Sav.X;

import java.io.File;
import java.util.Vector;

import org.xml.sax.Attributes;

class DPlane extends KPlane { // the numbered parts of a document: elements (@N) and texts (@T)

	int num; // the first number

	DPlane(File folder, Vector path, int num) {
		super(folder, path);
		this.num = num;
	}

	/**
	 * Adds an element row (atts given) or a text row (atts null) and returns the number it was
	 * given.
	 */
	int addRow(String head, String strBase, Attributes atts) {
		int n = num;
		// With more than one row the number follows the last row's first cell by X.STEP; otherwise
		// the first number num is used.
		if(height() > 1)
			n = Integer.parseInt((String)((Vector)table.lastElement()).elementAt(0)) + X.STEP;
		Vector row = newRow(String.valueOf(n));
		if(atts == null) {
			put(row, X.T, head);
			return n;
		}
		// Element rows hold the name under X.N and each attribute under its own name.
		put(row, X.N, X.term(head));
		for(int i = 0; i < atts.getLength(); i++)
			put(row, atts.getQName(i), X.term(atts.getValue(i)));
		return n;
	}
}
