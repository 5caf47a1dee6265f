/*
 * Prints session messages into an HTML page, following each with a break tag.
 */
package Sav.Server.Outfit;

import Sav.Z.Printer;

import java.io.PrintWriter;

public class HPrinter implements Printer {
	PrintWriter pw;

	public HPrinter(PrintWriter pw) {
		this.pw=pw;
	}

	public void println(String s) {
		pw.println(s);
		pw.println("<BR />");
	}

	public void flush() {
		pw.flush();
	}

}
