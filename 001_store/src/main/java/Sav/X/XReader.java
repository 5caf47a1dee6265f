/*
 * Loads XML into a session's database in two steps. First, a KPlaner (knowledge mode) or DPlaner
 * (document mode) parses the XML into .tab tables in a folder. Then readPlanes runs an import
 * script over that folder. Without a table folder set, the tables go to a per-session directory
 * under the system temp folder, which is deleted after import. setRoot and setTableFolder take
 * effect only if called before a read or parse call, because makePlaner reads them. main is a
 * command-line driver that opens the database, runs one read and prints warnings, the outcome and
 * the elapsed time.
 */
package Sav.X;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.PN;
import Sav.TParser.Fielder;
import Sav.Z.ConsoleLineStatus;
import Sav.Z.ConsoleStatus;
import Sav.Z.LineStatus;
import Sav.Z.Script;
import Sav.Z.Session;
import Sav.Z.Status;
import Sav.Z.Warning;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XReader {

	Session session;
	Planer planer;

	File folder; // table folder

	boolean docMode; // Document (not Knowledge) markup mode

	Concept root; // document's root.

	public static void main(String[] args) throws Exception {
		// Arguments are [-k|-d] database xml [root] [tablefolder]. With a flag everything shifts
		// by one, so "-d proj.ass doc.xml" gives i = 1, document mode, database args[1] and xml
		// args[2].
		if(args.length < 2) exit();
		int i = 0;
		String str = args[i];
		boolean docMode = false;
		if(str.startsWith("-")) {
			if(args.length < 3) exit();
			++i;
			if(str.startsWith("-d")) {
				docMode = true;
			} else
				if(!str.startsWith("-k")) exit();
		}

		Session session = new Session();
		// The database is opened by running a $base script in the session.
		String scr = "$base \""+args[i + 0]+"\"";
		session.z(scr);
		session.setProcessStatus(new ConsoleStatus());
		session.setDataLineStatus(new ConsoleLineStatus(100));
		XReader reader = new XReader(session);
		File file = new File(args[i + 1]);
		String root = null;
		if(args.length > i + 2) root = args[i + 2];
		// testRoot throws on roots that contain special characters before they are used.
		reader.setRoot(X.testRoot(root));

		if(args.length > i + 3) reader.setTableFolder(new File(args[i + 3]));

		Date begin = Calendar.getInstance().getTime();
		long beginStamp = begin.getTime();
		System.out.println("BEGIN: "+begin);

		try {
			if(docMode) reader.readDocum(file);
			else reader.readKnowl(file);
		} catch(SAXException sex) {
			Throwable thr = sex;
			// Prints the wrapped cause when there is one, since that is where the real stack trace
			// is.
			if(sex.getException() != null) thr = sex.getException();
			thr.printStackTrace();
			System.exit(1);
		}
		if(session.hasWarnings()) {
			Warning[] warnings = session.warnings();
			for(int j = 0; j < warnings.length; j++)
				System.out.println(warnings[j]);
		}
		// A statement still pending also counts as failure, even when no errors were recorded.
		if(session.hasErrors() || session.curStatement() != null)
			System.out.println("Execution unsuccessful!");
		else
			System.out.println("Execution successful!");

		Date end = Calendar.getInstance().getTime();
		System.out.println("END: "+end);
		long d = end.getTime() - beginStamp;
		System.out.println("DURATION: "+d+" ms");

	}

	static void exit() {
		System.err.println("Usage: java Sav.X.XReader [-k|-d] <database> {<xml file>|<xml folder>} [<root>] [<table folder>]");
		System.err.println("Example: java Sav.X.XReader -k proj.ass proj_xml proj_tab");
		System.exit(1);
	}

	public XReader(Session session)throws IOException {

		this.session = session;
	}

	public void setRoot(String root) {
		this.root = null;
		if(root == null) return;
		// The root is split on ':' into nested concepts. For "a:b:c", con becomes a, then
		// Concept(a, VALUE, b), then Concept(that, VALUE, c).
		Fielder f = new Fielder(root, ':');
		Concept c, con = null;
		while(f.hasNext()) {
			String field = f.nextField();
			c = new Concept(field);
			con = (con == null) ? c : new Concept(con, PN.VALUE, c);
		}
		this.root = con;
	}

	public void readKnowl(File file) throws IOException, ParserConfigurationException, SAXException {
		parseKnowl(file);
		readPlanes();
	}

	public void parseKnowl(File file) throws IOException, ParserConfigurationException, SAXException {
		docMode = false;
		makePlaner();
		planer.parse(file);
	}

	public void readKnowl(Reader reader) throws IOException, ParserConfigurationException, SAXException {
		parseKnowl(reader);
		readPlanes();
	}

	public void parseKnowl(Reader reader) throws IOException, ParserConfigurationException, SAXException {
		docMode = false;
		makePlaner();
		planer.parse(reader);
	}

	public void readDocum(File file) throws IOException, ParserConfigurationException, SAXException {
		parseDocum(file);
		readPlanes();
	}

	public void parseDocum(File file) throws IOException, ParserConfigurationException, SAXException {
		docMode = true;
		makePlaner();
		// The starting number is read from the base before the parse begins.
		int defNum = defNum();
		DPlaner dp = (DPlaner)planer;
		dp.parse(file, defNum);
	}

	int defNum()throws IOException {
		// Defaults to X.STEP. If the base already holds a last SVALUE under NUMBER (under the
		// root's VALUE when a root is set), the result is that value plus one, so a last value of
		// 7 gives 8.
		int num = X.STEP;
		Association asc = session.base();
		if(root != null) asc.con(root).con(PN.VALUE);
		asc.see(PN.NUMBER);
		Concept last = asc.getLast(PN.SVALUE);
		if(last != null) {
			num = last.toInteger();
			++num;
		}
		// Called after the navigation above and before returning the number.
		asc.regain();
		return num;
	}

	public void readDocum(Reader reader) throws IOException, ParserConfigurationException, SAXException {
		parseDocum(reader);
		readPlanes();
	}

	public void parseDocum(Reader reader) throws IOException, ParserConfigurationException, SAXException {
		docMode = true;
		makePlaner();
		int defNum = defNum();
		DPlaner dp = (DPlaner)planer;
		dp.parse(reader, defNum);
	}

	void makePlaner() throws IOException, ParserConfigurationException, SAXException {
		File dir;
		if(folder == null) {
			// When the property is missing the fallback is a relative "Temp" folder. The subfolder
			// name comes from the session's hash code.
			String temp = System.getProperty("java.io.tmpdir");
			if(temp == null) temp = "Temp";
			String name = "s"+session.hashCode();
			dir = new File(temp, name);
		} else
			dir = folder;

		if(docMode) planer = new DPlaner(dir);
		else planer = new KPlaner(dir);
		// Old .tab files are removed so that tables from an earlier run are not imported again.
		planer.clear();

		// The root goes to the planer as text, in the colon-separated form built by setRoot.
		if(root != null)
			planer.setRoot(root.toString());

		Status stProcess = session.getProcessStatus();
		planer.setProcessStatus(stProcess);

		LineStatus stLine = session.getDataLineStatus();
		planer.setLineStatus(stLine);
	}

	public void readPlanes() {
		StringBuffer sb = new StringBuffer();
		sb.append("$file ");
		String path = planer.folder().getPath();
		sb.append('"').append(path).append('"');
		// Builds the script $l("import"); $rt($file "<folder path>"); which imports the table
		// folder into the session.
		String scr = "$l(\"import\"); $rt("+sb+");";
		Script script = new Script(scr);
		// Script status is hidden only while the import runs and then shown again.
		session.hideScriptStatus(true);
		session.execute(script);
		session.hideScriptStatus(false);

		// Only the temporary folder is dropped. A table folder set by the caller keeps its tables.
		if(folder == null) planer.drop();
	}

	public Session session() {
		return session;
	}

	public void setTableFolder(File folder) {
		this.folder = folder;
	}

	public File getTableFolder() {
		return folder;
	}

	class XmlFilter
		implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if(name.endsWith(".xml")) return true;
			return false;
		}
	}
}
