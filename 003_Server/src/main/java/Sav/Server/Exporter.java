/*
 * Serves the export page for a database file. A GET finds or creates the per-browser Session and
 * Export service in the HTTP session, sets the database and file, logs in for "export" and renders
 * either a Login form or the export page through an HPage around the response writer. A POST only
 * handles the submitted login form, and only while the HTTP session still exists.
 */
package Sav.Server;

import Sav.Server.Outfit.Export;
import Sav.Server.Outfit.HI;
import Sav.Server.Outfit.HPage;
import Sav.Server.Outfit.Login;
import Sav.Server.Outfit.Loginer;
import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**  
Parameters:

<p>At  web server:</p>
<ul>
<li>param-name: serverBase and param-value[savzs]</li>
<li>param-name: debug: [true]</li>
</ul>
<p>As  parameter in  http request:</p>
<ul>
<li>db - database name</li>
<li>f -  file name</li>
</ul>

*/
public class Exporter extends HttpServlet {

/**
 * Static, so one init value applies to every Exporter instance; an init value other than exactly
 * "true" or "false" leaves the default true.
 */
public static boolean debug=true;
String serverBase="savzs";
ServletContext context;
String SERVICE;

// Servlet overriding

public void init(ServletConfig config) throws ServletException {
super.init(config);
context=config.getServletContext();
String par=getInitParameter("serverBase"); 
if(par!=null) serverBase=par;
par=getInitParameter("debug"); 
 if(par!=null) {
  if(par.equals("false")) debug=false;
  else if(par.equals("true")) debug=true;
 }
if(debug)context.log("ZEXPORTER CONFIG: serverBase="+serverBase);
}

public void doGet(HttpServletRequest envelop,HttpServletResponse re
) throws IOException, ServletException {


 // Without a client charset the page falls back to ISO-8859-1, and the same name goes into the
 // Content-Type header.
 String enc=envelop.getCharacterEncoding();  if(enc==null) enc="ISO-8859-1";
 re.setContentType("text/html; charset="+enc);
 PrintWriter out=re.getWriter(); 
 HPage page=new HPage(out);

HttpSession session=envelop.getSession(true);
Session ses=(Session)session.getValue("z.session");
if(ses==null){
 // The Session is rooted at the real path of the serverBase folder, for example "/savzs" with the
 // default.
 String base=envelop.getRealPath("/"+serverBase); 
 ses=new Session(base); 
 session.putValue("z.session",ses);
 }

Export service=(Export)session.getValue("service.export");
if(service==null){
 service=new Export(ses);
 session.putValue("service.export",service);
}

String user=ses.user();
String db=envelop.getParameter("db");
if(db==null)db=ses.database();
String file=envelop.getParameter("f");
// A file name holding a double quote is rejected before it is stored, and the error page shows the
// name as given.
if(file!=null && file.indexOf('"')>=0) { HI.showErrors(out,file); return; }//no '"' in a $file name
// With no f parameter the file remembered by the Export service is reused; a given f becomes the
// remembered one.
if(file==null)file=service.getFile();
else service.setFile(file);

String agent=envelop.getRemoteHost();
if(debug)context.log("ZEXPORTER:(agent="+agent+",user=\""+user+"\",database="+db+",file="+file+")");

// The counter is only created at zero here; once a stored value exceeds 12 the request returns
// without writing anything.
Integer att=(Integer)session.getValue("export.attempt");
if(att==null) session.putValue("export.attempt",new Integer(0)); 
 else if(att.intValue()>12) return;

ses.useBase(db); 
ses.login("export");
// A negative access right after the export login sends the user to a Login form built with this
// servlet's path instead of the export page.
if(ses.accessRight()<0) {
 String uri=envelop.getServletPath();
 Login log=new Login(ses,uri);
 log.call(page); return;
 }
service.call(page);

}

public void doPost(HttpServletRequest envelop,HttpServletResponse re
) throws IOException, ServletException {


String enc=envelop.getCharacterEncoding();
  if(enc==null) enc="ISO-8859-1";
   re.setContentType("text/html; charset="+enc);
   PrintWriter out=re.getWriter(); 
   HPage page=new HPage(out);

   // getSession(false) creates no session, so a POST after expiry only gets the two-line message.
   HttpSession session=envelop.getSession(false);
   if(session==null) {
	 page.writeMessage("Failure: Session is expired."); 
	 page.writeMessage("Press refresh (F5 for IE)");  return;
 } 
   String source=envelop.getParameter("$Source"); 
 // POSTs whose $Source is not "Login" end with no output; in debug mode the Loginer also receives
 // the servlet context.
 if("Login".equals(source)){
  if(debug) {
   Loginer lg=new Loginer(context,envelop); 
   lg.call(page); 
  }
  else {
   Loginer lg=new Loginer(envelop); 
   lg.call(page);
  }
  return;
 }

}

}
