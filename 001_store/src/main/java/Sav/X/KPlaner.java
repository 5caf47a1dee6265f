package Sav.X;

import java.io.File;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

class KPlaner extends Planer implements ContentHandler { // Knowledge: an element is a value of its parent's class

	KPlaner(File dir) {
		folder = dir;
		folder.mkdirs();
		setContentHandler(this);
	}

	public void startDocument()
		throws SAXException {
		super.startDocument();
		pl = plane();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
		throws SAXException {
		text();
		// The element becomes a row of its parent's plane, under its qName.
		pl.addRow(qName, null, atts);
		planes.push(pl);
		// The path then grows by the name, so the element's children go to the plane of its class,
		// e.g. Person+Bob.tab.
		path.addElement(qName);
		pl = plane();
	}

	Plane plane() throws SAXException { // the plane of the path, with its earlier rows
		Plane plane = new KPlane(folder, path);
		try {
			plane.restore();
		} catch(IOException e) {
			// ContentHandler methods may throw only SAXException, so the IO failure is wrapped.
			throw new SAXException(message(e));
		}
		return plane;
	}
}
