/*
 * Prints process status lines into an HTML page, each followed by a break tag.
 */
package Sav.Server.Outfit;

import Sav.Z.Status;

import java.io.PrintWriter;

public class HStatus extends Status {
	PrintWriter pw;

	public HStatus(PrintWriter pw) {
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
