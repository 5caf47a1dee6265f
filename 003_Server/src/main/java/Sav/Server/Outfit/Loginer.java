/*
 * Handles a posted login for the Session kept in the HTTP session under "z.session". It opens the
 * base for writing when the service is import or record, and for reading otherwise, then logs in
 * and optionally writes a log line. A refusal raises a per-service attempt count and shows the
 * Login form again. Success resets the count to 0, then runs the Service stored as
 * "service."+service, or else redirects to the servlet path.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Loginer implements Service {
	ServletContext ec;//null - no logging
	HttpServletRequest req;

	public Loginer(ServletContext ec,HttpServletRequest req) {
		this.ec=ec;
		this.req=req;
	}

	public Loginer(HttpServletRequest req) {
		this(null,req);
	}

	public void call(HPage hpage) throws IOException {
	
		// getSession(false) creates no session, so an HTTP session must already exist and hold the
		// Session.
		HttpSession hs=req.getSession(false);
		Session ss=(Session)hs.getValue("z.session");
		
		String user=req.getParameter("$User");
		// A missing user or password is passed on as an empty string.
		if (user==null) user="";
		String password=req.getParameter("$Password");
		if (password==null) password="";
		String service=ss.service();
		String db=ss.database();
		
		//the base is closed by a refused login
		if (service.equals("import") || service.equals("record")) {
			ss.modifyBase(db);
		} else {
			ss.useBase(db);
		}
		ss.login(service,password,user);
		
		if (ec!=null) {
			ec.log("ZLOGINER:(agent="+req.getRemoteHost()+",user=\""+user+
			"\",service="+service+",database="+db+",access="+ss.accessRight()+")");
		}
		
		String attempt=service+".attempt";
		if (ss.accessRight()<0) {
			Integer att=(Integer)hs.getValue(attempt);
			// The first refusal stores 1, and a stored 2 becomes 3.
			int n=att==null ? 1 : att.intValue()+1;
			hs.putValue(attempt,Integer.valueOf(n));
			// The new form posts back to this same servlet path, so the next attempt arrives here
			// again.
			new Login(ss,req.getServletPath()).call(hpage);
			return;
		}
		hs.putValue(attempt,Integer.valueOf(0));
		
		//the job the user came for
		Service job=(Service)hs.getValue("service."+service);
		if (job!=null) {
			job.call(hpage);
			return;
		}
		
		String path=req.getServletPath();
		PrintWriter pw=hpage.writer();
		pw.println("<HTML>");
		pw.println("<HEAD>");
		pw.println(" <TITLE>Login</TITLE>");
		// A zero-second refresh sends the browser straight to the servlet path; the link below
		// serves browsers that ignore it.
		pw.println(" <META HTTP-EQUIV='Refresh' CONTENT='0; URL="+path+"'>");
		pw.println("</HEAD>");
		pw.println("<BODY>");
		pw.println("Login accepted: <A HREF='"+path+"'>"+path+"</A>");
		hpage.close();
	}
}
