/*
 * Parses one statement of the input text into an Expression tree and keeps it for repeated
 * execution. A constructor fixes begin at the given position and end at the next field boundary
 * reported by Fielder, or at the text end. analyse builds the tree from alternating expressions
 * and copulas read from this statement, folds them through the recursive parse, then construes the
 * result. execute runs the stored tree and makes the session handlers regain on failure. Analysis
 * errors gather in errList and run-time failures in failList, and warnings merges both.
 */
package Sav.Z;

import Sav.Processor.PList;
import Sav.TParser.Fielder;

import java.io.File;

/**
 * Компилирует строку входного потока и хранит для быстрого выполнения
 */
public class Statement implements Lexis {
	Session ss;
	/**
	 * Set for sub-statements built for table cells; such statements leave session.curStm unchanged
	 * during analysis.
	 */
	Statement root;
	String text;
	/**
	 * begin and end bound this statement's own field in text, as found by the constructor.
	 */
	int begin, end, pos;
	/**
	 * Cached rendering of expression, built lazily by rightExpression and cleared by analyse.
	 */
	String rightExpress;
	Expression expression;
	Expression express;
	Copula copula;
	int iLine;
	String sNewBase;
	int pSource; //позиция и
	File fData; //входной файл и
	int pData; //основной строки
	PList errList = new PList();
	PList failList = new PList();
	Procedure proc;
	/**
	 * When set, analyse rejects the statement unless the session allows modification.
	 */
	boolean modify;
	Script scr;
	
	Statement (String text) {
		this(text, 0);
		}
	Statement (int iLine, String text, int pos) {
		this(text, pos); 
		setLineNumber(iLine);
		}
	/**
	 * The statement spans from pos to the start of the next field found by Fielder, or to the end
	 * of the text when there is none.
	 */
	Statement (String text, int pos) {
		this.text = text; this.pos = pos;
		begin = pos;
		Fielder fields = new Fielder(text, begin);
		if (fields.hasNext()) {
			end = fields.nextPos();
			}
		else end = text.length();
		}
	//для ошибок в input/Table
	Statement (Statement root, int pSource, File fData, int pData, int iLine, String text, int pos) {
		this(pSource, fData, pData, text, pos);
			this.root = root;
			setLineNumber(iLine);
			}
	/**
	 * Same bounds as the plain constructor, plus the source position, data file and data offset
	 * used to place errors found in table input.
	 */
	Statement (int pSource, File fData, int pData, String text, int pos) {
		this.text = text; this.pos = pos;
		this.fData = fData; this.pData = pData;
		this.pSource = pSource;
		begin = pos;
		Fielder fields = new Fielder(text, begin);
		if (fields.hasNext()) end = fields.nextPos();
		else end = text.length();
		}
	void analyse (Session session) {
		analyse(session, null, DESCRIPTIVE);
		}
	void analyse (Session session, Expression preExpr, int flags) {
		this.ss = session;
		// Only a top-level statement becomes the session's current statement; a sub-statement
		// keeps its parent current.
		if (root == null) session.curStm = this;
		expression = null; rightExpress = null; errList = new PList();
		express = new Expression (this);
		copula = new Copula (this);
		// A word-level leading expression not followed by a space copula is wrapped with an
		// implicit space copula placed at its end.
		if (express.index <= WORD && express.index >= ELLIPSIS && copula.index != SPACE) {
			express = new Expression (this, new Copula (text, express.end, SPACE, ' '), express);
			}
		// Reads operators until the ';' terminator; a closing separator at top level has no
		// opener, so it is reported and skipped.
		while (copula.look != ';') {
			if (copula.index == TERMINATION) {
				new Error (this, copula.position, "Unexpected '"+copula.look+"' right separator");
				copula = new Copula (this);
				}
			else parse (express, copula);
			}
		expression = express;
		expression.construe(preExpr, flags);
		// Marking the expression NONE makes isEmpty true, so execute skips it.
		if (modify && !session.scr_modify) {
			expression.warnErr0("Description for non-modifiable database");
			expression.index = NONE;
			}
		if (root == null) session.curStm = null;
		}
	/**
	 * Recursive precedence step: expr is the left operand already read and sign the copula after
	 * it. The next operand and copula go into the express and copula fields, and the combined
	 * result is left in express for the caller. Lower copula indices bind tighter, because
	 * recursion continues while the following copula's index does not exceed sign's.
	 */
	void parse (Expression expr, Copula sign) {
		express = new Expression (this);
		copula = new Copula (this);
		if (express.index <= WORD && express.index >= ELLIPSIS && copula.index != SPACE) {
			express = new Expression (this, new Copula (text, express.end, SPACE, ' '), express);
			}
		// Two '/' dividers in a row between real operands are reported, and the second is treated
		// as ':'.
		if (copula.index == DIVIDE && copula.index == sign.index && expr.index != NONE && express.index != NONE) {
			new Error (this, copula.position, "Unexpected '/' divider");
			copula.index = COLON; copula.look = ':';
			}
		switch (sign.index) {
			case BRACE: case BRACKET: case PARENTHESIS: {
				// Parses the bracket contents until a copula at TERMINATION level or above, which
				// is a closing separator or ';'.
				while (copula.index < TERMINATION) {
					parse (express, copula);
					}
				if (copula.look == ';') {
					new Error (this, sign.position, "Unclosed "+sign.look+" left separator");
					end = copula.position;
					}
				else if ((char)(sign.look+2) != copula.look && (char)(sign.look+1) != copula.look) {
					// Reported when the closer is neither one nor two codes above the opener; in
					// ASCII ')' is one after '(', while ']' and '}' are two after '[' and '{'.
					new Error (this, copula.position, "Inconsistent "+copula.look+" right separator");
					}
				// Contents below comma level get an implicit comma copula, so a bracket always
				// holds a list-level expression.
				if (express.index < COMMA) {
					express = new Expression (this, new Copula (text, express.end, COMMA, ','), express);
					}
				express = new Expression (this, expr, sign, express);
				express.end++; //для предварительной интерпретации
				copula = new Copula (this);
				return;
				}
			default: {
				// Following copulas of equal or lower index are folded into the right operand
				// first.
				while (copula.index <= sign.index) {
					parse (express, copula);
					}
				express = concat (expr, sign, express);
				}
			}
		}
	/**
	 * When the right operand is already a chain of the same copula, its current first element is
	 * tagged with the copula character and expr is inserted ahead of it, so a,b,c becomes one
	 * n-ary expression rather than nested pairs.
	 */
	Expression concat (Expression expr, Copula sign, Expression sumexp) {
		if (sign.index == sumexp.index) {
			sumexp.list.getFirst();
			sumexp.list.setType (sign.look);
			sumexp.insert (expr);
			return sumexp;
			}
		else return new Expression (this, expr, sign, sumexp);
		}
	/**
	 * An analysis belongs to the session it was made in; any other session must analyse again.
	 */
	boolean isAnalyzed (Session session) {
		if (expression != null && this.ss == session) return true;
		else return false;
		}
	/**
	 * On a ZException the session's dbh, mh and spec handlers regain before the exception is
	 * rethrown.
	 */
	void execute (Session session) throws ZException {
		if (isEmpty()) return;
		failList = new PList();
		session.curStm = this;
		Runtime.getRuntime().gc();
		ZException zexc = null;
		try {
			expression.executeStatement();
			}
		catch (ZException exc) {
			zexc = exc;
			session.dbh.regain();
			session.mh.regain();
			session.spec.regain();
			}
		if (zexc != null) throw zexc;
		session.curStm = null;
		}
	public boolean isEmpty() {
		if (expression == null || expression.index == NONE) return true;
		return false;
		}
	public int expressBegin() {
		// Before analysis both bounds fall back to begin, so express() yields an empty string.
		if (expression == null) return begin;
		return expression.begin;
		}
	public int expressEnd() {
		if (expression == null) return begin;
		return expression.end;
		}
	public String express() {
		return text.substring (expressBegin(), expressEnd());
		}
	public int begin() {
		return begin;
		}
	public int end() {
		return end;
		}
	public String toString() {
		return text.substring (begin(), end());
		}
	String getText() {
		return text;
		}
	int index() {
		return expression.index;
		}
	boolean hasCopula() {
		return expression.copula != null;
		}
	void setLineNumber (int iLine) {
		this.iLine = iLine;
		}
	public int getLineNumber() {
		return iLine;
		}
	File getFData() {
		return fData;
		}
	int getPData() {
		return pData;
		}
	public String rightExpression() {
		if (rightExpress != null) return rightExpress;
		// An unanalysed statement renders as an empty string, and nothing is cached.
		if (expression == null) return "";
		StringBuffer buf = new StringBuffer();
		expression.toStringBuffer (buf);
		rightExpress = buf.toString();
		return rightExpress;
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
	/**
	 * Errors come first, then failures, each in list order.
	 */
	public Warning[] warnings() {
		Warning[] warn = new Warning[countWarnings()];
		int i = 0;
		Error[] errs = errors();
		for (int j = 0; j < errs.length; j++) warn[i++] = errs[j];
		Failure[] fails = failures();
		for (int j = 0; j < fails.length; j++) warn[i++] = fails[j];
		return warn;
		}
	public Error[] errors() {
		int size = errList.size();
		Error[] ers = new Error[size];
		// Walks errList through its getFirst/getNext cursor, copying exactly size elements.
		Error er = (Error) errList.getFirst();
		for (int i = 0; i < size; i++) {
			ers[i] = er;
			er = (Error) errList.getNext();
			}
		return ers;
		}
	public Failure[] failures() {
		int size = failList.size();
		Failure[] fs = new Failure[size];
		Failure f = (Failure) failList.getFirst();
		for (int i = 0; i < size; i++) {
			fs[i] = f;
			f = (Failure) failList.getNext();
			}
		return fs;
		}
	int countWarnings() {
		return countErrors() + countFailures();
		}
	int countErrors() {
		return errList.size();
		}
	int countFailures() {
		return failList.size();
		}
}
