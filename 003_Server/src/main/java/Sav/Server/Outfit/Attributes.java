/*
 * Serves the attributes page for one content named by the request parameter "c". The constructor
 * screens that name with HI.nonTerm. Only if it passes, the constructor runs a Z statement whose
 * report text lists the attributes, keeps the session's warnings and closes the session. show then
 * prints either the error page for the rejected name or an HTML form. The form posts back to the
 * same servlet path into the 'Values' frame, with the content and its attributes as multi-select
 * lists.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Attributes {
	Session ss;
	HttpServletRequest req;
	HttpServletResponse res;
	
	String content;//Content
	String text;//attributes
	
	Warning warnings[];
	String bad;//a parameter that can't stand in the request
	
	public Attributes(Session ss,HttpServletRequest req,
		HttpServletResponse res)
	throws IOException 
	{
		this.ss=ss;
		this.req=req;
		this.res=res;
		content=req.getParameter("c");
		// Null means the name was accepted. The name is spliced verbatim into the statement built
		// in fill, so fill is skipped otherwise and text and warnings stay null.
		bad=HI.nonTerm(content);
		if (bad==null)
			fill();
	}
	
	public void show() throws IOException {
	
		String path=req.getServletPath();
	
		PrintWriter pw=res.getWriter();
		if (bad!=null) {
			HI.showErrors(pw,bad);
			return;
		}
		pw.println("<HTML>");
		pw.println("<HEAD>");
		pw.println(" <TITLE>Attributes</TITLE>");
		pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
		pw.println("</HEAD>");
		pw.println("<BODY>");
		pw.print("<FORM ACTION='");
		pw.print(path);
		pw.println("' METHOD='POST' TARGET='Values'>");
		
		pw.println("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Attributes'>");
		pw.print("<INPUT TYPE=HIDDEN NAME='$Content' VALUE='");
		pw.print(HPage.toHTML(content));
		pw.println("'>");
		pw.println("<TABLE>");
		pw.println("<TR>");
		pw.println("<TD>");		
		HPage page=new HPage(pw);
		// HI.vector splits on line breaks and drops specific concepts, and nonTerm already
		// rejected control characters, so this list holds at most one entry.
		page.writeList("$Attribute0",HI.vector(content),1,true);
		pw.println("</TD>");
		pw.println("</TR>");
		
		pw.println("<TR>");
		pw.println("<TD>");		
		Vector v=HI.vector(text);
		// SIZE equals the entry count, so every attribute is visible at once; with zero entries,
		// list omits SIZE.
		page.writeList("$Attribute",v,v.size(),true);
		pw.println("</TD>");
		pw.println("</TR>");
		
		pw.println("</TABLE>");				
		pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Values'>");
		pw.println("<INPUT TYPE=RESET VALUE='Reset'>");
		pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Help'>");
		pw.println("</FORM>");
		
		if (ss.getCommutator().isOff()) {
			pw.println("Process was interrupted and retrieval is"+
			" not complete possibly.");
		}
		
		HI.warn(pw,warnings);
		
		pw.println("</BODY>");
		pw.println("</HTML>");
		pw.close();
		
		
	}
	
	void fill() throws IOException {
		
		// The report printer must be installed before z and taken before clearing, so that the
		// statement's report output lands in rs.
		ReportString rs=new ReportString(Navigate.outLimit);
		ss.setReportPrinter(rs);
		
		ss.z("$po($Attribute/($Content:"+content+"():))");
		
		text=rs.take();
		ss.clearReportPrinter();
		warnings=ss.warnings();
		
		ss.close();
	}
	
	
}
