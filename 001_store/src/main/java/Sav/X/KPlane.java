package Sav.X;

import java.io.File;
import java.util.Vector;

import org.xml.sax.Attributes;

class KPlane extends Plane { // the values of a class: the nested elements by name, the text

	KPlane(File folder, Vector path) {
		super(folder, path);
	}

	/**
	 * Returns the index of the new row.
	 */
	int addRow(String head, String strBase, Attributes atts) {
		if(table.isEmpty() && className().length() == 0)
			this.head.addElement(""); // no root: ";" as the header, a blank line is none
		Vector row = newRow(head);
		if(atts != null)
			for(int i = 0; i < atts.getLength(); i++)
				put(row, atts.getQName(i), X.term(atts.getValue(i)));
		return height() - 1;
	}

	String fileName() {
		// The ':' of the class name becomes '+': Person:Bob gives "Person+Bob.tab".
		return className().replace(':', '+')+".tab";
	}

	String className() {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < path.size(); i++) {
			// Null entries are skipped, so [null, "Person"] gives "Person".
			if(path.elementAt(i) == null) continue;
			if(sb.length() > 0) sb.append(':');
			sb.append(path.elementAt(i));
		}
		return sb.toString();
	}
}
