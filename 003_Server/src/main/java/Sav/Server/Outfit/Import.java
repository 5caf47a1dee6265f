/*
 * Runs an import into the session's base and reports it as an HTML page. The statement is built
 * from the file name, so the default gives $rt($file "tab/Common");. Status, line-status and
 * message printers that write into the page are set on the session for the run and cleared after
 * it. The session is closed before the page, so the base is stored first.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

public class Import implements Service {
	Session ss;
	String file;

	public Import(Session ss) {
		this.ss=ss;
		file="tab/Common";
	}
	
	public void setFile(String s) {
		file=s;
	}

	public String getFile() {
		return file;
	}

	public void call(HPage hpage) throws IOException {
	
		hpage.setTitle("Import");
		hpage.open();

		PrintWriter pw=hpage.writer();
	
		pw.println("DATABASE: "+ss.database());
		pw.println("<BR />");
		pw.println("SERVICE: import");
		pw.println("<BR />");
	
		StringBuffer sb=new StringBuffer();
		sb.append("$file "+("\""+file+"\""));
		String code="$rt("+sb+");";
		
		HStatus stat=new HStatus(pw);
		HLineStatus lStat=new HLineStatus(pw,1000);
		HPrinter pr=new HPrinter(pw);

		ss.setProcessStatus(stat);
		ss.setDataLineStatus(lStat);
		ss.setMessagePrinter(pr);
		
		ss.z(code);
		
		ss.clearProcessStatus();
		ss.clearDataLineStatus();
		ss.clearMessagePrinter();

		// A run counts as failed when it left warnings or when a statement is still current after
		// z returns.
		if (ss.hasWarnings() || ss.curStatement()!=null) {
			pw.println("Execution unsuccessful!");
		} else {
			pw.println("Execution successful!");
		}
	
		ss.close();//stores the base before the page ends
		hpage.close();
	}
}
