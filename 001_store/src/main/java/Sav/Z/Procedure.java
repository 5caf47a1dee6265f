/*
 * Runs the language's built-in procedures: printing objects, classes, relations, equalities,
 * tables and XML, reading tables and XML, and logging in. A Procedure is built from a call
 * expression. construe() checks the argument list and sorts it into the data file, expr0, eAttr0
 * and attrList. execute() sets up the output target, dispatches on index through execute1(), then
 * restores the file fields and closes any writer. Output text collects in sb, and printLine()
 * flushes it to prt as one numbered line. The recursive printers walk base and the argument
 * associations with paired con/uncon calls, and bracket each loop with Memory.init/Memory.control.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.PList;
import Sav.Processor.PN;
import Sav.X.X;
import Sav.X.XReader;
import Sav.X.XWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each instance serves one procedure call: it keeps the call's checked arguments between
 * construe() and execute(), plus the print state used during execution.
 */
class Procedure implements Lexis
{
/*
      print(<object>, <object>, ...)
      printObject(<object>, <object>, ...)
      printClass(<class>, <class>, ...)
      printRelation(<relation>, <relation>, ...)
      printEquality(<equality>)
      printTable(<class>, <attr>, ..., <attr>)
      printTableRows(<class>, <attr>, ..., <attr>)
      printXmlDocument(<object>, <root>)
      printXmlKnowledge(<object>, <root>)
      readTable(<attr-number>, ..., <attr-number>)
      readXmlDocument(<root>)
      readXmlKnowledge(<root>)
      login(<service>, <password>, <user>)
 */
  static final int I_print = 1;
  /**
   * The order of these codes matters because construe() and execute1() test ranges: codes 1..5
   * (below I_printTable) are plain print functions, codes below I_readTable are all print
   * functions, and from I_printTable upward a data file name without a dot is treated as a
   * directory.
   */
  static final int I_printObject = 2;
  static final int I_printClass = 3;
  static final int I_printRelation = 4;
  static final int I_printEquality = 5;
  static final int I_printTable = 6;
  static final int I_printTableRows = 7;
  static final int I_printXmlDocument = 8;
  static final int I_printXmlKnowledge = 9;
  static final int I_readTable = 10;
  static final int I_readXmlDocument = 11;
  static final int I_readXmlKnowledge = 12;
  static final int I_login = 13;

  /**
   * Maps every accepted spelling to its function code; several keys share a code, e.g.
   * "printLine", "pl", "po" and "printObject" all give I_printObject, so the rest of the class
   * works only with index.
   */
  static final Hashtable $funIndexes = new Hashtable();
  static
  {
    $funIndexes.put("print", new Integer(I_print));
    $funIndexes.put("p", new Integer(I_print));
    $funIndexes.put("printObject", new Integer(I_printObject));
    $funIndexes.put("po", new Integer(I_printObject));
    $funIndexes.put("printLine", new Integer(I_printObject));
    $funIndexes.put("pl", new Integer(I_printObject));
    $funIndexes.put("printClass", new Integer(I_printClass));
    $funIndexes.put("pc", new Integer(I_printClass));
    $funIndexes.put("printRelation", new Integer(I_printRelation));
    $funIndexes.put("pr", new Integer(I_printRelation));
    $funIndexes.put("printEquality", new Integer(I_printEquality));
    $funIndexes.put("pe", new Integer(I_printEquality));
    $funIndexes.put("printTable", new Integer(I_printTable));
    $funIndexes.put("pt", new Integer(I_printTable));
    $funIndexes.put("printTableRows", new Integer(I_printTableRows));
    $funIndexes.put("printTableRow", new Integer(I_printTableRows));
    $funIndexes.put("ptr", new Integer(I_printTableRows));
    $funIndexes.put("printXmlDocument", new Integer(I_printXmlDocument));
    $funIndexes.put("pxd", new Integer(I_printXmlDocument));
    $funIndexes.put("pd", new Integer(I_printXmlDocument));
    $funIndexes.put("printXmlKnowledge", new Integer(I_printXmlKnowledge));
    $funIndexes.put("pxk", new Integer(I_printXmlKnowledge));
    $funIndexes.put("pk", new Integer(I_printXmlKnowledge));
    $funIndexes.put("readTable", new Integer(I_readTable));
    $funIndexes.put("rt", new Integer(I_readTable));
    $funIndexes.put("readXmlDocument", new Integer(I_readXmlDocument));
    $funIndexes.put("rxd", new Integer(I_readXmlDocument));
    $funIndexes.put("rd", new Integer(I_readXmlDocument));
    $funIndexes.put("readXmlKnowledge", new Integer(I_readXmlKnowledge));
    $funIndexes.put("rxk", new Integer(I_readXmlKnowledge));
    $funIndexes.put("rk", new Integer(I_readXmlKnowledge));
    $funIndexes.put("login", new Integer(I_login));
    $funIndexes.put("l", new Integer(I_login));
  }
  /**
   * Enumerates every key, aliases included, so a caller sees both "print" and "p".
   */
  static Enumeration getNames()
  {
    return $funIndexes.keys();
  }


  /**
   * ss is set at construction; db and base are fetched at the start of execute(), and base is the
   * association whose cursor the printers move with con/uncon.
   */
  Session ss;
  DataBase db;
  Association base;

  File fData0;  // data directory or file as given
  /**
   * Working copies of the two paths below; printTable1 points them at per-table files in directory
   * mode, and execute() resets them from fData0 and file0.
   */
  File fData;
  File file0;  // absolute data directory or file
  File file;

  /**
   * The call expression itself; its list holds the raw arguments that construe() prunes and sorts.
   */
  Expression expr;
  Expression expr0;  // source of the printed objects
  Expression eAttr0;  // key attribute
  /**
   * Accepted arguments after any file, database or key argument: objects to print, column
   * attributes, the XML root, or the login strings, depending on index.
   */
  PList attrList;
  String name;
  /**
   * Function code looked up from name in $funIndexes.
   */
  int index;

  /**
   * Separator between table fields; a blank is always appended after it, so fields read "a; b".
   */
  String delimiter = ";";
  /**
   * One-based number of the next output line, reported to the session by printLine() and reset to
   * 1 for each table file in directory mode.
   */
  int iLine;
  boolean equality;  // braces around a set of several concepts
  /**
   * Non-null only while an output file is open; execute() closes it, and printTable1 closes it
   * before opening the next table file.
   */
  PrintWriter pw;
  /**
   * Receives each finished line: the session report printer by default, a WPrinter over pw when
   * writing to a file, or null in directory mode until printTable1 opens a table file.
   */
  Printer prt;
  /**
   * Buffer for the current output line; printLine() emits it and replaces it with a new one.
   */
  StringBuffer sb;

  /**
   * When false, printClass1 and printRelation1 skip concepts whose isSpecific() is true; the
   * top-level loops set it true only around explicitly named arguments.
   */
  boolean specific;  // no $attr start position
//---------------------- For Table ----------------------
  boolean simpleTables;
  /**
   * True when the data file name has no '.' and index is I_printTable or later.
   */
  boolean isDir;
  /**
   * cAttr0 is the table object whose rows are printed, cAttr1 its column attributes and colNum1
   * their count; colNum counts a row's non-empty fields and starts at 1 for the row name.
   */
  Concept cAttr0;
  Concept[] cAttr1;
  int colNum1;
  int colNum;


/*------------------------------- Procedure -----------------------------------
----------------------------------- construction ---------------------------*/
  Procedure(Expression expr)
  {
    // The call's concept names the function; a name missing from $funIndexes makes get return
    // null, and unboxing it throws NullPointerException.
    ss = expr.stm.ss;
    name = expr.cnc.toString();
    index = ((Integer)$funIndexes.get(name)).intValue();
    this.expr = expr;
    // Starts empty; construe() fills it.
    attrList = new PList();  // containing: expr..
  }
  Procedure(String name, Expression expr)
  {
    // Synthesizes a call named name at the same text position as expr and, for every function
    // except login, puts expr straight into attrList as its argument.
    this.name = name;
    index = ((Integer)$funIndexes.get(name)).intValue();
    attrList = new PList();
    this.expr = new Expression(expr.stm, index, expr.begin);
    ss = this.expr.stm.ss;
    this.expr.cnc = new Concept(name);
    if (index != I_login)
      attrList.add(expr);
  }
  /*------------------------------- construe --------------------------------*/
  void construe()   throws IOException
  {
    // Checks and classifies this.expr.list, removing bad arguments with a warning, so execute()
    // can rely on attrList, expr0, eAttr0 and file without further checks.
    Expression expr;
    // readTable sets the statement's modify flag first, so it is set even if every argument is
    // later rejected.
    if (index == I_readTable)
      this.expr.stm.modify = true;
    expr = (Expression) this.expr.list.getFirst();
    // A list holding one NONE element and nothing after it stands for empty parentheses; it is
    // stepped over without a warning.
    if (expr.index == NONE && !this.expr.list.hasNext())
    { // an empty argument list:
      expr = (Expression) this.expr.list.getNext();
    }
    else
    { // remove the incorrect arguments:
      // Otherwise each NONE argument is reported as missing and removed, then the cursor is
      // rewound to the first surviving argument.
      while (expr != null)
      {
        if (expr.index == NONE)
        {
          expr.warnErr0("Missing expression");
          this.expr.list.remove();
        }
        expr = (Expression) this.expr.list.getNext();
      }
      expr = (Expression) this.expr.list.getFirst();
    }
    // login accepts up to three string arguments, taken in order as service, password and user;
    // non-strings are removed and not counted, and once three strings are accepted every remaining
    // argument is reported once and removed.
    if (index == I_login)  // string arguments only
    {
      int number = 0;
      while (expr != null)
      {
        if (number > 2)
        {
          expr.warnErr0("Surplus expressions");
          while (expr != null)
          {
            this.expr.list.remove();
            expr = (Expression) this.expr.list.getNext();
          }
          break;
        }
        if (expr.list.hasOne() && expr.index == 6)
        { // remove the braces '(' and ')':
          expr.affect((Expression) expr.list.getFirst());
        }
        // login() later reads each accepted argument's cnc, in this order.
        if (expr.index == STRING)
        {
          number++;
          expr.construeString();
          attrList.add(expr);
        }
        else
        {
          expr.warnErr0("Non-string expression");
          this.expr.list.remove();
        }
        expr = (Expression) this.expr.list.getNext();
      }
      return;
    }
    int mode = 8;
    // A leading SPECIFICATION may name the data file or directory; print functions construe it in
    // DESCRIPTIVE mode as well. If it resolves to FILE, the paths are stored and the argument is
    // consumed; otherwise the cursor does not move and it is construed again below as an ordinary
    // argument.
    if (expr != null && expr.index == SPECIFICATION)
    {
      if (index < I_readTable)  // print functions: data file first
        expr.construeSpecific(null, mode | DESCRIPTIVE);
      else
        expr.construeSpecific(null, mode);
      if (expr.index == FILE)
      { // data-directory or data-file
        fData0 = expr.file;
        fData = fData0;
        if (fData != null)
        {
          // file0 keeps the corrected path made absolute by the session, and fData0 the path as
          // written, so execute() can restore both working copies after printTable changed them.
          file0 = Session.correctFile(fData);
          file0 = ss.absoluteFile(file0);
          file = file0;
        }
        expr = (Expression) this.expr.list.getNext();
      }
    }
    mode = 0;
    // Functions 1..5 take any number of objects; each is construed and kept unless it came out
    // NONE, which is dropped without a further warning.
    if (index < I_printTable)  // 1..5
    { // print..(<object>, ...):
      while (expr != null)
      {
        expr.construe(null, mode);
        if (expr.index == NONE)
        {
          this.expr.list.remove();
        }
        else
        {
          attrList.add(expr);
        }
        expr = (Expression) this.expr.list.getNext();
      }
      return;
    }
    // Example printTable(db, obj, a, b): expr0 is db, eAttr0 is obj, and attrList is [a, b]. A
    // NONE database marks the whole call NONE; after the key, the columns are construed in
    // CONJUNCTIVE mode.
    if (index == I_printTable || index == I_printTableRows)  // 6, 7
    { // printTable(<database>, <class-attr>, ...):
      if (expr != null)
      { // $database
        expr.construe(null, mode);
        if (expr.index == NONE)
        {
          this.expr.index = NONE;
          return;
        }
        expr0 = expr;
        expr = (Expression) this.expr.list.getNext();
      }
      boolean first = true;  // first column is object
      while (expr != null)
      {
        expr.construe(null, mode);
        if (expr.index == NONE)
        {
          this.expr.list.remove();
        }
        else
        {
          if (first)
          {
            first = false;
            eAttr0 = expr;
            mode = CONJUNCTIVE;  // for the subsequent fields!
          }
          else
            attrList.add(expr);
        }
        expr = (Expression) this.expr.list.getNext();
      }
      return;
    }
    // Optional objects go to expr0 and an optional root to attrList; anything after these, such as
    // x in printXmlKnowledge(objs, root, x), is reported as surplus and removed.
    if (index == I_printXmlDocument || index == I_printXmlKnowledge)  // 8, 9
    { // printXmlKnowledge(<objects>, <root>):
      if (expr != null)
      { // $database
        expr.construe(null, mode);
        if (expr.index == NONE)
        {
          this.expr.index = NONE;
          return;
        }
        expr0 = expr;
        expr = (Expression) this.expr.list.getNext();
      }
      if (expr != null)
      { // <root>
        expr.construe(null, mode);
        if (expr.index == NONE)
        {
          this.expr.list.remove();
        }
        else
        {
          attrList.add(expr);
        }
        expr = (Expression) this.expr.list.getNext();
      }
      while (expr != null)
      {
        expr.warnErr0("Surplus expressions");
        this.expr.list.remove();
        expr = (Expression) this.expr.list.getNext();
      }
      return;
    }
    // Every argument must be a NUMBER. One without a concept is named from a counter that rises
    // only for such arguments; the first accepted number becomes the key column eAttr0 and the
    // rest go to attrList.
    if (index == I_readTable)  // index = 10
    { // readTable(<attr-number>, ...):
      int number = 0;
      boolean first = true;  // first column is object
      while (expr != null)
      {
        expr.construe(null, mode);
        if (expr.index == NONE)
        {
          this.expr.list.remove();
        }
        else if (expr.index != NUMBER)
        {
          expr.warnErr0("Unrecognized attribute number");
          this.expr.list.remove();
        }
        else
        {
          if (expr.cnc == null)  // generate new attribute name
            expr.cnc = new Concept(++number);
          if (first)
          {
            first = false;
            eAttr0 = expr;
          }
          else
            attrList.add(expr);
        }
        expr = (Expression) this.expr.list.getNext();
      }
      // Without a data file the Table analyses at construe time; with a file nothing more happens
      // here, and execute1() later builds another Table and calls execute().
      Table table = new Table(this);
      if (file == null)
        table.analyse();
      return;
    }
    else if (index == I_readXmlDocument || index == I_readXmlKnowledge)  // 11, 12
    {  // readXmlKnowledge(<root>):
      // The root is construed in DESCRIPTIVE mode, and any argument after it is reported as
      // surplus and removed.
      if (expr != null)
      { // <root>
        expr.construe(null, mode | DESCRIPTIVE);
        if (expr.index == NONE)
        {
          this.expr.list.remove();
        }
        else
        {
          attrList.add(expr);
        }
        expr = (Expression) this.expr.list.getNext();
      }
      while (expr != null)
      {
        expr.warnErr0("Surplus expressions");
        this.expr.list.remove();
        expr = (Expression) this.expr.list.getNext();
      }
      // A data file is required for reading: the warning is attached to the first remaining
      // argument or, with none, to the position of "(" in the call, and the call is marked NONE.
      if (file == null)
      {
        Expression exp = (Expression) this.expr.list.getFirst();
        if (exp != null)
          exp.warnErr0("Missing $file argument");
        else
        {
          int pos = this.expr.position("(");
          this.expr.warnErr("Missing $file argument", pos);
        }

        this.expr.index = NONE;
        return;
      }
    }
  }
/*----------------------------------- execute ---------------------------------*/
  boolean execute()  throws ZException
  {
    // Runs execute1() and then cleans up on every path: the file fields are restored and pw is
    // closed before any exception is rethrown. A ZException passes through unchanged; any other
    // exception is printed, recorded as a Failure at the call's start and rethrown as a ZException
    // carrying its text. Returns false when it succeeds.
    db = ss.db;
    base = db.getBase();
    prt = expr.stm.ss.getReportPrinter();
    ZException thw = null;
    try
    {
      execute1();
    }
    catch (ZException z)
    {
      // Inner expressions are freed before the exception is passed on.
      expr.freeInnerExpression();  // local expressions (Dialog):
      thw = z;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ss.clearDataLine();

      expr.freeInnerExpression();  // local expressions (Dialog):

      new Failure(e, expr.stm, expr.begin);
      thw = new ZException(e.toString());
    }
    // Needed because printTable1 in directory mode points fData and file at per-table files.
    fData = fData0;
    file = file0;  // see printTable()
    // Closing flushes the 64 KiB buffer; without it the end of the last file could stay unwritten.
    if (pw != null)
      pw.close();
    if (thw != null)
      throw thw;
    ss.clearDataLine();
    return false;
  }
/*------------------------------- execute -------------------------------------
--------------------------------- direct execution --------------------------*/
  void execute1()   throws Exception
  {
    // The read functions are dispatched first and never open a writer, because for them file is
    // the input.
    switch (index)
    {
      case I_readTable:
        Table table = new Table(this);
        table.execute();
        return;
      case I_readXmlDocument:
        readXmlDocument();
        return;
      case I_readXmlKnowledge:
        readXmlKnowledge();
        return;
    }
    // Example: "out/tables" with printTable is a directory that receives one .tab file per table,
    // while "out/list.txt" is truncated and written after its parent directories are created.
    // Print functions 1..5 always treat the path as a file.
    if (file != null)
    {
      if (file.getName().indexOf('.') < 0 && index >= I_printTable)
      { // without suffix: a directory
        isDir = true;
        if (index == I_printTable || index == I_printTableRows)
          file.mkdirs();
        // With prt null, output must go elsewhere: printTable1 opens a writer per table, and the
        // XML writers are handed the directory itself.
        pw = null;
        prt = null;
      }
      else
      {
        isDir = false;
        String root = file.getParent();
        if (root != null)
          (new File(root)).mkdirs();
        FileWriter fw = new FileWriter(file);
        pw = new PrintWriter(new BufferedWriter(fw, 65536));
        prt = new WPrinter(pw);
      }
    }
    // Each execution starts with an empty buffer and line number 1.
    sb = new StringBuffer();
    iLine = 1;
    switch (index)
    {
      case I_print:
        print(false);
        break;
      case I_printObject:
        print(true);
        break;
      case I_printClass:
        printClass();
        break;
      case I_printRelation:
        printRelation();
        break;
      case I_printEquality:
        printEquality();
        break;
      case I_printTable:
        printTable(true);
        break;
      case I_printTableRows:
        printTable(false);
        break;
      case I_printXmlDocument:
        printXmlDocument();
        break;
      case I_printXmlKnowledge:
        printXmlKnowledge();
        break;
      case I_login:
        login();
    }
  }
 /*----------------------------- print, printObject: ----------------------------
   print(<attr-or-object-expression>)
 */  void print(boolean toLine)   throws IOException
  {
    // Prints base when there are no arguments; otherwise it takes each argument in order. A string
    // literal is copied without its quotes; any other argument is executed, and its value
    // association is printed. With toLine each value starts a new line; without it, values of one
    // argument are joined by ", " and consecutive arguments run together on one line.
    Long1 save = Memory.init();
    boolean first = true;
    if (attrList.isEmpty())
      print(base, toLine);
    else
    {
      Expression expr = (Expression) attrList.getFirst();
      while (expr != null)
      {
        if (first)
          first = false;
        else if (toLine)
          printLine();
        if (expr.index == STRING)
        { // print text of expression without separator:
          // Drops the first and last characters of the literal's source span, i.e. its quote
          // marks: a span covering "abc" with quotes yields abc.
          sb.append(expr.text.substring(expr.begin + 1, expr.end - 1));
        }
        else if (expr.execute(null) && expr.deriveCValue(true))
        {
          print(expr.ass, toLine);

          // The value is released and Memory.control is applied relative to the state saved at
          // entry, after each evaluated argument.
          expr.ass = null;
          Memory.control(save, base);
        }
        expr = (Expression) attrList.getNext();
      }
    }
    // Flushes the final partial line.
    if (!first || toLine || attrList.isEmpty())
      printLine();
  }
  void print(Association association, boolean toLine)   throws IOException
  {
    Concept concept;
    boolean first = true;
    Long1 save = Memory.init();  // saves Memory.control[Level]
    // Example: values a and b print as "a, b", or as "{a, b}" when equality is set; a single value
    // never gets braces.
    boolean multi = (equality && association.power() > 1);
    if (multi)
      sb.append("{");  // set of attributes
    concept = association.getFirst(PN.VALUE);
    // Printing stops early once the session's comm reports off.
    while (concept != null && !ss.comm.isOff())
    {
      if (first)
        first = false;
      else if (toLine)
        printLine();
      else
        sb.append(", ");
      String name = concept.toString();
      sb.append(name);
      Memory.control(save, association);
      concept = association.getNext(PN.VALUE);
    }
    if (multi)
      sb.append("}");
  }
  void printLine()   throws IOException
  {
    // The line number is reported before it is incremented, so the session sees the number of the
    // line being printed; prt must be non-null here.
    ss.setDataLine(iLine++);
    prt.println(sb.toString());
    sb = new StringBuffer();
  }
/*------------------------------ printClass -----------------------------------
   printClass(<class-attr>..)
 */  void printClass()   throws IOException
  {
    // Prints the class tree of base, or of each argument, with arguments separated by "," and a
    // line break and the whole ending with ";". With more than one argument, each argument's set
    // is braced when it has several members.
    boolean first = true;
    Long1 save = Memory.init();
    if (attrList.isEmpty())  // => base
      first = !printClass1(base, 0, false);  // returns false for empty base
    else
    {
      boolean eq;
      if (attrList.hasOne())
        eq = false;
      else
        eq = true;
      Expression expr = (Expression) attrList.getFirst();
      while (expr != null)
      {
        if (expr.execute(null) && expr.deriveCName())
        {
          if (first)
            first = false;
          else
          {
            sb.append(",");
            printLine();
          }
          specific = true;
          printClass1(expr.ass, 0, eq);
          specific = false;

          expr.ass = null;
          Memory.control(save, base);
        }
        expr = (Expression) attrList.getNext();
      }
    }
    if (!first)
    {
      sb.append(";");
      printLine();
    }
  }
/*------------------------------- printClass1 ---------------------------------
   Returns false if nothing is printed.
   Braces are printed only for a set of several concepts.
 */  boolean printClass1(Association ass, int position,
              boolean braces)   throws IOException
  {
    // Recursively prints each member of ass and, after ":", its subclasses, indenting continuation
    // lines to position. For each member base is moved onto it; members without LOWER_CONNECTION
    // in base, or specific ones while specific is false, are skipped. Every con is undone before
    // the next member, so base and ass end where they started.
    Concept concept;
    String name;
    boolean first = true;
    long size = 0;
    // Example at position 4 with members a and b: "{", then a new line of 6 spaces and "a,", then
    // a new line of 6 spaces and "b", then a new line of 4 spaces and "}".
    if (braces)
    { // association of concepts:
      size = ass.power(PN.SVALUE);
      if (size > 1)
      {
        sb.append("{");
        position += 2;
        printLineSpace(position);
      }
    }
    concept = ass.getFirst(PN.SVALUE);
    // Only the first member is checked for an empty name.
    if (concept != null && concept.toString().length() == 0)
      concept = ass.getNext(PN.SVALUE);  // skip the concept without name
    Long1 save = Memory.init();
    while (concept != null && !ss.comm.isOff())
    {
      base.con(concept);
      // The skip path undoes base.con before advancing, keeping the cursor balanced.
      if (!base.hasConcept(PN.LOWER_CONNECTION) || !specific && concept.isSpecific())
      {
        base.uncon();
        concept = ass.getNext(PN.SVALUE);
        continue;
      }
      // When ass is base, the con above already moved it; otherwise ass is moved onto the current
      // member too, and undone after the member is printed.
      if (ass != base)
        ass.con();
      if (first)
        first = false;
      else
      {
        sb.append(",");
        printLineSpace(position);
      }
      name = concept.toString();
      sb.append(name);
      // pos is the column just past the name, so nested lists line up after "name:"; recursive
      // calls add 1 for the colon.
      int pos = position + name.length();
      // "()" marks a member when ass has a criterion, base has a VALUE connection, and either ass
      // is base, ass has its own VALUE connection, or ass's sense1 is VALUE.
      if (ass.hasCriterion())
        if (base.hasConnect(PN.VALUE))
          if (ass == base || ass.hasConnect(PN.VALUE) ||
                      ass.getSense1() == PN.VALUE)
          {
            sb.append("()");
            pos += 2;
          }
      // For a separate ass its own VALUE members are preferred; if there are none but its sense1
      // is VALUE, base's subclasses are printed instead.
      if (base.hasConnect(PN.VALUE))
      {
        base.con(PN.VALUE);
        if (ass != base)
        {
          ass.con(PN.VALUE);
          if (ass.has())
          {
            sb.append(":");
            printClass1( ass, pos + 1, true);
          }
          else if (ass.getSense1() == PN.VALUE)
          {
            sb.append(":");
            printClass1( base, pos + 1, true);
          }
          ass.uncon();
        }
        else
        {
          sb.append(":");
          printClass1( ass, pos + 1, true);
        }
        base.uncon();
      }
      base.uncon();
      if (ass != base)
        ass.uncon();  // see ass.con()
      Memory.control(save, base);
      concept = ass.getNext(PN.SVALUE);
    }
    if (braces && size > 1)
    {
      printLineSpace(position - 2);
      sb.append("}");
    }
    return !first;  // true for nonempty
  }
/*------------------------------- printRelation -------------------------------
   printRelation(<relation>, ..)
 */  void printRelation()   throws IOException
  {
    // Same structure as printClass, but no argument is ever braced at the top level, and the
    // argument loop also stops when comm is off.
    boolean first = true;
    Long1 save = Memory.init();
    if (attrList.isEmpty())  // => base
      first = !printRelation1(base, 0, false);  // returns false for empty base
    else
    {
      Expression expr = (Expression) attrList.getFirst();
      while (expr != null && !ss.comm.isOff())
      {
        if (expr.execute(null) && expr.deriveCName())
        {
          if (first)
            first = false;
          else
          {
            sb.append(",");
            printLine();
          }
          specific = true;
          printRelation1(expr.ass, 0, false);
          specific = false;

          expr.ass = null;
          Memory.control(save, base);
        }
        expr = (Expression) attrList.getNext();
      }
    }
    if (!first)
    {
      sb.append(";");
      printLine();
    }
  }
/*------------------------------- printRelation1 ---------------------------------
   position = begin position of name segment.
   Returns false if nothing is printed.
 */  boolean printRelation1(Association ass, int position,
              boolean braces)   throws IOException
  {
    // Like printClass1, but a member of an ass with a criterion gets its relation in parentheses
    // through printRel, and Memory.control also takes ass.
    Concept concept;
    String name;
    boolean first = true;
    long size = 0;
    if (braces)
    { // association of concepts:
      size = ass.power(PN.SVALUE);
      if (size > 1)
      {
        sb.append("{");
        position += 2;
        printLineSpace(position);
      }
    }
    concept = ass.getFirst(PN.SVALUE);
    if (concept != null && concept.toString().length() == 0)
      concept = ass.getNext(PN.SVALUE);  // skip the concept without name
    Long1 save = Memory.init();
    while (concept != null && !ss.comm.isOff())
    {
      base.con(concept);
      if (!base.hasConcept(PN.LOWER_CONNECTION) || !specific && concept.isSpecific())
      {
        base.uncon();
        concept = ass.getNext(PN.SVALUE);
        continue;
      }
      if (ass != base)
        ass.con();
      if (first)
        first = false;
      else
      {
        sb.append(",");
        printLineSpace(position);
      }
      name = concept.toString();
      sb.append(name);
      int pos = position + name.length();
      // Example: member "car" at position 0 prints "car(" giving pos 4; printRel adds a blank and
      // prints the relation from column 5; then a new line indented 3 spaces carries ")".
      if (ass.hasCriterion())
      {
        sb.append("(");
        pos++;
        printRel(pos);
        printLineSpace(pos - 1);
        sb.append(")");
      }
      if (base.hasConnect(PN.VALUE))
      {
        base.con(PN.VALUE);
        if (ass != base)
        {
          ass.con(PN.VALUE);
          if (ass.has())
          {
            sb.append(":");
            printRelation1( ass, pos + 1, true);
          }
          else if (ass.getSense1() == PN.VALUE)
          {
            sb.append(":");
            printRelation1( base, pos + 1, true);
          }
          ass.uncon();
        }
        else
        {
          sb.append(":");
          printRelation1( base, pos + 1, true);
        }
        base.uncon();
      }
      base.uncon();
      if (ass != base)
        ass.uncon();
      Memory.control(save, base, ass);
      concept = ass.getNext(PN.SVALUE);
    }
    if (braces && size > 1)
    {
      printLineSpace(position - 2);
      sb.append("}");
    }
    return !first;  // true for nonempty
  }
/*--------------------------- printRel ---------------------------------------*/
  void printRel(int position)   throws IOException
  {
    // Moves base onto the RELATION branch of the current concept, prints it as classes with
    // specific set, then restores base.
    sb.append(" ");
    base.con(PN.RELATION); // relation
    specific = true;
    printClass1(base, position + 1, false);
    specific = false;
    base.uncon();
  }
/*--------------------------- printEquality -----------------------------------
   printEquality(<equality>)
 */  void printEquality()   throws IOException
  {
    // Only the first argument is used; with none, a missing-expression warning is given and
    // nothing is printed.
    Memory.init();
    Expression expr = (Expression) attrList.getFirst();
    if (expr == null)
      this.expr.warnErr0("Missing expression");
    else if (expr.execute(null) && expr.deriveCValue(true))
    {
      Association value = expr.ass;
      printEquality1(value, 0, true);
      sb.append(";");
      printLine();
      expr.ass = null;
    }
  }
/*------------------------------- printEquality1 ---------------------------------
   position = begin position of name segment.
 */  void printEquality1(Association ass, int position,
              boolean braces)   throws IOException
  {
    // Walks ass alone: base is not consulted, nothing is skipped, and an empty name is printed
    // like any other; "()" is added only for members that also have a VALUE connection and a
    // criterion.
    Concept concept = null;
    String name;
    boolean first = true;
    long size = 0;
    if (braces)
    { // association of concepts:
      size = ass.power(PN.SVALUE);
      if (size > 1)
      {
        sb.append("{");
        position += 2;
        printLineSpace(position);
      }
    }
    Long1 save = Memory.init();
    concept = ass.getFirst(PN.SVALUE);
    while (concept != null && !ss.comm.isOff())
    {
      ass.con();
      if (first)
        first = false;
      else
      {
        sb.append(",");
        printLineSpace(position);
      }
      name = concept.toString();
      sb.append(name);
      int pos = position + name.length();
      if (ass.hasConnect(PN.VALUE))
      {
        if (ass.hasCriterion())
        {
          sb.append("()");
          pos += 2;
        }
        ass.con(PN.VALUE);
        sb.append(":");
        printEquality1(ass, pos + 1, true);
        ass.uncon();
      }
      ass.uncon();
      Memory.control(save, base);
      concept = ass.getNext(PN.SVALUE);
    }
    if (braces && size > 1)
    {
      printLineSpace(position - 2);
      sb.append("}");
    }
  }
/*------------------------------- printTable ---------------------------------
   printTable(<database>, <class-attr>, ...)
   printTableRows(<database>, <class-attr>, ...)
 */  void printTable(boolean header)   throws IOException
  {
    // The session's process text is saved because printTable1 replaces it per table; it is
    // restored only if there was one.
    String init = ss.getProcess();
    printTable1(header);
    if (init != null)
      ss.setProcess(init);
  }
  void printTable1(boolean header)   throws IOException
  {
    // Finds the set obs of table objects and prints each through printTable2. The local attrList
    // shadows the field: here it holds the database association, while printTable2 reads column
    // expressions from this.attrList.
    Concept obj;
    Association attrList = null, obs;
    if (expr0 != null)
    {
      if (!expr0.execute(null))
        return;
      attrList = expr0.ass;
      expr0.ass = null;  // shouldn't be deleted on the next iteration!
      if (eAttr0 == null)
      { // (database)
        // With only a database, the tables are its values that match the $Content list of base.
        simpleTables = true;
        base.con("$Content").con(PN.VALUE);
        Association attr = base.get();
        base.regain();
        obs = attrList.get(attr, PN.VALUE, attrList.getSense(), attr.getSense(), -1);
        if (!obs.has())
          expr0.warnFail("Missing key attribute name");
      }
      else
      { // (database, object, name, ..)
        // With a key argument, the tables are the database values matching the key list; none
        // found gives a warning and nothing printed.
        if (!eAttr0.execute(null))
          return;
        Association keyList = eAttr0.ass;
        eAttr0.ass = null;  // shouldn't be deleted on the next iteration!
        obs = attrList.get(keyList, PN.VALUE, attrList.getSense(), keyList.getSense(), -1);
        if (!obs.has())
        {
          eAttr0.warnFail("Inconsistent key attribute name");
          return;
        }
      }
    }
    else
    {
      // Without a database, every value under $Content in base is a table.
      simpleTables = true;
      base.con("$Content").con(PN.VALUE);
      attrList = base.get();
      base.regain();
      obs = attrList.get();
      attrList.setSense(PN.VALUE);
    }

    boolean first = true;  // not for directories
    obj = obs.getFirst(PN.VALUE);
    while (obj != null)
    {
      // One file per table named after the object with ".tab", ':' replaced by Table.FNC; the
      // previous table's writer is closed first.
      if (isDir)
      { // one file per table
        if (pw != null)
          pw.close();
        String separ = ".tab";
        String fileName = obj.toString() + separ;
        fileName = fileName.replace(':', Table.FNC);
        fData = new File(fData0, fileName);
        file = new File(file0, fileName);
        FileWriter fw = new FileWriter(file);
        pw = new PrintWriter(new BufferedWriter(fw, 65536));
        prt = new WPrinter(pw);
      }
      else if (first)
        first = false;
      else
        printLine();
      if (fData != null)
        ss.setProcess("Printing table " + fData + "...");
      else
        ss.setProcess("Printing table...");
      // Without a database each table is wrapped in a new association with sense1 VALUE, so
      // printTable2 falls back to base for its rows.
      if (expr0 != null)
        printTable2(header, attrList, obj);
      else
      {
        Association dat = new Association();
        dat.set(obj);
        dat.setSense1(PN.VALUE);
        printTable2(header, dat, obj);
      }
      // Line numbers restart for each table file.
      if (isDir)
      {
        ss.clearDataLine();
        iLine = 1;
      }
      obj = obs.getNext(PN.VALUE);
    }
  }
  /*---------------------------- printTable2 ----------------------------------
   Determines the columns, prints the header (if required) and the rows.
   */  void printTable2(boolean header, Association attrList, Concept obj)   throws IOException
  {
    Association objAss = new Association();
    objAss.set(obj);
    cAttr0 = obj;
    cAttr1 = null;
    colNum1 = 0;
    // Simple tables take their columns from the $Attribute values under the table's RELATION in
    // $Content.
    if (simpleTables)
    { // columns: attributes of the table in $Content
      base.con("$Content").con(PN.VALUE);
      base.con(cAttr0);
      base.con(PN.RELATION).con("$Attribute").con(PN.VALUE);
      Association attrs = base.get();
      base.regain();
      colNum1 = (int) attrs.power();
      if (colNum1 > 0)
      {
        cAttr1 = new Concept[colNum1];
        int i = 0;
        for (Concept attr = attrs.getFirst(PN.VALUE); attr != null; attr = attrs.getNext(PN.VALUE))
          cAttr1[i++] = attr;
      }
    }
    else
    { // columns: property schema of the given attributes
      // Otherwise each column argument is executed: a one-valued result is kept as it is, and a
      // many-valued one is split into single associations. Example: arguments a and {b, c} give
      // the names [a], [b], [c] passed to selectPropertySchema.
      PList names = new PList();
      if (!this.attrList.has())
        names = new PList();
      else
      {
        Expression expr = (Expression) this.attrList.getFirst();
        while (expr != null)
        {
          if (expr.execute(null) && expr.deriveCName())
          {
            if (expr.ass.power() == 1)
              names.add(PN.RELATION, expr.ass);
            else
            {
              for (Concept attr = expr.ass.getFirst(PN.VALUE); attr != null; attr = expr.ass.getNext(PN.VALUE))
              {
                Association single = new Association();
                single.set(attr);
                names.add(PN.RELATION, single);
              }
            }
            expr.ass = null;
          }
          expr = (Expression) this.attrList.getNext();
        }
      }
      PList schema = db.selectPropertySchema(objAss, names, (PList) names.clone());
      // A null schema is treated as empty, giving zero columns and cAttr1 left null.
      if (schema == null)
        schema = new PList();
      colNum1 = 0;
      Association group = (Association) schema.getFirst();
      // Two passes over the schema: the first sums the group sizes to size cAttr1, and the second
      // fills it in order.
      while (schema.hasCurrent())
      {
        if (group != null)
          colNum1 += (int) group.power();
        group = (Association) schema.getNext();
      }
      if (colNum1 > 0)
        cAttr1 = new Concept[colNum1];
      int i = 0;
      group = (Association) schema.getFirst();
      while (schema.hasCurrent())
      {
        if (group != null)
        {
          for (Concept attr = group.getFirst(PN.VALUE); attr != null; attr = group.getNext(PN.VALUE))
            cAttr1[i++] = attr;
        }
        group = (Association) schema.getNext();
      }
    }
    if (header)
    {
      // count starts at 1, so every column is preceded by "; ": table T with columns x and y gives
      // the header "T; x; y".
      sb.append(cAttr0.toString());
      int count = 1;
      for (int i = 0; i < colNum1; i++)
      {
        if (count++ > 0)
        {
          sb.append(delimiter);
          sb.append(" ");
        }
        sb.append("");
        sb.append(cAttr1[i].toString());
      }
      printLine();
    }
    // Rows come from the table's values in the given association; if there are none and its sense1
    // is VALUE, they come from base. Both cursors are unwound two levels afterwards.
    attrList.con(cAttr0).con(PN.VALUE);
    base.con(cAttr0).con(PN.VALUE);
    String margin = "";
    if (attrList.has())
    {
      printTableRows(margin, attrList);
    }
    else if (attrList.getSense1() == PN.VALUE && base.has())
    {
      printTableRows(margin, base);
    }
    attrList.uncon().uncon();
    base.uncon().uncon();
  }
/*------------------------------- printTableRows ----------------------------
   margin = prefix of the nested row names.
 */  void printTableRows(String margin, Association attrList)   throws IOException
  {
    // Prints one row per member with LOWER_CONNECTION that has no VALUE connection or has a
    // RELATION: margin plus name, then the fields. For complex tables a member with VALUE recurses
    // with margin extended by "name:", so member y under x prints as the row "x:y".
    Concept attr;
    Long1 save = Memory.init();
    attr = attrList.getFirst(PN.SVALUE);
    while(attr != null)
    {
      if (ss.comm.isOff())
        return;
      base.con(attr);
      if(!base.hasConcept(PN.LOWER_CONNECTION))
      {
        base.uncon();
        attr = attrList.getNext(PN.SVALUE);
        continue;
      }
      if (!base.hasConnect(PN.VALUE) || base.hasConnect(PN.RELATION))
      {
        sb.append(margin);
        sb.append(attr.toString());  // as table row value
        colNum = 1;
        if (colNum1 > 0)
        {
          base.con(PN.RELATION);
          printTableFields(cAttr1, 1);
          base.uncon();
        }
        // A member that also has sub-values but no printed field (colNum still 1) has its line
        // discarded without advancing iLine.
        if (base.hasConnect(PN.VALUE) && colNum <= 1)
          sb = new StringBuffer();  // no field printed
        else
          printLine();
      }
      if (!simpleTables && base.hasConnect(PN.VALUE))
      { // complex field
        String margin1;
        if (margin.length() == 0)
          margin1 = attr + ":";
        else
          margin1 = margin + attr + ":";
        base.con(PN.VALUE);
        if (attrList != base)
        {
          attrList.con().con(PN.VALUE);
          if (attrList.has())
            printTableRows(margin1, attrList);
          else if (attrList.getSense1() == PN.VALUE)
            printTableRows(margin1, base);
          attrList.uncon().uncon();
        }
        else
        {
          printTableRows(margin1, base);
        }
        base.uncon();
      }
      base.uncon();
      Memory.control(save, base, attrList);
      attr = attrList.getNext(PN.SVALUE);
    }
  }
/*------------------------------- printTableFields -------------------------------
   Prints the values of the given columns; colNum counts the printed fields.
 */  void printTableFields(Concept[] fields, int number)   throws IOException
  {
    // A positive number puts a delimiter before the first field to separate it from the row name,
    // and each later field gets one too. Empty fields keep their place: row r with fields v,
    // empty, w prints "r; v; ; w".
    int length = fields.length;
    if (number > 0)
    {
      sb.append(delimiter);
      sb.append(" ");
    }
    Long1 save = Memory.init();
    for(int i = 0; i < length; i++)
    {
      if (i > 0)
      {
        sb.append(delimiter);
        sb.append(" ");
      }
      base.con(fields[i]).con(PN.VALUE);
      if (base.has())
      {
        // Only non-empty fields raise colNum, which printTableRows uses to decide whether the row
        // is kept.
        colNum++;
        printAss(base, PN.VALUE, 0, false, false);
      }
      base.uncon().uncon();
      if (ss.comm.isOff())
        break;
      Memory.control(save, base);
    }
  }
/*----------------------------------- printAss --------------------------------
   Prints a field value.
 */  void printAss(Association ass, int mode, int position,
              boolean toLine, boolean braces)   throws IOException
  {
    // Prints the members of ass separated by ","; in VALUE mode each member's sub-values follow
    // after ":". Without toLine the separators are single blanks, so a with sub-values b and c
    // prints "a:{ b, c }"; with toLine each goes on its own indented line, and the top-level call,
    // at position 0, ends with printLine.
    Concept concept = null;
    String name;
    boolean first = true;
    int pos0 = position;
    // Braces are written only when getIfOne yields null.
    Concept single = ass.getIfOne(PN.SVALUE);
    if (braces && single == null)
    { // association of concepts:
      sb.append("{");
      position += 2;
      printLineSpace(position);
    }
    Long1 save = Memory.init();
    concept = ass.getFirst(PN.SVALUE);
    while(concept != null)
    {
      ass.con();
      if (first)
        first = false;
      else
      {
        sb.append(",");
        printLineSpace(position, toLine);
      }
      name = concept.toString();
      sb.append(name);
      if (mode == PN.VALUE && ass.hasConnect(PN.VALUE))
      {
        ass.con(PN.VALUE);
        sb.append(":");
        printAss(ass, mode, position + name.length() + 2, toLine, true);
        ass.uncon();
      }
      ass.uncon();
      Memory.control(save, ass);
      concept = ass.getNext(PN.SVALUE);
    }
    if (braces && single == null)
    {
      printLineSpace(position - 2, toLine);
      sb.append("}");
    }
    if (toLine && pos0 == 0)
      printLine();
  }
  void printLineSpace(int pos, boolean toLine)   throws IOException
  {
    // In line mode this starts a new line indented pos spaces; otherwise it only adds one blank.
    if (toLine)
    {
      printLine();
      for (int i = 0; i < pos; i++)
        sb.append(" ");
    }
    else
      sb.append(" ");
  }
  void printLineSpace(int pos)   throws IOException
  {
    // Always ends the current line and indents the next one pos spaces.
    printLine();
    for (int i = 0; i < pos; i++)
      sb.append(" ");
  }
/*------------------------------------- login ----------------------------------
 */  void login()   throws IOException
  {
    // The arguments set the service, password and user in that order; a missing one leaves the
    // session's previous value. A negative access from db.login gives a warning and a ZException,
    // which execute() passes on.
    Expression arg;
    arg = (Expression) attrList.getFirst();
    if (arg != null)
      ss.cService = arg.cnc;
    arg = (Expression) attrList.getNext();
    if (arg != null)
      ss.cPassword = arg.cnc;
    arg = (Expression) attrList.getNext();
    if (arg != null)
      ss.cUser = arg.cnc;
    ss.access = db.login(ss.cService, ss.cPassword, ss.cUser);
    if (ss.access < 0)
    {
      expr.warnFail("Rejected login");
      throw new ZException();
    }
  }
/*-------------------------------- readXmlDocument ----------------------
   readXmlDocument(<data-file>, <root>)
 */  void readXmlDocument()   throws IOException
  {
    // The root comes from the first argument and the input from file; reader errors become a
    // warning with the exception's message and a ZException, with a stack trace only when X.debug
    // is set.
    Expression expr = (Expression) attrList.getFirst();
    String root = defRoot(expr);
    XReader xReader = new XReader(ss);
    xReader.setRoot(root);
    try
    {
      xReader.readDocum(file);
    }
    catch (Exception e)
    {
      if (X.debug)
        e.printStackTrace();
      String message = e.getMessage();
      this.expr.warnFail(message);
      throw new ZException(message);
    }
  }
/*------------------------------- defRoot -----------------------------
 */  String defRoot(Expression expr)   throws IOException
  {
    // No argument yields a null root. Otherwise the value must be exactly one concept, whose name
    // is returned: (a) gives "a", while {a, b} or an execution failure gives "Indefinitude root"
    // and a ZException.
    String root = null;
    if (expr == null)
      return root;
    if (expr.execute(null))
    {
      expr.deriveCValue();
      Concept dim = expr.ass.getIfOne(PN.VALUE);
      if (dim != null)
        root = dim.toString();
    }
    if (root == null)
    {
      expr.index = NONE;
      expr.ass = null;
      expr.warnFail("Indefinitude root");
      throw new ZException();
    }
    return root;
  }
/*-------------------------------- readXmlKnowledge ----------------------
   readXmlKnowledge(<data-file>, <root>)
 */  void readXmlKnowledge()   throws IOException
  {
    // Same as readXmlDocument, but hands the file to readKnowl.
    Expression expr = (Expression) attrList.getFirst();
    String root = defRoot(expr);
    XReader xReader = new XReader(ss);
    xReader.setRoot(root);
    try
    {
      xReader.readKnowl(file);
    }
    catch (Exception e)
    {
      if (X.debug)
        e.printStackTrace();
      String message = e.getMessage();
      this.expr.warnFail(message);
      throw new ZException(message);
    }
  }
/*------------------------------- printXmlDocument -----------------------------
   printXmlDocument(<data-file>, <object>, <root>)
 */  void printXmlDocument()   throws IOException
  {
    // Roots may be an empty association; objects come from expr0, or are null without it, and a
    // failing expr0 returns without output. In directory mode the writer is given file, otherwise
    // prt.
    Expression expr = (Expression) attrList.getFirst();
    Association root = defRoots(expr);
    XWriter xWriter = new XWriter(ss);
    xWriter.setRoots(root);
    Association obs = null;
    if (expr0 != null)
    {
      if (!expr0.execute(null))
        return;
      expr0.deriveCValue();
      obs = expr0.ass;
    }
    if (isDir)
      xWriter.writeDocum(file, obs);
    else
      xWriter.writeDocum(prt, obs);
  }
/*------------------------------- defRoots (xml) ----------------------------
   May return an empty association.
 */  Association defRoots(Expression expr)   throws IOException
  {
    // Unlike defRoot this accepts any number of root concepts, and no argument yields an empty
    // association.
    if (expr == null)
      return new Association();
    if (expr.execute(null))
    {
      expr.deriveCValue();
      return expr.ass;
    }
    expr.index = NONE;
    expr.ass = null;
    expr.warnFail("Indefinitude root");
    throw new ZException();
  }
/*------------------------------- printXmlKnowledge -----------------------------
   printXmlKnowledge(<data-file>, <object>, <root>)
 */  void printXmlKnowledge()   throws IOException
  {
    // Same as printXmlDocument, but writes through writeKnowl.
    Expression expr = (Expression) attrList.getFirst();
    Association root = defRoots(expr);
    XWriter xWriter = new XWriter(ss);
    xWriter.setRoots(root);
    Association obs = null;
    if (expr0 != null)
    {
      if (!expr0.execute(null))
        return;
      expr0.deriveCValue();
      obs = expr0.ass;
    }
    if (isDir)
      xWriter.writeKnowl(file, obs);
    else
      xWriter.writeKnowl(prt, obs);
  }
}
