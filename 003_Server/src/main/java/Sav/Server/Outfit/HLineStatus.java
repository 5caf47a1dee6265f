/*
 * Sends each data line status message into an HTML page, one line followed by a break tag, with an
 * optional log interval handed to LineStatus.
 */
package Sav.Server.Outfit;

import Sav.Z.LineStatus;

import java.io.PrintWriter;

public class HLineStatus extends LineStatus {
	PrintWriter pw;

	public HLineStatus(PrintWriter pw) {
		this.pw=pw;
	}

	public HLineStatus(PrintWriter pw,int logInterval) {
		this.pw=pw;
		super.setLogInterval(logInterval);
	}

	public void println(String s) {
		pw.println(s);
		pw.println("<BR />");
	}
	
	public void flush() {
		pw.flush();
	}
}
