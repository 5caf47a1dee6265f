/*
 * Printer that gathers lines in a buffer, dropping empty strings and lines past limit. take
 * returns the text and resets buffer and count, so the limit applies afresh.
 */
package Sav.Server.Outfit;

import Sav.Z.Printer;

public class ReportString implements Printer {
	StringBuffer sb=new StringBuffer();
	int limit;//at most limit lines, 0 - no limit
	int count;

	public ReportString(int limit) {
		this.limit=limit;
	}

	public void println(String s) {
		if (s.length()==0 || limit>0 && count>=limit)
			return;
		sb.append(s).append('\n');
		count++;
	}

	public void flush() {
	}

	public String take() {
		String s=sb.toString();
		sb.setLength(0);
		count=0;
		return s;
	}

}
