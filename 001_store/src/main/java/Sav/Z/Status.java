/*
 * Keeps the latest session status message with its timestamp and passes each new message to the
 * subclass's println, prefixed with the date when useDate is on.
 */
package Sav.Z;

import java.util.Date;

/**
 * Содержит сообщения об изменении сосотояния сессии и выводит их куда-либо
 */
public abstract class Status implements Printer {
	boolean useDate;
	Date date;
	protected String content;
	abstract public void println (String s);
	abstract public void flush();
	public void useDate (boolean bd) {
		useDate = bd;
		}
	public Date date() {
		return date;
		}
	public void set (String s) {
		content = s;
		date = new Date();
		if (useDate) println (date+": "+content);
		else println (content);
		}
	public String get() {
		return content;
		}
	public void clear() {
		flush();
		content = null;
		}
}
