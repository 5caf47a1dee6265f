/*
 * Holds the state one scripting session needs: a PromptAssociation spec seeded with command and
 * class names, a MulHash of multivalue variables, error and failure lists, the current DataBase
 * taken from a DBHash, output printers and optional status sinks. Scripts run through z, analyse
 * or execute, each of which hands this session to the Script, and callers read the results
 * afterwards through report and warnings. The open* methods swap db among handles that dbh opens
 * relative to rootPath, and login sets access from the current db. close shuts the bases, then
 * either stores or restores spec and mh depending on whether errors were recorded, and finally
 * clears the warnings and line status.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.PList;
import Sav.Processor.PN;
import Sav.Processor.PromptAssociation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * Красивый класс сеанс работы.<br>
 *
 */
public class Session implements Lexis {
    //Session scope API
    static final Hashtable hTypes = new Hashtable();
    /**
     * Only indexes 1 to 5 are filled, so the other slots stay null; hTypes maps each of those
     * names to the matching constant inherited from Lexis.
     */
    static final String[] types = new String[10];
    static {
        types[1] = "base";
        types[2] = "file";
        types[3] = "mul";
        types[4] = "proc";
        types[5] = "cat";
        hTypes.put(types[1], new Integer(BASE));
        hTypes.put(types[2], new Integer(FILE));
        hTypes.put(types[3], new Integer(MULTITUDE));
        hTypes.put(types[4], new Integer(PROCEDURE));
        hTypes.put(types[5], new Integer(CATEGORY));
    }
    /**
     * Starts as a fresh Commutator and can be replaced through setCommutator.
     */
    Commutator comm = new Commutator();
    PromptAssociation spec;
    MulHash mh;
    LineStatus stLine, stDataLine;
    Status stProcess, stDataBase;
    Printer prtMessage, prtReport;
    /**
     * Backs the default report printer; report() drains it, and clearReportPrinter swaps in a new
     * one.
     */
    StringWriter sw;
    Statement curStm;
    /**
     * The clear methods replace these lists with new ones instead of emptying them, so arrays
     * already returned by errors() or failures() are not affected.
     */
    PList errList, failList;
    DataBase db;
    DBHash dbh = new DBHash();
    boolean scr_modify;
    /**
     * Each value is kept wrapped in double quotes; user(), password() and service() strip the
     * first and last character, so the default "\"\"" reads back as an empty string.
     */
    Concept cUser, cPassword, cService;
    /**
     * Set by login and reset to 0 whenever a base is opened by an explicit path; openNew treats 0
     * as "not logged in".
     */
    int access;

    String rootPath;
    Object context;
    boolean hideScriptStatus;

    /**
     * Runs the no-arg constructor first, which sets rootPath to the working directory, and then
     * overrides it with the separator-corrected absolute path, throwing IOException if that path
     * does not exist.
     */
    public Session(String rootPath) throws IOException {
        this();
        File f = correctFile( new File(rootPath) );
        if(!f.exists()) throw new IOException(f.toString() + " - is not found");
        this.rootPath = f.getAbsolutePath();
    }
    public String rootPath(){return rootPath;}
    /**
     * Opens a new base through dbh before anything else and builds spec; an IOException from
     * initSpec is not passed on here, since initSpec has already printed the stack trace.
     */
    public Session() {
        super();
        db = dbh.openNew();
        try {
            initSpec();
        } catch (IOException e) {
        }
        mh = new MulHash();
        errList = new PList();
        failList = new PList();
        sw = new StringWriter();
        prtReport = new WPrinter(new PrintWriter(sw));
        cUser = new Concept("\"\"");
        cPassword = new Concept("\"\"");
        cService = new Concept("\"\"");
        this.rootPath = new File(".").getAbsolutePath();
    }
    public void initSpec() throws IOException {
        // When called from the constructor, mh is still null because it is created only after
        // initSpec, so the null check is required.
        if (mh != null)
            mh.clear();
        spec = new PromptAssociation();
        try {
            // One concept is shared by every command name below; each name is connected to it with
            // '=' and then uncon steps back before the next name is added.
            Concept c = new Concept(4);
            spec.con('=');
            spec.con("print");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("p");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printObject");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("po");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printLine");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pl");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printClass");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pc");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printRelation");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pr");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printEquality");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pe");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printTable");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pt");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printTableRows");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printTableRow");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("ptr");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("readTable");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("rt");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("login");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("l");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printXmlKnowledge");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pxk");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pk");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("printXmlDocument");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pxd");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("pd");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("readXmlKnowledge");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("rxk");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("rk");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("readXmlDocument");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("rxd");
            spec.setConnect('=', c);
            spec.uncon();
            spec.con("rd");
            spec.setConnect('=', c);
            spec.uncon();
            // Second phase: under the VALUE path of c every command name is set again, so adding
            // or removing a command alias means editing both lists.
            spec.regain();
            spec.con(PN.VALUE);
            spec.con(c).con(PN.VALUE);
            spec.set("print");
            spec.set("p");
            spec.set("printObject");
            spec.set("po");
            spec.set("printLine");
            spec.set("pl");
            spec.set("printClass");
            spec.set("pc");
            spec.set("printRelation");
            spec.set("pr");
            spec.set("printEquality");
            spec.set("pe");
            spec.set("printTable");
            spec.set("pt");
            spec.set("printTableRows");
            spec.set("printTableRow");
            spec.set("ptr");
            spec.set("readTable");
            spec.set("rt");
            spec.set("login");
            spec.set("l");
            spec.set("printXmlKnowledge");
            spec.set("pxk");
            spec.set("pk");
            spec.set("readXmlKnowledge");
            spec.set("rxk");
            spec.set("rk");
            spec.set("printXmlDocument");
            spec.set("pxd");
            spec.set("pd");
            spec.set("readXmlDocument");
            spec.set("rxd");
            spec.set("rd");
            spec.regain();
            /**
             * Content
             * Attribute
             * HRef
             * WebPage
             * User
             * Password
             * Service
             * Group
             */
            Concept classConcept = new Concept(5);
            // Class names get the same two-phase treatment as the commands, connected this time to
            // their own shared concept.
            spec.con('=');
            spec.con("Content");
            spec.setConnect('=', classConcept);
            spec.uncon();
            spec.con("Attribute");
            spec.setConnect('=', classConcept);
            spec.uncon();
            spec.con("HRef");
            spec.setConnect('=', classConcept);
            spec.uncon();
            spec.con("WebPage");
            spec.setConnect('=', classConcept);
            spec.uncon();
            spec.con("User");
            spec.setConnect('=', classConcept);
            spec.uncon();
            spec.con("Password");
            spec.setConnect('=', classConcept);
            spec.uncon();
            spec.con("Service");
            spec.setConnect('=', classConcept);
            spec.uncon();
            spec.con("Group");
            spec.setConnect('=', classConcept);
            spec.regain();
            spec.con(PN.VALUE);
            spec.con(classConcept).con(PN.VALUE);
            spec.set("Content");
            spec.set("Attribute");
            spec.set("HRef");
            spec.set("WebPage");
            spec.set("User");
            spec.set("Password");
            spec.set("Service");
            spec.set("Group");
            spec.regain();
            // Called once building ends; close later calls either store or restore on spec,
            // depending on whether errors were recorded.
            spec.store();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * The three script entry points are synchronized on the session, so only one of them runs at a
     * time; the result reflects this script's own warnings, not the session's error and failure
     * lists.
     */
    public synchronized boolean z(String text) {
        Script script = new Script(text);
        script.execute(this);
        return !script.hasWarnings();
    }

    public synchronized void analyse(Script script) {
        script.analyse(this);
    }

    public synchronized void execute(Script script) {
        script.execute(this);
    }
    //Results of scripts execution
    public String report() {
        // Returns all text written to the default report printer since the last call and empties
        // the buffer, so two calls in a row return the text and then "". Once setReportPrinter
        // installs another printer, its output does not reach sw.
        String s = sw.toString();
        if (s.length() != 0)
            sw.getBuffer().setLength(0);
        return s;
    }
    public Warning[] warnings() {
        // Errors come first and failures after them; for example, 2 errors and 1 failure yield
        // [e0, e1, f0].
        Warning[] ws = new Warning[countWarnings()];
        int i = 0;
        for (Error er : errors()) {
            ws[i++] = er;
        }
        for (Failure fr : failures()) {
            ws[i++] = fr;
        }
        return ws;
    }
    public Error[] errors() {
        // The list is walked with the getFirst/getNext cursor exactly size times, so the last
        // getNext result is discarded; an empty list gives an empty array.
        int size = errList.size();
        Error[] ers = new Error[size];
        Error er = (Error) errList.getFirst();
        for(int i=0;i<size;i++) {
            ers[i] = er;
            er = (Error) errList.getNext();
        }
        return ers;
    }
    public Failure[] failures() {
        int size = failList.size();
        Failure[] frs = new Failure[size];
        Failure fr = (Failure) failList.getFirst();
        for(int i=0;i<size;i++) {
            frs[i] = fr;
            fr = (Failure) failList.getNext();
        }
        return frs;
    }

    public boolean hasWarnings() {
        return hasErrors() || hasFailures();
    }
    public boolean hasErrors() {
        return !errList.isEmpty();
    }
    public boolean hasFailures() {
        return !failList.isEmpty();
    }
    public int countWarnings() {
        return countErrors() + countFailures();
    }
    public int countErrors() {
        return errList.size();
    }
    public int countFailures() {
        return failList.size();
    }
    public void clearWarnings() {
        errList = new PList();
        failList = new PList();
    }
    public void clearErrors() {
        errList = new PList();
    }
    public void clearFailures() {
        failList = new PList();
    }

    //Multivalue variables
    public void set(String s1, String s2) throws IOException {
        // The multivalue helpers delegate straight to mh.
        mh.set(s1, s2);
    }
    public void set(String s1, String[] ss) throws IOException {
        mh.set(s1, ss);
    }
    public String[] get(String s) throws IOException {
        return mh.get(s);
    }
    public void clear(String s) throws IOException {
        mh.clear(s);
    }
    public int size(String s) throws IOException {
        return mh.size(s);
    }
    public Association association(String name) throws IOException {
        // Reads the associations table of mh directly by name and casts the entry to Association.
        return (Association) mh.associations.get(name);
    }

    //Current statement
    public Statement curStatement() {
        return curStm;
    }

    //SingleValue based sessions management
    public void modifyBase(String path) throws IOException {
        // Marks the reopened base as external; an empty path reopens the current base in modify
        // mode instead of switching to another one.
        openModify(path);
        db.external = true;
    }
    public void modifyBase() throws IOException {
        openModify("");
        db.external = true;
    }
    public void useBase(String path) throws IOException {
        openUse(path);
        db.external = true;
    }
    public void useBase() throws IOException {
        openUse("");
        db.external = true;
    }
    public void closeBase(String path) throws IOException {
        // An empty path falls back to the current base's path; closing always goes through dbh
        // relative to rootPath.
        if (path.length() == 0)
            path = db.getPath();
        dbh.close(rootPath, path);
    }
    public void closeBase() throws IOException {
        String path = db.getPath();
        dbh.close(rootPath, path);
    }
    public void closeBases() throws IOException {
        dbh.close();
    }
    /**
     * An empty path keeps the current db and its access right and only reopens it for use; any
     * other path switches db to a handle from dbh and resets access to 0, so a new login is
     * needed. Both branches clear needRenew and report the path to the database status sink when
     * one is attached.
     */
    void openUse(String path) throws IOException {
        if (path.length() == 0) {
            path = db.getPath();
            db.openUse();
        } else {
            access = 0;
            db = dbh.openUse(rootPath, path);
        }
        db.needRenew = false;
        if (stDataBase != null)
            stDataBase.set(path);
    }
    void openModify(String path) throws IOException {
        if (path.length() == 0) {
            path = db.getPath();
            db.openModify();
        } else {
            access = 0;
            db = dbh.openModify(rootPath, path);
        }
        db.needRenew = false;
        if (stDataBase != null)
            stDataBase.set(path);
    }
    /**
     * Opens for modify first; if nobody is logged in (access 0) and the base has users, it only
     * sets needRenew and leaves the content alone, otherwise it calls db.openNew. For example, a
     * path that holds users, opened without a login, ends with needRenew true.
     */
    void openNew(String path) throws IOException {
        openModify(path);
        if (access == 0 && db.hasUsers()) {
            db.needRenew = true;
        } else {
            db.needRenew = false;
            db.openNew();
        }
    }
    public void setReportPrinter(Printer printer) {
        prtReport = printer;
    }
    public Printer getReportPrinter() {
        return prtReport;
    }
    public void clearReportPrinter() {
        // Any text still in the old buffer is discarded.
        sw = new StringWriter();
        prtReport = new WPrinter(new PrintWriter(sw));
    }

    public void setMessagePrinter(Printer printer) {
        prtMessage = printer;
    }
    public Printer getMessagePrinter() {
        return prtMessage;
    }
    public void clearMessagePrinter() {
        prtMessage = null;
    }

    public void setProcessStatus(Status status) {
        stProcess = status;
    }
    public Status getProcessStatus() {
        return stProcess;
    }
    public void clearProcessStatus() {
        stProcess = null;
    }
    public void setScriptLineStatus(LineStatus status) {
        stLine = status;
    }
    public LineStatus getScriptLineStatus() {
        return stLine;
    }
    public void clearScriptLineStatus() {
        stLine = null;
    }
    public void setDataLineStatus(LineStatus status) {
        stDataLine = status;
    }
    public LineStatus getDataLineStatus() {
        return stDataLine;
    }
    public void clearDataLineStatus() {
        stDataLine = null;
    }

    public void setDataBaseStatus(Status status) {
        // The sink gets the current base path at once, so the argument must not be null; use
        // clearDataBaseStatus to detach it.
        stDataBase = status;
        stDataBase.set(db.getPath());
    }
    public Status getDataBaseStatus() {
        return stDataBase;
    }
    public void clearDataBaseStatus() {
        stDataBase = null;
    }
    void setProcess(String s) {
        // These status and printer helpers do nothing when no sink or printer is attached.
        if (stProcess != null)
            stProcess.set(s);
    }
    String getProcess() {
        if (stProcess != null)
            return stProcess.get();
        return null;
    }
    void clearProcess() {
        if (stProcess != null)
            stProcess.clear();
    }
    void setScriptLine(String s) {
        if (stLine != null)
            stLine.set(s);
    }
    public void setScriptLine(int number) {
        if (stLine != null)
            stLine.set(number);
    }
    public int getScriptLine() {
        // Returns 0 when no script line status is attached.
        if (stLine != null)
            return stLine.getNumber();
        return 0;
    }
    public void clearScriptLine() {
        if (stLine != null)
            stLine.clear();
    }
    void setDataLine(String s) {
        if (stDataLine != null)
            stDataLine.set(s);
    }
    void setDataLine(int n) {
        if (stDataLine != null)
            stDataLine.set(n);
    }
    String getDataLine() {
        if (stDataLine != null)
            return stDataLine.get();
        return null;
    }
    void clearDataLine() {
        if (stDataLine != null)
            stDataLine.clear();
    }
    void printMessage(String s) {
        if (prtMessage != null)
            prtMessage.println(s);
    }
    void flushMessage() {
        if (prtMessage != null)
            prtMessage.flush();
    }
    void flushReport() {
        if (prtReport != null)
            prtReport.flush();
    }
    public void setCommutator(Commutator c) {
        comm = c;
    }
    public Commutator getCommutator() {
        return comm;
    }

    //Database and access
    public Association base() {
        return db.base;
    }

    public String database() {
        return db.getPath();
    }
    public String service() {
        // Relies on the quotes that login adds: login("svc") stores "\"svc\"", and this returns
        // "svc".
        String s = cService.toString();
        return s.substring(1, s.length() - 1);
    }

    public String password() {
        String s = cPassword.toString();
        return s.substring(1, s.length() - 1);
    }

    public String user() {
        String s = cUser.toString();
        return s.substring(1, s.length() - 1);
    }

    //Clearing session
    public void close() throws IOException {
        // Bases are closed first; the hasErrors check must run before clearWarnings, or the spec
        // would always be stored.
        dbh.close();
        if (hasErrors()) {
            restoreSpec();
        } else {
            storeSpec();
        }
        clearWarnings();
        curStm = null;
        clearScriptLine();
        clearDataLine();
    }
    void storeSpec() throws IOException {
        spec.store();
        mh.store();
    }
    void restoreSpec() throws IOException {
        spec.restore();
        // The multivalue hash is restored after spec and receives the restored spec.
        mh.restore(spec);
    }
    /**
     * Same cleanup as close except that spec is neither stored nor restored, and both printers are
     * flushed as well.
     */
    protected void finalize() throws IOException {
        dbh.close();
        mh.clear();
        clearWarnings();
        curStm = null;
        clearScriptLine();
        clearDataLine();
        flushMessage();
        flushReport();
    }
    public void setContext(Object context) {
        this.context = context;
    }
    public Object getContext() {
        return this.context;
    }
    public int accessRight() {
        return access;
    }
    public void login(String service, String password, String user) throws IOException {
        // Values are quoted to match the form that user(), password() and service() unwrap; access
        // takes whatever db.login returns.
        cService = new Concept('"' + service + '"');
        cPassword = new Concept('"' + password + '"');
        cUser = new Concept('"' + user + '"');
        access = db.login(cService, cPassword, cUser);
    }
    public void login(String service, String password) throws IOException {
        cService = new Concept('"' + service + '"');
        cPassword = new Concept('"' + password + '"');
        //cUser remains
        access = db.login(cService, cPassword, cUser);
    }
    public void login(String service) throws IOException {
        cService = new Concept('"' + service + '"');
        //cPassword remains
        //cUser remains
        access = db.login(cService, cPassword, cUser);
    }
    public void login() throws IOException {
        //cService remains
        //cPassword remains
        //cUser remains
        access = db.login(cService, cPassword, cUser);
    }

    File absoluteFile(File f) {
        // A relative path resolves against rootPath: "data/x" with rootPath "/srv/r" becomes
        // "/srv/r/data/x".
        if(f.isAbsolute()) return f;
        String path = f.getPath();
        return new File(rootPath, path);
    }
    static File correctFile(File f) {
        // Turns the other platform's separator into the local one, so on '/' systems "a\\b"
        // becomes "a/b"; a new File is created only when a foreign separator is found.
        char c = File.separatorChar;
        String path = f.getPath();
        int pos;
        if(c=='/') pos = path.lastIndexOf('\\');
        else pos = path.lastIndexOf('/');
        if(pos>=0) {
            if(c=='/')
                path = path.replace('\\', c);
            else path = path.replace('/', c);
            f = new File(path);
        }
        return f;
    }

    /**
     * The flag is read inside the package through the no-arg overload below.
     */
    public void hideScriptStatus( boolean v ){hideScriptStatus = v;}
    boolean hideScriptStatus(){return hideScriptStatus;}
    /**
     * Delegates to whichever base is current, so the answer changes after an open* call.
     */
    public boolean isModifiable() {return db.isModifiable();}
}
