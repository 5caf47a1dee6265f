/*
 * Writes a frameset page instead of a body. A left Contents frame loads servletPath?s=Navigation.
 * The right side splits into Attributes and Values frames above a View frame, and these three
 * start on help pages under serverBase/help/.
 */
package Sav.Server.Outfit;

import java.io.IOException;
import java.io.PrintWriter;

public class Navigate implements Service {
	public static int outLimit=1000;//limit of lines in a report
	String serverBase;
	String servletPath;

	public Navigate(String serverBase,String servletPath) {
		this.serverBase=serverBase;
		this.servletPath=servletPath;
	}

	public void call(HPage hpage) throws IOException {
	
		hpage.setTitle("Navigator");
		PrintWriter pw=hpage.writer();
		pw.println("<HTML>");
		// The head is written after <HTML> so that it falls inside the document element.
		hpage.writeHead();
		
		String help=serverBase+"/help/";
		pw.println("<FRAMESET COLS='25%,*'>");
		pw.println(" <FRAME NAME='Contents' SRC='"+servletPath+"?s=Navigation'>");
		pw.println(" <FRAMESET ROWS='40%,*'>");
		pw.println("  <FRAMESET COLS='50%,*'>");
		pw.println("   <FRAME NAME='Attributes' SRC='"+help+"attributes.html'>");
		pw.println("   <FRAME NAME='Values' SRC='"+help+"values.html'>");
		pw.println("  </FRAMESET>");
		pw.println("  <FRAME NAME='View' SRC='"+help+"view.html'>");
		pw.println(" </FRAMESET>");
		pw.println("</FRAMESET>");
		pw.println("</HTML>");
		pw.close();
	}
}
