/*
 * Builds the list of content names for a frame. The constructor runs a Z statement, captures its
 * report (one name per line) and closes the session. show turns each name into a link back to this
 * servlet with s=Contents and the name as c, opening in the 'Attributes' frame.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Contents {
	Session ss;
	HttpServletRequest req;
	HttpServletResponse res;
	
	String text;//content names, one per line
	
	public Contents(Session ss,HttpServletRequest req,
		HttpServletResponse res)
	throws IOException 
	{
		this.ss=ss;
		this.req=req;
		this.res=res;
		fill();
	}

	public void show() throws IOException {
	
		String path=req.getServletPath();
	
		PrintWriter pw=res.getWriter();
		pw.println("<HTML>");
		pw.println("<HEAD>");
		pw.println(" <TITLE>Contents</TITLE>");
		pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
		pw.println("</HEAD>");
		
		pw.println("<BODY NOWRAP>");
		
		try {
			if (text.length()!=0) {
				StringTokenizer st=new StringTokenizer(text,"\n\r");
				while (st.hasMoreTokens()) {
					// Stops early when the session's commutator is off; the finally block then
					// adds the interrupted notice.
					if (ss.getCommutator().isOff()) break;
					
					String contentName=st.nextToken();
					// Names made of '$' followed by an uppercase letter are skipped, e.g.
					// "$Content". "$abc", or a lone "$", is still listed.
					if (contentName.length()>=2 &&
					contentName.charAt(0)=='$' &&
					contentName.charAt(1)>='A' &&
					contentName.charAt(1)<='Z')
						continue;
					
					pw.print("<A HREF = '");
					pw.print(path);
					pw.print("?s=Contents&c=");
					pw.print(HPage.toRequest(contentName));
					pw.print("' TARGET='Attributes'>");
					pw.print(HPage.toHTML(contentName));
					pw.println("</A><BR>");
				}
			}
		
		} finally {
			// Runs even if writing a link throws, so the page is always finished and the writer
			// closed.
			if (text.length()==0) {
				pw.println("Contents of the "+ss.database()+
				" is not.");
			}
		
			if (ss.getCommutator().isOff()) {
				pw.println("Process was interrupted and retrieval is"+
				" not complete possibly.");
			}
			
			pw.println("</BODY>");
			pw.println("</HTML>");
			pw.close();
		}
		
	}
	
	void fill() throws IOException {
		
		ReportString rs=new ReportString(Navigate.outLimit);
		ss.setReportPrinter(rs);
		
		ss.z("$po($Content/)");
		
		text=rs.take();
		ss.clearReportPrinter();
		
		ss.close();
	}
	
	
}
