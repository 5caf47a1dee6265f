/*
 * Holds the text of a script, splits it into Statement objects and runs them within a Session.
 * analyse walks the text, skipping the space between statements, creating and analysing each
 * statement and counting lines as it goes. execute reuses that analysis when isAnalyzed allows;
 * otherwise it analyses again. It runs the statements in order only if analysis found no errors.
 * Results are summed up in hasError and hasFailure. Unless hideScriptStatus is set, the session's
 * script line and process status are updated and then restored around both phases.
 */
package Sav.Z;

import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.PList;
import Sav.TParser.Fielder;

import java.io.IOException;

public class Script implements Lexis {
  /** Сеанс обработки сценария */
  Session session;
  /** Список выражений сценария */
  PList stmList;
  /** Содержимое сценария */
  String text;
  /** Индикатор ошибки в сценарии */
  boolean hasError;
  /** Индикатор неудачной попытки выполнения сценария */
  boolean hasFailure;
  /** Индикатор исполнения построчного разбора сценария */
  boolean isAnalyzed;
  /** Индикатор модифицируемости ОПП в последнем разборе */
  boolean dbModify;
  /** Индикатор модификации данных ОПП в текущем сценарии */
  boolean modify;
  /** Счётчик модификаций */
  int modifyCount;
  public Script(String str) {
    text = str;
    stmList = new PList();
  }
  synchronized void analyse(Session ses) {
    session = ses;
    ses.scr_modify = ses.db.isModifiable();
    dbModify = ses.scr_modify;
    if (!session.hideScriptStatus()) {
      StringBuffer str = new StringBuffer("SCRIPT: ");
      int ind = text.indexOf('\n');
      // The status shows the first line of the text, or at most 69 characters when the text has no
      // newline. A 100-character text with no newline shows its first 69 characters followed by
      // "...".
      if (ind < 0) {
        if (text.length() > 69) ind = 69;
        else ind = text.length();
      }
      str.append(text.substring(0, ind));
      if (ind < text.length()) str.append("...");
      session.setProcess(str.toString());
      session.setProcess("Analyzing script...");
    }
    stmList = new PList();
    hasError = false;
    int end = text.length();
    int beg = 0;
    int val;
    // val keeps the session's script line so it can be restored at the end. num counts from it and
    // starts one higher when status is shown.
    int num = val = session.getScriptLine();
    if (!session.hideScriptStatus()) {
      num++;
      session.setScriptLine(num);
    }
    Statement sta;
    modifyCount = 0;
    modify = false;
    int gap = 1;
    try {
      gap = Fielder.passSpace(text, beg, end);
      while (true) {
        // Подсчёт строк до начала следующего выражения, включая строки текущего
        while (beg < gap) {
          if (text.charAt(beg) == '\n') num = num + 1;
          beg++;
        }
        if (!session.hideScriptStatus()) session.setScriptLine(num);
        if (beg == end) break;
        // Each statement begins at beg, after the space and lines already counted, and the next
        // search starts from that statement's end.
        sta = new Statement(num, text, beg);
        sta.scr = this;
        stmList.add(sta);
        sta.analyse(session);
        hasError |= sta.hasErrors();
        // A modifying statement marks the script, so isAnalyzed must then also match the
        // database's modifiability.
        if (sta.modify) {
          if (modifyCount == 0) modify = true;
        }
        gap = Fielder.passSpace(text, sta.end(), end);
      }
    } catch (ZException err) {
      hasError = true;
    } catch (Exception err) {
      err.printStackTrace();
      hasError = true;
      new Error(session, err, num, beg);
    }
    if (!session.hideScriptStatus()) {
      session.clearScriptLine();
      session.setScriptLine(val);
      session.clearProcess();
    }
    isAnalyzed = true;
  }
  boolean isAnalyzed(Session ses) {
    // A cached analysis is valid only for the session that made it. If the script modifies data,
    // it also requires the database's modifiability to be unchanged.
    return isAnalyzed && session == ses && (!modify || dbModify == ses.db.isModifiable());
  }
  synchronized void execute(Session ses) {
    hasFailure = false;
    Statement sta = null;
    Statement staClo = null;
    if (!isAnalyzed(ses)) analyse(ses);
    // Nothing runs when analysis produced no statements or found an error.
    if (!hasStatements()) return;
    if (hasErrors()) return;
    int val;
    int num = val = session.getScriptLine();
    if (!session.hideScriptStatus()) {
      num++;
	  session.setScriptLine(num);
    }
    Long1 mem = null;
    try {
      if (!session.hideScriptStatus()) session.setProcess("Executing script...");
      mem = Memory.init();
      sta = staClo = (Statement)stmList.getFirst();
      // Statements run in list order until the list ends or the session's comm reports off.
      // Memory.control is called after each statement with the value from Memory.init.
      while (sta != null && !session.comm.isOff()) {
        num = sta.getLineNumber();
        if (!session.hideScriptStatus()) session.setScriptLine(num);
        sta.execute(session);
        hasFailure |= sta.hasFailures();
        Memory.control(mem, session.db.base);
        sta = (Statement)stmList.getNext();
      }
	} catch (ZException err) {
      hasFailure = true;
    } catch (Exception err) {
      err.printStackTrace();
      hasFailure = true;
      new Failure(session, err, num, sta.expressBegin());
    }
    try {
      // Executed handles are closed even after a failure, because this call sits outside the first
      // try. A failure here is reported at the first statement's position.
      session.dbh.closeExecuted();
	} catch (IOException err) {
      err.printStackTrace();
      hasFailure = true;
      new Failure(session, err, val, staClo.expressBegin());
    }
	if (!session.hideScriptStatus()) {
	  session.clearScriptLine();
	  session.setScriptLine(val);
      session.clearProcess();
    }
  }
  public String getText() {
    return text;
  }
  public Statement[] statements() {
    // Returns null before analysis; otherwise the list is copied into an array in list order.
    if (!isAnalyzed) return null;
    int count = stmList.size();
    Statement[] statements = new Statement[count];
    Statement sta = (Statement)stmList.getFirst();
    for (int i = 0; i < count; i++) {
      statements[i] = sta;
      sta = (Statement)stmList.getNext();
    }
    return statements;
  }
  public boolean hasStatements() {
    return !stmList.isEmpty();
  }
  public int countStatements() {
    return stmList.size();
  }
  public boolean hasWarnings() {
    return hasErrors() || hasFailures();
  }
  public boolean hasErrors() {
    return hasError;
  }
  public boolean hasFailures() {
    return hasFailure;
  }
  String correct() {
    if (!isAnalyzed) return null;
    StringBuffer sto = new StringBuffer();
    Statement[] statements = statements();
    String rex;
    for (Statement sta: statements) {
      rex = sta.rightExpression();
      sto.append(rex);
      // An empty right expression is marked "; <?>", and a statement with errors is marked ";
      // <!>". For example, "a = b" from a statement with errors becomes "a = b; <!>".
      if (rex.length() == 0) sto.append("; <?>");
      else {
        if (sta.hasErrors()) sto.append("; <!>");
        else sto.append(";");
      }
      sto.append(System.getProperty("line.separator"));
    }
    return sto.toString();
  }
}
