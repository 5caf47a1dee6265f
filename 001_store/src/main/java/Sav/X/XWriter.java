/*
 * Writes concepts of the session's base as XML in one of two markups. In knowledge markup, classes
 * become nested elements, relations become attributes, and string values become text. In document
 * markup, numbered parts become elements named by their X.N relation and holding their X.T text.
 * The public writers set docMode and call write, which takes either the given objects through
 * objects() or every value of each root, and passes each chosen position to document(). document
 * picks the output, closes and opens the enclosing class elements that around remembers between
 * documents, and calls knowl or docum, which recurse through VALUE children using relations(). The
 * base, roots and obs cursors are shared: moves are undone with uncon, or with regain after each
 * root in write.
 */
package Sav.X;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.PN;
import Sav.Z.Printer;
import Sav.Z.Session;
import Sav.Z.WPrinter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class XWriter { // the base as XML that XReader reads back

	Session session;
	Association base;
	Association roots; // the classes of the documents

	/**
	 * Target of all output; write sets it from its argument, and document replaces it with a
	 * WPrinter for each file when a folder is given.
	 */
	Printer prt;
	File folder; // a file per document
	Vector around; // the classes open in the printer, null before its first document

	boolean docMode; // Document (not Knowledge) markup mode

	public XWriter(Session session) {
		this.session = session;
	}

	public void setRoots(Association roots) {
		this.roots = roots;
	}

	/**
	 * The four entry points differ only in docMode and in giving either a printer or a folder; the
	 * other argument is passed as null.
	 */
	public void writeKnowl(File dir, Association obs) throws IOException {
		docMode = false;
		write(null, dir, obs);
	}

	public void writeKnowl(Printer prt, Association obs) throws IOException {
		docMode = false;
		write(prt, null, obs);
	}

	public void writeDocum(File dir, Association obs) throws IOException {
		docMode = true;
		write(null, dir, obs);
	}

	public void writeDocum(Printer prt, Association obs) throws IOException {
		docMode = true;
		write(prt, null, obs);
	}

	void write(Printer prt, File dir, Association obs) throws IOException {
		this.prt = prt;
		folder = dir;
		if(folder != null) folder.mkdirs();
		base = session.base();
		// With no roots set, an empty Association is used; if getFirst then finds nothing, root is
		// null and the loop below makes one pass over the top of the base.
		if(roots == null) roots = new Association();
		// Given objects are written on their own and the root loop is skipped; close(0) ends the
		// class elements still open in the printer.
		if(obs != null) {
			objects(obs, new Vector());
			if(around != null) close(0);
			base.regain();
			roots.regain();
			return;
		}
		Concept root = roots.getFirst(PN.VALUE);
		// A do-while, so a null root still gives one pass; with a root, base is first moved to its
		// values.
		do { // the whole base or the values of the roots
			if(root != null) base.con(root).con(PN.VALUE);
			for(Concept doc = base.getFirst(PN.SVALUE); doc != null; doc = base.getNext(PN.SVALUE)) {
				Vector names = new Vector();
				names.addElement(doc);
				base.con(doc);
				document(names);
				base.uncon();
			}
			base.regain();
			if(root != null) root = roots.getNext(PN.VALUE);
		} while(root != null);
		if(around != null) close(0);
	}

	/**
	 * Walks obs depth-first with base and roots moved in step, so that the names list holds the
	 * path from the top to the current concept.
	 */
	void objects(Association obs, Vector names) throws IOException { // the classes above an object are its names
		for(Concept c = obs.getFirst(PN.SVALUE); c != null; c = obs.getNext(PN.SVALUE)) {
			obs.con();
			base.con(c);
			roots.con(c);
			names.addElement(c);
			// Where obs has a concept at this position it is written as a document; otherwise its
			// VALUE branch, if any, is walked.
			if(obs.hasConcept()) document(names);
			else if(obs.hasConnect(PN.VALUE)) {
				// Where roots has a concept, its values start a fresh name list, so the root's
				// names are left out of file names and class elements; for example, writing
				// Root:Person: with root Root gives the file Person+Alice.xml.
				Vector v = roots.hasConcept() ? new Vector() : names; // without the root's names
				obs.con(PN.VALUE);
				base.con(PN.VALUE);
				roots.con(PN.VALUE);
				objects(obs, v);
				obs.uncon();
				base.uncon();
				roots.uncon();
			}
			// Pops the name and the three cursors before getNext moves on; names is shared with
			// the caller, so a missing pop would leak into sibling paths.
			names.removeElementAt(names.size() - 1);
			obs.uncon();
			base.uncon();
			roots.uncon();
		}
	}

	void document(Vector names) throws IOException { // at the position of the last name
		Concept doc = (Concept)names.lastElement();
		StringBuffer file = new StringBuffer();
		// Joins the names with '+' for the file name, so Person then Alice gives Person+Alice; in
		// knowledge mode one name not matching X.word drops the whole document.
		for(int i = 0; i < names.size(); i++) {
			if(!docMode && !names.elementAt(i).toString().matches(X.word)) return;
			file.append(i > 0 ? "+" : "").append(names.elementAt(i));
		}
		// Parsed as (docMode && !isNumber) || !hasConcept: document mode writes only numbered
		// concepts, and neither mode writes where base has no LOWER_CONNECTION concept.
		if(docMode && !doc.isNumber() || !base.hasConcept(PN.LOWER_CONNECTION)) return;
		PrintWriter pw = null;
		if(folder != null) {
			// Each document gets its own file, replacing one of the same name; resetting around
			// gives the file its own XML header.
			pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(folder, file+".xml"))));
			prt = new WPrinter(pw);
			around = null;
		}
		if(around == null) { // the first document of the printer
			prt.println("<?xml version=\"1.0\"?>");
			around = new Vector();
		}
		int n = 0; // the classes shared with the document before
		while(n < around.size() && n < names.size() - 1 && around.elementAt(n).toString().equals(names.elementAt(n).toString())) n++;
		// n stops before the last name, which is the document element itself; with [Person] open
		// and names [Person, Bob], n is 1, so nothing is closed or opened and Bob is written at
		// depth 1.
		close(n);
		if(docMode) docum("");
		else {
			for(; n < names.size() - 1; n++) { // the classes around
				prt.println("  ".repeat(n)+"<"+names.elementAt(n)+">");
				around.addElement(names.elementAt(n));
			}
			knowl(doc.toString(), "  ".repeat(n));
		}
		// A file's classes are closed before the writer is closed; with a shared printer they stay
		// open for the next document to reuse.
		if(pw != null) {
			close(0);
			pw.close();
		}
	}

	void close(int n) { // the open classes after the first n
		// Closes from the innermost outward, indenting two spaces per depth to match the opening
		// tags.
		for(int i = around.size() - 1; i >= n; i--) {
			prt.println("  ".repeat(i)+"</"+around.elementAt(i)+">");
			around.removeElementAt(i);
		}
	}

	void knowl(String name, String margin) throws IOException { // the element at the position
		Vector atts = new Vector(), vals = new Vector(), texts = new Vector(), subs = new Vector();
		relations(atts, vals);
		// Strings under VALUE become text lines and word-named concepts become child elements;
		// other values are left out.
		if(base.hasConnect(PN.VALUE)) {
			base.con(PN.VALUE);
			for(Concept c = base.getFirst(PN.SVALUE); c != null; c = base.getNext(PN.SVALUE))
				if(c.isString()) texts.addElement(text(c));
				else if(c.toString().matches(X.word)) subs.addElement(c);
			base.uncon();
		}
		int count = 1; // an element per value of a multiple attribute
		// For example, Age:[30] and City:[London, Paris] give count 2: the first element carries
		// Age and City London, and the second carries only City Paris.
		for(int j = 0; j < vals.size(); j++)
			count = Math.max(count, ((Vector)vals.elementAt(j)).size());
		for(int i = 0; i < count; i++) {
			StringBuffer sb = new StringBuffer(margin).append('<').append(name);
			for(int j = 0; j < atts.size(); j++) {
				Vector v = (Vector)vals.elementAt(j);
				if(i < v.size()) sb.append(' ').append(atts.elementAt(j)).append("=\"").append(v.elementAt(i)).append('"');
			}
			// Only the first element gets content; repeats, and elements with no content, are
			// self-closing.
			if(i > 0 || texts.isEmpty() && subs.isEmpty()) {
				prt.println(sb+"/>");
				continue;
			}
			if(subs.isEmpty() && texts.size() == 1) {
				prt.println(sb+">"+texts.elementAt(0)+"</"+name+">");
				continue;
			}
			prt.println(sb+">");
			base.con(PN.VALUE);
			// Texts and children are paired by index, so texts [a, b] with child [X] print a, X,
			// b.
			for(int j = 0; j < texts.size() || j < subs.size(); j++) { // texts apart
				if(j < texts.size()) prt.println(margin+"  "+texts.elementAt(j));
				if(j >= subs.size()) continue;
				Concept c = (Concept)subs.elementAt(j);
				base.con(c);
				knowl(c.toString(), margin+"  ");
				base.uncon();
			}
			base.uncon();
			prt.println(margin+"</"+name+">");
		}
	}

	void docum(String margin) throws IOException { // the numbered part at the position
		Vector atts = new Vector(), vals = new Vector(), subs = new Vector();
		relations(atts, vals);
		// take removes the name and text attributes so that they are not printed among the others.
		String name = take(atts, vals, X.N), text = take(atts, vals, X.T);
		if(name == null) { // a text
			if(text != null) prt.println(margin+text);
			return;
		}
		if(base.hasConnect(PN.VALUE)) {
			base.con(PN.VALUE);
			for(Concept c = base.getFirst(PN.SVALUE); c != null; c = base.getNext(PN.SVALUE))
				if(c.isNumber()) subs.addElement(c);
			if(text == null && subs.size() == 1) { // a text alone goes in the line
				base.con((Concept)subs.elementAt(0));
				Vector a = new Vector(), v = new Vector();
				relations(a, v);
				// The single child is folded in only if it has a text and no name, which puts
				// <b>big</b> on one line.
				if(take(a, v, X.N) == null && (text = take(a, v, X.T)) != null) subs.removeAllElements();
				base.uncon();
			}
			base.uncon();
		}
		StringBuffer sb = new StringBuffer(margin).append('<').append(name);
		// Several values of one attribute are joined with ", " inside one attribute, where knowl
		// repeats the element instead.
		for(int j = 0; j < atts.size(); j++) {
			sb.append(' ').append(atts.elementAt(j)).append("=\"");
			Vector v = (Vector)vals.elementAt(j);
			for(int k = 0; k < v.size(); k++)
				sb.append(k > 0 ? ", " : "").append(v.elementAt(k));
			sb.append('"');
		}
		if(text == null && subs.isEmpty()) {
			prt.println(sb+"/>");
			return;
		}
		if(subs.isEmpty()) {
			prt.println(sb+">"+text+"</"+name+">");
			return;
		}
		prt.println(sb+">");
		if(text != null) prt.println(margin+"  "+text);
		base.con(PN.VALUE);
		for(int j = 0; j < subs.size(); j++) {
			base.con((Concept)subs.elementAt(j));
			docum(margin+"  ");
			base.uncon();
		}
		base.uncon();
		prt.println(margin+"</"+name+">");
	}

	void relations(Vector atts, Vector vals) throws IOException { // attribute names and their values
		// atts and vals are parallel lists in first-seen order, and every list in vals gets at
		// least one value, which take relies on.
		if(!base.hasConnect(PN.RELATION)) return;
		base.con(PN.RELATION);
		for(Concept c = base.getFirst(PN.VALUE); c != null; c = base.getNext(PN.VALUE)) {
			Concept defn = c.getDefn();
			if(defn == null) continue;
			String att = defn.toString();
			// A relation is kept if its name matches X.name, or, in document mode, if it is X.N or
			// X.T.
			if(!(docMode && (att.equals(X.N) || att.equals(X.T))) && !att.matches(X.name)) continue;
			int i = atts.indexOf(att);
			if(i < 0) {
				i = atts.size();
				atts.addElement(att);
				vals.addElement(new Vector());
			}
			((Vector)vals.elementAt(i)).addElement(text(c.getMean()));
		}
		base.uncon();
	}

	String take(Vector atts, Vector vals, String att) { // the first value, the attribute removed
		int i = atts.indexOf(att);
		if(i < 0) return null;
		atts.removeElementAt(i);
		// Returns only the first value; further values of that attribute are dropped with it.
		return (String)((Vector)vals.remove(i)).elementAt(0);
	}

	static String text(Concept c) { // without the quotes, escaped
		String str = c.toString();
		if(c.isString()) str = str.substring(1, str.length() - 1);
		// & is replaced first so the entities made by the later replacements are not escaped
		// again: a<b becomes a&lt;b, not a&amp;lt;b.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
