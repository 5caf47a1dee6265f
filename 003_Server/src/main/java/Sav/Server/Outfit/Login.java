/*
 * Renders the login page with the database and service names. It adds a message chosen by the
 * access right: -3 is unknown user, -2 is wrong password, -1 is a refused service, and any other
 * value shows nothing. A form posts to uri, with the user name prefilled through HPage.toHTML.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

public class Login implements Service {
	Session ss;
	String uri;//the form is posted to

	public Login(Session ss,String uri) {
		this.ss=ss;
		this.uri=uri;
	}

	public void call(HPage hpage) throws IOException {
	
		hpage.setTitle("Login");
		hpage.open();

		PrintWriter pw=hpage.writer();
	
		pw.println("DATABASE: "+ss.database());
		pw.println("<BR />");
		pw.println("SERVICE: "+ss.service());
		pw.println("<BR />");

		int access=ss.accessRight();
		if (access==-3) {
			pw.println("Unknown user");
		} else if (access==-2) {
			pw.println("Wrong password");
		} else if (access==-1) {
			pw.println("Service is not permitted");
		}
		pw.println("<BR />");

		pw.println("<FORM ACTION='"+uri+"' METHOD='POST'>");
		// The hidden $Source=Login field lets the receiving handler tell a login post apart from
		// other posted forms.
		pw.println("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Login'>");
		pw.println("User <INPUT TYPE=TEXT NAME='$User' VALUE='"+
		HPage.toHTML(ss.user())+"'>");
		pw.println("Password <INPUT TYPE=PASSWORD NAME='$Password'>");
		pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Login'>");
		pw.println("</FORM>");
	
		hpage.close();
	}
}
