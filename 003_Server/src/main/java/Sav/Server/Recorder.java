/*
 * Records data through a POST-only servlet. Each request finds or creates the per-browser Session
 * and Record service in the HTTP session, then, while holding the Record's lock, hands it the
 * current request and response, opens the database with modifyBase, logs in for "record" and shows
 * either a Login form or the Record page. The database comes from $DataBase, else from the
 * Session.
 */
package Sav.Server;

import Sav.Server.Outfit.HPage;
import Sav.Server.Outfit.Login;
import Sav.Server.Outfit.Record;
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

/** Main Record servlet.
It uses request parameter $DataBase
<p> Configuration parameters, defined in web.xml file :
<ol>
<li>param-name: serverBase and param-value[savzs]</li>
<li>param-name: debug: [true]</li>
</ol>
*/

public class Recorder extends HttpServlet {

/**
 * Static, shared by all instances; only the exact init values "true" and "false" change it.
 */
public static boolean debug=true;
  String serverBase="savzs";
        String SERVICE;
		ServletContext context;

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
 if(debug)context.log("ZRECORDER CONFIG: serverBase="+serverBase);
}

public void doPost(HttpServletRequest envelop,HttpServletResponse re
) throws IOException, ServletException {
  String enc=envelop.getCharacterEncoding();
  // Falls back to ISO-8859-1 when the request carries no charset, and declares that charset on the
  // response.
  if(enc==null) enc="ISO-8859-1";
   re.setContentType("text/html; charset="+enc);
   PrintWriter out=re.getWriter(); HPage page=new HPage(out);
   
   // Unlike the other POST handlers, this one creates the HTTP session when it is missing, so a
   // recording request never gets the expiry message.
   HttpSession hs=envelop.getSession(true);
   Session session=(Session)hs.getValue("z.session");
   if(session==null){
	 String  base=envelop.getRealPath("/"+serverBase); 
     session=new Session(base); hs.putValue("z.session",session);
   }

   Record service=(Record)hs.getValue("service.record");
   if(service==null){
	 service=new Record(session);
     hs.putValue("service.record",service);
    }

	String agent=envelop.getRemoteHost();
	String user=session.user();
	// $DataBase names the target base; without it the Session's current database is used.
	String database=envelop.getParameter("$DataBase"); 
	if(database==null)database=session.database();
   // setRequest and setResponse store per-request objects in the shared Record, so they, the login
   // and the call must stay inside this block; otherwise two concurrent requests of one session
   // could write to each other's responses.
   synchronized(service) {//the Record of the session serves one request at a time
    service.setRequest(envelop); service.setResponse(re); 
	if(debug)  {
	  StringBuffer sb=new StringBuffer();
	  sb.append("ZRECORDER(agent="+agent);
	  sb.append(",user=\""+user+"\"");
	  sb.append(",database="+database+")");
	 context.log(sb.toString());
	}

    Integer att=(Integer)hs.getValue("record.attempt");
    // Created at zero only; a count above 12 leaves the lock and returns with no output.
    if(att==null){hs.putValue("record.attempt",new Integer(0));} 
    else if(att.intValue()>12) return; 

    session.modifyBase(database); 
    session.login("record");
    // A negative access right after the "record" login gets the Login form, built with this
    // servlet's path, in place of the Record page.
    if(session.accessRight()<0) {
     String uri=envelop.getServletPath();
     Login log=new Login(session,uri); log.call(page); 
	}
    else service.call(page); 
   }
 }

public String getServletInfo()  { 
 return("Recorder 1.0 01/01, (c) 2000 Jane Doe"); 
}

}
