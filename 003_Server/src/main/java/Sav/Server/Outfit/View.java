/*
 * Runs a tabular $pt query built from the request parameters and renders its output as an HTML
 * table. The constructor packs the content's chosen values into request0 and every other non-$
 * parameter into request, checking each with HI.nonTerm. fill adds the content, the optional
 * $WebPage and $HRef columns and the $Attribute columns, stores the output in text and closes the
 * session. show parses text into rows.
 */
package Sav.Server.Outfit;

import Sav.Server.Navigator;
import Sav.TParser.Fielder;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class View {
	Session ss;
	HttpServletRequest req;
	HttpServletResponse res;

	String content;
	String[] attributes;
	
	StringBuffer request0;
	StringBuffer request;
	String text;
	Warning [] ws;
	ServletContext ec;	
	String bad;//a parameter that can't stand in the request
	
	public View(ServletContext ec, Session ss, HttpServletRequest req, HttpServletResponse res) throws IOException {
		this.ec = ec;
		this.ss = ss;
		this.req = req;
		this.res = res;
		
		content = req.getParameter("$Content");
		attributes = req.getParameterValues("$Attribute");
		
		request0 = new StringBuffer();
		request0.append(content).append(":");
		
		// These are the values of the parameter named after the content: for Car=A and Car=B
		// request0 becomes Car:{A,B}():, and for one value Car:A():, with braces only when there
		// are several.
		String[] ae = req.getParameterValues(content);
		bad = HI.nonTerm(content);
		if(bad == null)
			bad = HI.nonTerm(attributes);
		if(bad == null)
			bad = HI.nonTerm(ae);
		if(ae != null) {
			if(ae.length > 1)
				request0.append("{");
			request0.append(ae[0]);
			for(int i = 1; i < ae.length; i++)
				request0.append(",").append(ae[i]);
			if(ae.length > 1)
				request0.append("}");
			request0.append("():");
		}
		
		// Names starting with $ are form controls, and the content's own parameter is already in
		// request0, so both are skipped.
		boolean notfound = true;
		boolean first = true;
		Enumeration e = req.getParameterNames();
		while(e.hasMoreElements()) {
			String p = (String)e.nextElement();
			if(p.charAt(0) == '$')
				continue;
			if(notfound && p.equals(content)) {
				notfound = false;
				continue;
			}
			// request is made only for the first kept parameter, so it stays null when none exists
			// and fill then adds no filter.
			if(first) {
				first = false;
				request = new StringBuffer();
			} else
				request.append(",");
			ae = req.getParameterValues(p);
			if(bad == null)
				bad = HI.nonTerm(p);
			if(bad == null)
				bad = HI.nonTerm(ae);
			request.append(p).append(":");
			if(ae.length > 1)
				request.append("{");
			request.append(ae[0]);
			for(int i = 1; i < ae.length; i++)
				request.append(",").append(ae[i]);
			if(ae.length > 1)
				request.append("}");
		}
		
		if(bad == null)
			fill();
	}

	public void show() throws IOException {
		PrintWriter out = res.getWriter();
		if(bad != null) {
			HI.showErrors(out, bad);
			return;
		}
		out.println("<HTML>");
		out.println("<HEAD>");
		out.println(" <TITLE>View</TITLE>");
		out.println(" <META NAME='Author' CONTENT='Sav ZServer'>");
		out.println("</HEAD>");
		out.println("<BODY>");

		try {
			out.println("<TABLE RULES=ALL BORDER=1>");
			if (text.length() != 0) {
				// HEAD
				out.println("<TR ALIGN=LEFT VALIGN=BOTTOM>");
				out.print("<TD><B>");
				out.println(HPage.toHTML(content));
				out.println("</B></TD>");
				if (attributes != null)
					for (int i = 0; i < attributes.length; i++) {
						out.print("<TD>");
						out.println(HPage.toHTML(attributes[i]));
						out.println("</TD>");
					}
				out.println("</TR>");

				// HEAD done
				LineNumberReader lineread = new LineNumberReader(new StringReader(text));
				String t = lineread.readLine();
				String s;
				boolean isWebPage = false;
				boolean isHRef = false;
				Fielder lf = new Fielder(t);
				if (lf.hasNext()) {
					lf.nextField();
					if (lf.hasNext()) {
						s = lf.nextField();
						isWebPage = s.regionMatches(0, "$WebPage", 0, 8);
						if (isWebPage && lf.hasNext())
							s = lf.nextField();
						isHRef = s.regionMatches(0, "$HRef", 0, 5);
					}
				}
				t = lineread.readLine();
				int nt = 0;
				// Rows stop once the commutator is off; the finally block still closes the table
				// and notes the interruption.
				while (t != null) {
					if(ss.getCommutator().isOff())
						break;
					out.println("<TR ALIGN=LEFT VALIGN=TOP>");
					Fielder f = new Fielder(t);

					if (f.hasNext()) {
						int nc = 0;
						out.println("<TD>");
						s = f.nextField();
						if (!isWebPage && !isHRef)
							out.println(HPage.toHTML(s));
						else {
							// The field after the value is the first link column and, only when
							// both link columns exist, the next field is the second; the first
							// non-empty one becomes the anchor, otherwise the value is written as
							// plain text.
							String hRef0 = f.nextField();
							String hRef1;
							if (isWebPage && isHRef)
								hRef1 = f.nextField();
							else
								hRef1 = "";
							String hRef = null;
							if (hRef0.length() > 0)
								hRef = hRef0;
							else if (hRef1.length() > 0)
								hRef = hRef1;

							if (hRef != null) {
								out.print("<A HREF='" + HPage.toHTML(hRef) + "'");
								out.print(" TARGET='_blank'");
								out.print("> ");
								out.print(HPage.toHTML(s));
								out.println("</A>");
							} else {
								out.println(HPage.toHTML(s));
							}
						}
						out.println("</TD>");
						nc++;

						// The remaining fields are the attribute columns; each is split at commas
						// and every piece goes through HI.toHTMLLink.
						while (f.hasNext()) {
							s = f.nextField();
							out.print("<TD>");
							Fielder gf = new Fielder(s, ',');
							boolean isFirst = true;
							while (gf.hasNext()) {
								if (isFirst)
									isFirst = false;
								else
									out.print(",");
								out.print(HI.toHTMLLink(gf.nextField()));
							}
							out.println();
							out.println("</TD>");
							nc++;
						}
						out.println("</TR>");
						nt++;
					}
					t = lineread.readLine();
				}
			}			
		} finally {
			out.println("</TABLE>");

			if(ss.getCommutator().isOff())
				out.println("Process was interrupted and retrieval is not complete possibly.");
		
			HI.warn(out, ws);
			
			out.println("</BODY>");
			out.println("</HTML>");
			out.close();
		}

	}

	void fill() throws IOException {
		ReportString rep = new ReportString(Navigate.outLimit);
		ss.setReportPrinter(rep);
		StringBuffer sb = new StringBuffer();
		// For request0 Car:A():, request Color:red and attribute Year, q is
		// $pt(Car:A():(Color:red)():,Car,Year), with ,$WebPage and ,$HRef inserted before Year
		// when the base defines them.
		sb.append("$pt(").append(request0);
		if(request != null) {
			sb.append("(").append(request).append(")");
			sb.append("():");
		}
		sb.append(",").append(content);
		// The link columns go right after the content column in this order, which the header check
		// in show depends on.
		if(ss.base().get("$WebPage") != null)
			sb.append(",$WebPage");
		if(ss.base().get("$HRef") != null)
			sb.append(",$HRef");
		
		if(attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				sb.append(",");
				sb.append(attributes[i]);
			}
		}
		sb.append(")");
		String q = sb.toString();
		if(Navigator.debug) {
			ec.log(new StringBuffer().append("ZNAVIGATOR VIEW:")
				.append("(agent=").append(ss.getContext()).append(",")
				.append("request=").append(q).append(")")
			.toString());
		}
		ss.z(q);
		
		text = rep.take();
		ss.clearReportPrinter();
		ws = ss.warnings();
		ss.close();
	}
}
