/*
 * Base SAX handler that turns XML into plane tables. It parses a single file, every .xml file in a
 * folder, or a Reader, using the handler set through setContentHandler, with a fresh parser for
 * each document and external entities turned off. Per document, path tracks the open tags starting
 * from root, and planes stacks the planes that nested elements put aside. Text between tags is
 * collapsed and quoted, then given to the current plane pl as a row. At each element end the plane
 * is stored and its parent is popped back. Progress messages and line numbers go to optional
 * status objects, and parse errors are rethrown with the file name and position added.
 */
package Sav.X;

import Sav.Z.LineStatus;
import Sav.Z.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

abstract class Planer {

	File folder;
	Vector path;
	/**
	 * Pending element text. It starts with '"' at the first non-blank char and is closed by
	 * text().
	 */
	StringBuffer text;
	/**
	 * Planes saved by subclass code for nested elements; endElement pops one back into pl.
	 */
	Stack planes;
	Plane pl;

	/**
	 * Last char appended to text. It is used to fold runs of blanks into one space and to drop a
	 * trailing space.
	 */
	char c;

	/**
	 * Counted by characters() from newlines, and preferred by message() over the parser's own line
	 * number.
	 */
	int lnum; // line' number

	LineStatus stLine;

	Status stProcess;

	Locator locator;

	String nl = System.getProperty("line.separator");

	String xmlFile = ""; // the name of file parsed
	String root;

	ContentHandler ch;

	void setContentHandler(ContentHandler h) {
		ch = h;
	}

	public void parse(File file)throws IOException, ParserConfigurationException, SAXException {
		// The caller's status message is saved and put back once all files are parsed.
		String process = getProcess();
		if(file.isDirectory()) {
			String[] files = file.list(new XmlFilter());
			Arrays.sort(files, new Comparator() { // numbered files in their order: 2.xml before 10.xml
				public int compare(Object o1, Object o2) {
					String s1 = (String)o1, s2 = (String)o2;
					// Shorter names come first, and names of equal length compare as strings, so
					// 2.xml (5 chars) sorts before 10.xml (6 chars).
					if(s1.length() != s2.length()) return s1.length() - s2.length();
					return s1.compareTo(s2);
				}
			});
			for(int i = 0; i < files.length; i++) {
				parseCurrent(new File(file, files[i]));
			}
		} else
			parseCurrent(file);
		clearProcess();
		if(process != null) setProcess(process);
	}

	void parseCurrent(File file)
		throws IOException, ParserConfigurationException, SAXException {

		xmlFile = file.getName();
		setProcess("Parsing XML "+xmlFile+"...");

		FileReader fileReader = new FileReader(file);
		BufferedReader bufferedReader = new BufferedReader(fileReader);

		InputSource is = new InputSource(bufferedReader);

		SAXParserFactory pf = SAXParserFactory.newInstance();
		SAXParser sp = pf.newSAXParser();
		XMLReader reader = sp.getXMLReader();
		// no external entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// ch must be set before parsing, otherwise the parser has no handler for the events.
		reader.setContentHandler(ch);

		try {
			reader.parse(is);
		} catch(SAXException se) {
			if(X.debug) se.printStackTrace();
			// Unwraps an exception carried inside the SAXException so that the message shows the
			// real cause.
			Exception ex = se.getException();
			if(ex == null) ex = se;
			throw new SAXException(message(ex));
		}

		// Resets the line state after each file; startDocument sets lnum back to 1 for the next
		// one.
		clearLine();
		lnum = 0;
	}

	public void parse(Reader reader)
		throws IOException, ParserConfigurationException, SAXException {

		// The caller's status message is restored at the end, as in parse(File).
		String process = getProcess();
		setProcess("Parsing XML...");
		InputSource is = new InputSource(reader);

		SAXParserFactory pf = SAXParserFactory.newInstance();
		SAXParser sp = pf.newSAXParser();
		XMLReader xmlreader = sp.getXMLReader();
		// no external entities
		xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		xmlreader.setContentHandler(ch);

		try {
			xmlreader.parse(is);
		} catch(SAXException e) {
			if(X.debug) e.printStackTrace();
			Exception ex = e.getException();
			if(ex == null) ex = e;
			throw new SAXException(message(ex));
		}

		clearLine();
		lnum = 0;
		clearProcess();
		if(process != null) setProcess(process);
	}

	public void skippedEntity(String name)
		throws SAXException {}

	public void processingInstruction(String target, String data)
		throws SAXException {}

	public void ignorableWhitespace(char[] ch, int start, int length)
		throws SAXException {}

	public void endPrefixMapping(String prefix)
		throws SAXException {}

	public void startPrefixMapping(String prefix, String uri)
		throws SAXException {}

	public void startDocument()
		throws SAXException {
		// A fresh path, stack and text for each document, so files in a folder do not share state.
		// path starts with root, which is null until setRoot is called.
		path = new Vector();
		planes = new Stack();
		text = new StringBuffer();
		lnum = 1;

		path.addElement(root);
	}

	public void endDocument()
		throws SAXException {

		// Pending text is flushed before the last plane is stored so that it is not lost.
		text();

		try {
			pl.store();
		} catch(IOException e) {
			throw new SAXException(message(e));
		}
		// Dropping the plane stops a stray event from writing to a plane that is already stored.
		pl = null;

		clearLine();

	}

	/**
	 * Trace: characters " ab  cd \n" build "\"ab cd " (leading blanks skipped, the run folded, c
	 * left as space). Here the trailing space is removed and a quote is appended, giving "\"ab
	 * cd\"", which goes to addRow as the head value.
	 */
	void text() {
		int len = text.length();
		if(len > 0) {
			if(c == ' ') text.deleteCharAt(len - 1);
			text.append('"');
			if(pl != null) pl.addRow(text.toString(), null, null);
			text = new StringBuffer();
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
		throws SAXException {}

	public void endElement(String uri, String localName, String qName)
		throws SAXException {

		// Pending text belongs to the element that is ending, so it must reach pl before pl is
		// stored and replaced by its parent.
		text();

		try {
			pl.store();
		} catch(IOException e) {
			throw new SAXException(message(e));
		}

		// Drops the closed tag from path.
		int i = path.size() - 1;
		path.remove(i);

		pl = (Plane)planes.pop();

	}

	public void characters(char[] ch, int start, int length)
		throws SAXException {
		int posmax = start + length;
		for(int i = start; i < posmax; i++) {
			// Every char up to 32 counts as a blank, including tab, CR and other control chars.
			// Only '\n' advances the line count.
			if(ch[i] <= 32) { // irrelevant
				if(ch[i] == '\n') {
					++lnum;
					setLine(lnum);
				}
				// A blank is added only after visible text and only if the last char was not
				// already a blank, so leading blanks are dropped and runs shrink to one space.
				if(c != 32 && text.length() > 0) {
					c = 32;
					text.append(c);
				}
			} else {
				c = ch[i];
				if(text.length() == 0) text.append('"');
				text.append(c);
			}
		}
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public File folder() {
		return folder;
	}

	public void clear() {
		// Deletes only .tab files, so other files in the folder are kept.
		String[] files = folder.list(new TableFilter());
		for(int i = 0; i < files.length; i++) {
			new File(folder, files[i]).delete();
		}
	}

	public void drop() {
		clear();
		// File.delete removes a directory only when it is empty, so the folder survives if
		// non-.tab files are left in it.
		folder.delete();
	}

	class TableFilter
		implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if(name.endsWith(".tab")) return true;
			return false;
		}
	}

	class XmlFilter
		implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if(name.endsWith(".xml")) return true;
			return false;
		}
	}

	// for ProcessStatus

	public void setProcessStatus(Status st) {
		stProcess = st;
	}

	public Status getProcessStatus() {
		return stProcess;
	}

	void setProcess(String command) {
		if(stProcess != null) stProcess.set(command);
	}

	String getProcess() {
		if(stProcess != null) return stProcess.get();
		return null;
	}

	void clearProcess() {
		if(stProcess != null) stProcess.clear();
	}

	// for LineStatus.

	public void setLineStatus(LineStatus st) {
		stLine = st;
	}

	public LineStatus getLineStatus() {
		return stLine;
	}

	void setLine(int lnum) {
		if(stLine != null) stLine.set(lnum);
	}

	String getLine() {
		if(stLine != null) return stLine.get();
		return null;
	}

	void clearLine() {
		if(stLine != null) stLine.clear();
	}

	// for messages.

	String message(Exception e) {
		// Builds text such as "a.xml: (file:/x/a.xml uri,12 line,5 column): msg". The
		// parenthesised part is left out when there is neither a SAXParseException nor a locator.
		StringBuffer mes = new StringBuffer();
		mes.append(xmlFile).append(": ");
		String pr = e.getMessage();
		Locator loc = locator();
		int column = -1, line = -1;
		String publicId, systemId;
		publicId = systemId = null;
		if(e instanceof SAXParseException) {
			SAXParseException spe = (SAXParseException)e;
			line = spe.getLineNumber();
			column = spe.getColumnNumber();
			publicId = spe.getPublicId();
			systemId = spe.getSystemId();
		} else
			if(loc != null) {
				line = loc.getLineNumber();
				column = loc.getColumnNumber();
				publicId = loc.getPublicId();
				systemId = loc.getSystemId();
			} else {
				mes.append(pr);
				return mes.toString();
			}

		mes.append("(");

		StringBuffer sb = new StringBuffer();
		if(systemId != null) sb.append(systemId).append(" uri");
		if(publicId != null) {
			if(sb.length() > 0) sb.append(",");
			sb.append(publicId).append(" id");
		}

		// The handler's own line count wins whenever it is 1 or more. The parser's line is used
		// only while lnum is 0, for example after a reset.
		if(lnum >= 1) {
			if(sb.length() > 0) sb.append(",");
			sb.append(lnum).append(" line");
		} else
			if(line >= 0) {
				if(sb.length() > 0) sb.append(",");
				sb.append(line).append(" line");
			}
		if(column >= 0) {
			if(sb.length() > 0) sb.append(",");
			sb.append(column).append(" column");
		}

		mes.append(sb);
		mes.append("): ");

		mes.append(pr);
		return mes.toString();
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	public Locator locator() {
		return locator;
	}
}
