/*
 * Static helpers shared by the page classes: splitting report text into list entries, screening
 * request parameters, printing warnings and an error page, and turning http addresses into links.
 */
package Sav.Server.Outfit;

import Sav.Processor.Concept;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class HI {
	/**
	 * Empty lines vanish because StringTokenizer skips adjacent delimiters; null gives an empty
	 * vector.
	 */
	static Vector vector(String text) {
		Vector v=new Vector();
		if (text==null)
			return v;
		StringTokenizer st=new StringTokenizer(text,"\n\r");
		while (st.hasMoreTokens()) {
			String curToken=st.nextToken();
			if (Concept.isSpecific(curToken))
				continue;
			v.addElement(curToken);		
		}
		return v;
	}
	
	/** The first of vs that can't stand in a request text as one term (names, numbers,
	 "…" and '…' joined by blanks or ':'), or null */
	public static String nonTerm(String... vs) {
		for (int j=0;vs!=null && j<vs.length;j++) {
			String s=vs[j];
			char q=0;
			for (int i=0;s!=null && i<s.length();i++) {
				char c=s.charAt(i);
				// Outside quotes any listed sign rejects the value; inside quotes only control
				// characters and angle brackets do. For example, "a:'b(c)'" passes but "a(b" is
				// returned.
				if (c<' ' || c=='<' || c=='>' || q==0 && "$*#{[(}])^/\\|~=,;".indexOf(c)>=0)
					return s;
				// A quote closes only on the same character, so a single quote inside double
				// quotes is plain text.
				if (c==q) q=0;
				else if (q==0 && (c=='"' || c=='\'')) q=c;
			}
			// An unclosed quote rejects the value.
			if (q!=0) return s;
		}
		return null;
	}
	
	static void warn(PrintWriter pw,Warning[] warnings) {
		for (int i=0;i<warnings.length;i++) {
			pw.println(warnings[i]);
			pw.println("<BR>");
		}
	}
	
	public static void showErrors(PrintWriter pw,String message)
	throws IOException {
		pw.println("<HTML>");
		pw.println(" <TITLE>Errors</TITLE>");
		pw.println(" <META NAME='Author' CONTENT='Sav ZServer' />");
		pw.println("<BODY>");
		pw.print("Error parameters: "+HPage.toHTML(message));
		pw.println("<BR>");
		pw.println("Possible causes:<BR>");
		pw.println("web browser < 4.0<BR>");
		pw.println("other ...<BR>");
		pw.println("</BODY>");
		pw.println("</HTML>");
		
		pw.close();
	}
	
	public static String toHTMLLink(String s) {
		String url=null;
		// A quoted address loses its first and last character, while the link text keeps the
		// quotes.
		if (s.startsWith("http://")) {
			url=s;
		} else if (s.startsWith("\"http://")) {
			url=s.substring(1,s.length()-1);
		} else if (s.startsWith("'http://")) {
			url=s.substring(1,s.length()-1);
		}
		
		if (url==null) {
			return HPage.toHTML(s);
		}
		
		StringBuffer sb=new StringBuffer();
		sb.append("<A HREF='"+HPage.toHTML(url)+"'");
		sb.append(" TARGET='_blank'");
		sb.append("> ");
		sb.append(HPage.toHTML(s));
		sb.append("</A>");
		
		return sb.toString();
	}

}
