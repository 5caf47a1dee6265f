/*
 * Reads a table from a file, from every .tab file of a directory, or from text written inline
 * after the statement, and turns it into database schema and content. The first non-blank line
 * holds attribute names, and each later line holds a row of values; every field is parsed as its
 * own sub-Statement. analyse only parses, and the analysing flag makes most errors be collected
 * instead of thrown. execute resolves the header names to concepts and inserts the schema, then
 * fits each row into eRow and links it through execute3, execute4 and execute5. The reader lnr,
 * the current line and the line and offset counters are shared state advanced by nextLine.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.PList;
import Sav.Processor.PN;
import Sav.TParser.Fielder;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
 * Компилирует входные данные и выполняет оператор table
 */
class Table implements Lexis {
	public static char FNC = '-';
	Procedure proc;
	Session ss;
	DataBase db;
	Association base;
	File fData0, fData; //относительный путь
	File file0, file; //полный путь до входного файла
	int pSource; //позиция
	int pData0, pData;
	int iLine0, iLine; //номер строки в файле или потоке
	int pos0, pos; //позиция в строке
	String sInput;
	Expression expr;
	Expression expr0;
	String line;
	PList list0; //первая линия (список атрибутов)
	PList list; //другие линии
	/**
	 * iCol0 is the 1-based key column; colNum is one more than the number of header fields,
	 * because slot 0 of eRow holds the key value.
	 */
	int iCol0, colNum;
	boolean bCol[]; //включение колонки
	Expression eRow[]; //строка
	LineNumberReader lnr;
	boolean analysing; //идёт стадия анализа
	/**
	 * Reader buffer size and mark limit for file input.
	 */
	static int B_LENGTH = 128*1024;
	Table (Procedure proc) throws IOException {
		this.proc = proc;
		expr = proc.expr;
		ss = expr.stm.ss;
		db = expr.stm.ss.db;
		base = db.base;
		if (proc.file != null) {
			fData0 = proc.fData0; fData = fData0;
			file0 = proc.file0; file = file0;
			pSource = expr.begin;
			iLine0 = 1;
			}
		else {
			String text = expr.stm.text;
			int begin, end, len = text.length();
			char ch = 0;
			// Without a file, the data follows the expression in the statement text: leading
			// whitespace is skipped, and when the first character is '<' the data starts after it
			// and is bounded by the matching '>'.
			for (end = expr.end; end < len; end++) {
				ch = text.charAt(end);
				if (ch > ' ') break;
				}
			if (ch == '<') {
				begin = end+1;
				end = Fielder.passQuote (text, end, '>');
				if (end < len) end--;
				}
			else begin = end;
			iLine0 = expr.stm.getLineNumber();
			// The data's first line number is the statement's line plus the newlines between the
			// statement start and the data start.
			for (int j = expr.stm.begin(); j < begin; j++) if (text.charAt(j) == '\n') iLine0++;
			pData0 = begin; pData = pData0;
			sInput = text.substring (begin, end);
			}
		}
	void analyse() {
		analysing = true;
		String sProcess = ss.getProcess();
		boolean ok = false;
		if (file0 == null) ok = analyse1();
		else {
			if (!file0.exists()) return;
			if (file0.isDirectory()) {
				// Files are analysed in directory-list order, and the first failing file stops the
				// loop.
				String[] fns = file0.list (new TableFilter());
				for (int i = 0; i < fns.length; i++) {
					fData = new File (fData0, fns[i]);
					file = new File (file0, fns[i]);
					if (!(ok = analyse1())) break;
					}
				}
			else ok = analyse1();
			}
		file = file0; fData = fData0;
		if (sProcess != null) ss.setProcess (sProcess);
		analysing = false;
		if (ok) ;
		else throw new ZException();
		}
	boolean analyse1() {
		// iLine starts one below the first line number because nextLine increments it before each
		// read.
		pData = pData0; pos = 0; Exception eX = null; iLine = iLine0 - 1;
		try {
			if (file == null) lnr = new LineNumberReader (new StringReader (sInput));
			else {
				FileReader fr = new FileReader (file);
				lnr = new LineNumberReader (fr, B_LENGTH);
				lnr.mark (B_LENGTH);
				}
			analyse2();
			}
		catch (ZException ex) { eX = ex; }
		catch (Exception ex) {
			// Unexpected exceptions become an Error at the current line, with a 1-based column.
			ex.printStackTrace();
			new Error (ss, ex, pSource, fData, pData, iLine, pos+1);
			eX = ex;
			}
		// Runs on both outcomes, so the reader closes and the session's data line and process
		// display are cleared.
		free();
		ss.clearDataLine();
		ss.clearProcess();
		return eX == null;
		}
	void analyse2() throws IOException {
		// Comparing error counts detects errors added by the schema even when the session already
		// holds earlier ones.
		int n_err = ss.countErrors();
		analyseSchema();
		if (ss.countErrors() > n_err) return;
		if (line == null) return;
		ss.setProcess ("Analyzing table "+fData+"...");
		nextLine();
		while (line != null) {
			ss.setDataLine (iLine);
			analyseLine();
			nextLine();
			}
		}
	void analyseSchema() throws IOException {
		nextLine();
		if (line == null) return;
		colNum = 1;
		// Counts header fields from the first non-space character; for the header "name age city"
		// the loop runs three times and colNum ends at 4, giving columns 1 to 3 plus key slot 0.
		Fielder fields = new Fielder (line.substring(pos0));
		while (fields.hasNext()) {
			fields.nextPos();
			colNum++;
			}
		bCol = new boolean [colNum]; eRow = new Expression [colNum];
		if (proc.eAttr0 != null) {
			iCol0 = proc.eAttr0.cnc.toInteger(); //задана номечка исходной колонки
			// Valid key numbers run from 1 to colNum-1.
			if (iCol0 >= colNum || iCol0 == 0) {
				proc.eAttr0.warnErr0("Key attribute number is beyond");
				if (analysing) return;
				else throw new ZException();
				}
			}
		else iCol0 = 1;
		bCol[iCol0] = true;
		Expression attr = (Expression) proc.attrList.getFirst();
		// With neither a key number nor attribute numbers given, every column is included.
		if (attr == null && proc.eAttr0 == null) for (int j = 1; j < colNum; j++) bCol[j] = true;
		while (attr != null) {
			int i = attr.cnc.toInteger(); //номечка
			// An attribute number must name a real column other than the key column.
			if (i >= colNum || i == 0 || i == iCol0) {
				attr.warnErr0("Attribute number is beyond");
				if (analysing) ;
				else throw new ZException();
				}
			else bCol[i] = true;
			attr = (Expression) proc.attrList.getNext();
			}
		analyseLine0();
		}
	void analyseLine0() {
		final int pflags = DESCRIPTIVE|CONJUNCTIVE;
		list0 = new PList();
		int len = line.length();
		int j = 0; pos = pos0;
		while (pos < len) {
			// Each header field is a sub-statement rooted at the table statement, and its end
			// gives the start of the next field.
			Statement stm = new Statement (expr.stm, pSource, fData, pData, iLine, line, pos);
			j++;
			if (!bCol[j]) list0.add (null);
			else {
				stm.analyse (ss, null, pflags);
				// Outside the analysis pass, any error now on the table statement aborts at once.
				if (expr.stm.hasErrors() && !analysing) throw new ZException();
				Expression head = stm.expression;
				// The key header is kept even when empty; any other empty header switches its
				// column off.
				if (j == iCol0) {
					expr0 = head;
					list0.add (head);
					}
				else if (head.index == NONE) {
					bCol[j] = false;
					list0.add (null);
					}
				else {
					list0.add (PN.RELATION, head);
					}
				}
			pos = stm.end();
			}
			Expression attr = (Expression) list0.getFirst();
			while (attr == null && list0.hasNext()) attr = (Expression) list0.getNext(); //поиск первого непустого заголовка
			// A header whose included fields are all empty names no attribute.
			if (attr == null) {
				list0 = null;
				new Error (ss, pSource, fData, pData, iLine, pos0, "Missing attribute names");
				if (analysing) ;
				else throw new ZException();
				}
		}
	/**
	 * A missing file is reported as a failure on the first operand and ends without an exception;
	 * for a directory every .tab file is read. file, fData and the process message are restored
	 * before any ZException is rethrown.
	 */
	void execute() {
		String sProcess = ss.getProcess();
		ZException zExc = null;
		try {
			if (file0 == null) execute1();
			else {
				if (!file0.exists()) {
					((Expression)expr.list.getFirst()).warnFail("is not found");
					return;
					}
				if (file0.isDirectory()) {
					String[] fns = file0.list (new TableFilter());
					for (int i = 0; i < fns.length; i++) {
						fData = new File (fData0, fns[i]);
						file = new File (file0, fns[i]);
						execute1();
						}
					}
				else execute1();
				}
			}
		catch (ZException exc) { zExc = exc; }
		fData = fData0; file = file0;
		if (sProcess != null) ss.setProcess (sProcess);
		if (zExc != null) throw zExc;
		}
	void execute1() {
		pData = pData0; pos = 0;
		Throwable exc = null;
		ZException zexc = null;
		iLine = iLine0 - 1;
		try {
			if (fData != null) ss.setProcess ("Reading table "+fData+"...");
			else ss.setProcess ("Reading table...");
			if (file == null) lnr = new LineNumberReader (new StringReader (sInput));
			else {
				FileReader fr = new FileReader (file);
				lnr = new LineNumberReader (fr, B_LENGTH);
				lnr.mark (B_LENGTH);
				}
			executeSchema();
			if (line == null) { free(); return; }
			execute2();
			}
		catch (ZException ex) { zexc = ex; }
		catch (Exception ex) {
			ex.printStackTrace();
			new Failure (ss, ex, pSource, fData, pData, iLine, pos+1);
			exc = ex;
			}
		free();
		ss.clearDataLine();
		ss.clearProcess();
		// Unexpected exceptions are recorded as a Failure and passed on as a ZException carrying
		// their text.
		if (exc != null) throw new ZException (exc.toString());
		if (zexc != null) throw zexc;
		}
	void executeSchema() throws IOException {
		int n_err = ss.countErrors();
		// analysing is false here, so some schema errors throw directly, and the count check
		// catches errors that were only recorded.
		analyseSchema();
		if (ss.countErrors() > n_err) throw new ZException();
		if (line == null) return;
		// A named key header must resolve to exactly one concept; with a NONE key header the key
		// values stand alone.
		if (expr0.index != NONE) {
			if (!expr0.execute(null)) throw new ZException();
			expr0.cnc = expr0.ass.getIfOne();
			if (expr0.cnc == null) {
				expr0.warnFail("Ambiguous key attribute name");
				throw new ZException();
				}
			expr0.ass.setSense(PN.VALUE);
			}
		PList attrlist = new PList();
		PList list = new PList();
		int j = 0;
		Expression attr = (Expression) list0.getFirst();
		// Each named non-key column is resolved to a single concept and collected both as an
		// Expression and as a PROPERTY association for insertSchema.
		while (list0.hasCurrent()) {
			j++;
			if (attr != null && attr != expr0) {
				if (!attr.execute(null)) throw new ZException();
				if (attr.cnc == null) {
					attr.cnc = attr.ass.getIfOne();
					if (attr.cnc == null) {
						attr.warnFail("Ambiguous attribute name");
						throw new ZException();
						}
					}
				attr.ass.setSense(PN.VALUE);
				attrlist.add (attr);
				list.add (PN.PROPERTY, attr.ass);
				}
			attr = (Expression) list0.getNext();
				}
		if (expr0.index != NONE) {
			PList contentList = db.insertSchema (expr0.ass, list, attrlist);
			// Attributes still in attrlist after insertSchema are reported as non-describable, and
			// any such attribute fails the table.
			if (!attrlist.isEmpty()) {
				expr0.warnFail("", attrlist, "Non-describable schema");
				throw new ZException();
				}
			if (contentList != null) {
				Association ass = expr0.ass.get();
				db.insertContent (ass, contentList);
				}
			}
		}
	void execute2() throws IOException {
		// Memory.init starts tracking before the row loop, and Memory.control is called with the
		// base association after each linked row.
		Long1 mima = Memory.init(); //память
		nextLine();
		while (line != null) { 
			ss.setDataLine (iLine);
			int n_err = ss.countErrors();
			analyseLine();
			int n_err1 = ss.countErrors();
			// Stops at the first row that adds errors, or when the session's comm is off.
			if (ss.comm.isOff() || n_err1 > n_err) return;
			if (fitRow()) {
				Expression arc = eRow[0];
				// The key value is executed against the key header's association unless fitRow
				// kept an earlier row's expression that already has one.
				if (arc.ass != null || arc.execute (expr0.ass)) {
					execute3();
					execute4();
					execute5();
					Memory.control (mima, base);
					}
				}
			nextLine();
			}
		}
	/**
	 * Moves the current line's parsed values into eRow, with the key value in slot 0 and each
	 * other value at its column number. A slot keeps its previous expression when the new value
	 * has the same index at SPACE level or below, the same length and an equal concept, so a
	 * repeated value is not executed again. For example, if column 3 holds the same simple value
	 * on two rows, eRow[3] still holds the first row's expression with its association. An empty
	 * key rejects the row, and an empty value clears its slot.
	 */
	boolean fitRow() throws IOException {
		// list is null when analyseLine found an empty key or a row with all fields empty.
		if (list == null) return false;
		int j = 0;
		list.init();
		Expression head = (Expression) list0.getFirst();
		while (list0.hasCurrent()) {
			Expression arc = (Expression) list.getNext();
			j++;
			if (head != null) {
				int colNum;
				if (head == expr0) colNum = 0;
				else colNum = j;
				if (arc == null) {
					if (colNum == 0) return false;
					else eRow[colNum] = null;
					}
				else {
					Expression root = eRow[colNum];
					if (root == null) eRow[colNum] = arc;
					else if (root.index > SPACE) eRow[colNum] = arc;
					else {
						if (root.index != arc.index || root.end-root.begin != arc.end-arc.begin) eRow[colNum] = arc;
						else {
							if (root.cnc == null || arc.cnc == null) eRow[colNum] = arc;
							else {
								if (!root.cnc.equals(arc.cnc)) eRow[colNum] = arc;
								}
							}
						}
					}
				}
			head = (Expression) list0.getNext();
			}
		return true;
		}
	/**
	 * Executes each column value against its header's association; a value that already has one is
	 * run again only when it is a MULTITUDE.
	 */
	void execute3() throws IOException {
		int j = 0;
		Expression attr = (Expression) list0.getFirst();
		while (list0.hasCurrent()) {
			j++;
			Expression head = eRow[j];
			if (head != null) {
				if (head.ass == null || head.index == MULTITUDE) {
					head.execute (attr.ass);
					}
				}
			attr = (Expression) list0.getNext();
			}
		}
	/**
	 * Links every denoting value to the row subject. A value with a concept becomes the chain
	 * header VALUE value, connected by RELATION to the key concept, which is wrapped as key header
	 * VALUE key value when the key header is named. A value without a concept gets a connection to
	 * the subject's association.
	 */
	void execute4() throws IOException {
		Expression arc0 = eRow[0];
		Association subj = arc0.ass;
		PList list = new PList();
		list.add (PN.RELATION, subj);
		Concept cnc0 = null;
		if (arc0.cnc != null) {
			if (expr0.index == NONE) cnc0 = arc0.cnc;
			else cnc0 = new Concept (expr0.cnc, PN.VALUE, arc0.cnc);
			}
		int j = 0;
		Expression attr = (Expression) list0.getFirst();
		while (list0.hasCurrent()) {
			j++;
			Expression arc = eRow[j];
			if (arc != null && arc.ass != null && arc.ass.hasDenotation()) {
				if (arc.cnc != null) {
					base.con (attr.cnc);
					base.con (PN.VALUE);
					base.con (arc.cnc);
					if (cnc0 != null) base.setConnect (PN.RELATION, cnc0);
					else base.setConnect (PN.RELATION, subj);
					base.regain();
					}
				else {
					// list holds only the subject, and its first element is retyped RELATION
					// before each use.
					list.getFirst();
					list.setType (PN.RELATION);
					base.setConnection (arc.ass, list);
					}
				}
			attr = (Expression) list0.getNext();
			}
		cnc0 = null;
		}
	/**
	 * Makes the reverse links from the row subject. With a key concept, the chain [key header
	 * VALUE] key value is connected to each header VALUE value concept, and a list is started if
	 * some value lacks a concept; without a key concept every value is listed. The key association
	 * is then connected to the associations of the listed values.
	 */
	void execute5() throws IOException {
		PList list = null;
		Expression head = eRow[0];
		if (head.cnc != null) {
			if (expr0.index != NONE) {
				base.con (expr0.cnc);
				base.con (PN.VALUE);
				}
			base.con (head.cnc);
			int j = 0;
			Expression attr = (Expression) list0.getFirst();
			while (list0.hasCurrent()) {
				j++;
				Expression arc = eRow[j];
				if (arc != null && arc.ass != null) {
					if (arc.cnc != null) {
						Concept cnc = new Concept (attr.cnc, PN.VALUE, arc.cnc);
						base.setConnect (PN.RELATION, cnc);
						}
					else {
						if (list == null) list = new PList();
						}
					}
				attr = (Expression) list0.getNext();
				}
			base.regain();
			}
		else list = new PList();
		if (list != null) {
			int j = 0;
			Expression attr = (Expression) list0.getFirst();
			while (list0.hasCurrent()) {
				j++;
				Expression arc = eRow[j];
				if (arc != null && arc.ass != null) {
					if (arc.cnc == null || head.cnc == null) {
						list.add (PN.RELATION, arc.ass);
						}
					}
				attr = (Expression) list0.getNext();
				}
			base.setConnection (head.ass, list);
			list = null;
			}
		}
	void nextLine() throws IOException {
		if (line != null) {
			// Advances the data offset past the previous line and one terminator character.
			pData += line.length();
			pData++;
			pos = 0;
			}
		iLine++;
		line = lnr.readLine();
		if (line == null) return;
		// Blank lines are skipped by recursion but still counted in iLine and pData; pos0 is the
		// first non-space index of the line that is kept.
		pos0 = Fielder.passSpace (line, 0, line.length());
		pos = pos0;
		if (pos0 < line.length()) return;
		nextLine();
		}
	/**
	 * Parses each field of a data line with the matching header as context, filling list with one
	 * entry per header and null for excluded or empty fields.
	 */
	void analyseLine() {
		final int pflags = DESCRIPTIVE|CONJUNCTIVE;
		list = new PList(); list0.init();
		int len = line.length();
		int j = 0; pos = pos0;
		while (pos < len) {
			Expression attr = (Expression) list0.getNext();
			j++;
			Statement stm = new Statement (expr.stm, pSource, fData, pData, iLine, line, pos);
			// A field beyond the last header has no attribute to belong to.
			if (!list0.hasCurrent()) {
				new Error (stm, stm.begin(), "Indefinite attribute name");
				if (analysing) ;
				else throw new ZException();
				}
			else {
				if (attr == null) list.add (null);
				else {
					stm.analyse (ss, attr, pflags);
					if (expr.stm.hasErrors() && !analysing) throw new ZException();
					Expression head = stm.expression;
					if (attr == expr0) {
						// An empty key discards the whole row.
						if (head.index == NONE) { list = null; break; }
						else list.add (head);
						}
					else {
						if (head.index == NONE) list.add (null);
						else list.add (head);
						}
					}
				}
			pos = stm.end();
			}
		if (list != null) {
			Expression row = (Expression) list.getFirst();
			while (row == null && list.hasNext()) row = (Expression) list.getNext(); //поиск первого непустого значения
			if (row == null) list = null;	//все значения строки пусты
			}
		}
	void free () {
		// Errors while closing the reader are ignored.
		try { if (lnr != null) lnr.close(); } catch (IOException exc) {}
		}
	/**
	 * Фильтрует файлы каталога
	 */
	class TableFilter implements FilenameFilter {
		/**
		 * Accepts only names ending in ".tab".
		 */
		public boolean accept (File d, String fn) {
			if (fn.endsWith (".tab")) return true;
			else return false;
			}
		}
}
