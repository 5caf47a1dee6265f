/*
 * Turns SAX events into numbered planes under folder. The document's plane is numbered from
 * defNum. Each element adds a row to the current plane, and the row's number is added to path, so
 * the element's children go to a new plane numbered from X.STEP.
 */
package Sav.X;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

class DPlaner extends Planer implements ContentHandler { // Document: the elements and texts are numbered

	int defNum = X.STEP; // the number of the next document

	DPlaner(File dir) {
		folder = dir;
		folder.mkdirs();
		setContentHandler(this);
	}

	public void parse(File file, int defNum)
		throws IOException, ParserConfigurationException, SAXException {
		this.defNum = defNum;
		parse(file);
	}

	public void parse(Reader reader, int defNum)
		throws IOException, ParserConfigurationException, SAXException {
		this.defNum = defNum;
		parse(reader);
	}

	public void startDocument()
		throws SAXException {
		super.startDocument();
		pl = plane(defNum);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
		throws SAXException {
		text();
		int num = pl.addRow(qName, null, atts);
		planes.push(pl);
		path.addElement(String.valueOf(num));
		pl = plane(X.STEP);
	}

	Plane plane(int num) throws SAXException { // the plane of the path, with its earlier rows
		Plane plane = new DPlane(folder, path, num);
		try {
			plane.restore();
		} catch(IOException e) {
			// Restore failures are rethrown as SAXException, the only checked exception these
			// ContentHandler callbacks may throw.
			throw new SAXException(message(e));
		}
		return plane;
	}
}
