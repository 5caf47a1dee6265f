/*
 * Shows a form for picking attribute values of one content type. The constructor reads $Content,
 * $Attribute0 and the repeated $Attribute parameters and, unless HI.nonTerm flags one, calls fill.
 * fill runs $po queries through the session, keeps their printed output and closes the session.
 * show then renders that output as list boxes in a form that posts to the View frame.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Values {
	Session ss;
	HttpServletRequest req;
	HttpServletResponse res;
	
	String content;

	String attribute0;
	/**
	 * Repeated $Attribute values; value holds the query result for each one at the same index.
	 */
	String [] attribute;

	String sAttrList;
	String value0;
	String [] value;
	
	Warning[] ws;
	String bad;//a parameter that can't stand in the request

	public Values(Session ss, HttpServletRequest req, HttpServletResponse res)  throws IOException {
		this.ss = ss;
		this.req = req;
		this.res = res;
		
		content = req.getParameter("$Content");
		
		attribute0 = req.getParameter("$Attribute0");
		attribute = req.getParameterValues("$Attribute");

		// Each check runs only while bad is still null, so bad keeps the first parameter flagged
		// and fill is skipped once any is set.
		bad = HI.nonTerm(content, attribute0);
		if (bad == null)
			bad = HI.nonTerm(attribute);
		if (bad == null)
			fill();
	}

	/**
	 * Hops from one indexOf hit to the next; for "a,b,c" and ',' the hits are 1 and 3, then -1
	 * ends the loop, giving 2.
	 */
	int countChar(String x, char c) {
		int L = x.length();
		int i = 0;
		int count = 0;
		for(i = x.indexOf(c, i); i < L && i >= 0; i = x.indexOf(c, i + 1))
			count++;
		return count;
	}

	public void show() throws IOException {
		String path = req.getServletPath();
		PrintWriter out = res.getWriter();
		if (bad != null) {
			HI.showErrors(out, bad);
			return;
		}
		out.println("<HTML>");
		out.println("<HEAD>");
		out.println(" <TITLE>Values</TITLE>");
		out.println(" <META NAME='Author' CONTENT='Sav ZServer'>");
		out.println("</HEAD>");
		out.println("<BODY>");
		// Posting to the servlet's own path sends the selection to the View frame, with the hidden
		// $Source and $Content fields carried along.
		out.print("<FORM ACTION='"); out.print(path);out.println("' METHOD='POST' TARGET='View'>");
			out.println("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Values'>");
			out.print("<INPUT TYPE=HIDDEN NAME='$Content' VALUE='");out.print(HPage.toHTML(content));out.println("'>");
			out.println("<TABLE NOWRAP>");
				out.println("<TR VALIGN=BOTTOM ALIGN=LEFT>");
					out.print("<TD><B>"); out.print(HPage.toHTML(content)); out.println("</B></TD>");
					if (attribute0 != null) {
						out.print("<TD>"); out.print(HPage.toHTML(attribute0)); out.println(":"); out.println("</TD>");
					}
					if (attribute != null)
						for (int i=0; i < attribute.length; i++) {
							out.print("<TD>"); out.print(HPage.toHTML(attribute[i])); out.println(":"); out.println("</TD>");
						}
				out.println("</TR>");
				out.println("<TR VALIGN=TOP ALIGN=LEFT>");
					out.print("<TD>"); 
						HPage p = new HPage(out);
						p.writeList("$Attribute", HI.vector(sAttrList), 7, true);
					out.println("</TD>");
					if (attribute0 != null) {
						out.println("<TD>");
							p.writeList(attribute0, HI.vector(value0), 7, true);
						out.println("</TD>");
					}
					if (attribute != null)
						for (int i = 0; i < attribute.length; i++) {
							out.println("<TD>");
								p.writeList(attribute[i],HI.vector(value[i]),7,true);
							out.println("</TD>");
						}
				out.println("</TR>");
			out.println("</TABLE>");
			out.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='View'>");
			out.println("<INPUT TYPE=RESET VALUE='Reset'>");
			out.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Help'>");
		out.println("</FORM>");

		if(ss.getCommutator().isOff())
			out.println("Process was interrupted and retrieval is not complete possibly.");

		HI.warn(out, ws);
		
		out.println("</BODY>");
		out.println("</HTML>");
		out.close();
	}

	void fill() throws IOException {
		ReportString rep = new ReportString(Navigate.outLimit);
        ss.setReportPrinter(rep);
        
        sAttrList = null;
        if(!ss.getCommutator().isOff()) {
        	// An empty report leaves sAttrList null rather than an empty string.
        	ss.z("$po($Attribute/($Content:"+content+"():))");
        	String t = rep.take();
        	if(t.length() != 0)
        		sAttrList = t;
        }
        // This query and each per-attribute query stop once the commutator is off or the session
        // has warnings, leaving the later values null.
        if(attribute0 != null && !ss.getCommutator().isOff() && !ss.hasWarnings()){
        	ss.z("$po("+attribute0+"/)");
        	String t = rep.take();
        	if(t.length() != 0)
        		value0 = t;
        }
        if(attribute != null) {
        	value = new String[attribute.length];
        	for(int i = 0; i < attribute.length  && !ss.getCommutator().isOff() && !ss.hasWarnings(); i++) {
        		// For Color and content Car this is Color/(Car:), tying the values to the content,
        		// while $Attribute0 is asked without it.
        		String q = attribute[i]+"/("+content+":)";
        		ss.z("$po("+q+")");
        		String t = rep.take();
        		if(t.length() != 0)
        			value[i] = t;
        	}
        }
        // Warnings are copied before close because show reads ws after the session is closed.
        ss.clearReportPrinter();
        ws = ss.warnings();
        ss.close();
        return;
	}
}
