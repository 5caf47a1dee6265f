/*
 * Printer that forwards lines and flushes to a PrintWriter, which it does not close, so the caller
 * closes it.
 */
package Sav.Z;

import java.io.PrintWriter;

public class WPrinter implements Printer {
	PrintWriter pw;

	public WPrinter(PrintWriter pw) {
		this.pw=pw;
	}

	public void println(String s) {
		pw.println(s);
	}

	public void flush() {
		pw.flush();
	}

}
