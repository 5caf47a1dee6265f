/*
 * Drives browsing of a database. A GET with no s parameter creates or reuses the Session, logs in
 * for "navigate" and shows either a Login form or the Navigate frame, leaving a db cookie. Later
 * GETs with s=Navigation or s=Contents render Contents or Attributes from the stored Session, and
 * Navigation can rebuild a lost session from that cookie. A POST dispatches the login form and the
 * Values and View submissions, falling back to help pages or an error.
 */
package Sav.Server;

import Sav.Server.Outfit.Attributes;
import Sav.Server.Outfit.Contents;
import Sav.Server.Outfit.HI;
import Sav.Server.Outfit.HPage;
import Sav.Server.Outfit.Login;
import Sav.Server.Outfit.Loginer;
import Sav.Server.Outfit.Navigate;
import Sav.Server.Outfit.Values;
import Sav.Server.Outfit.View;
import Sav.Z.Commutator;
import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**      
Main Navigator servlet.
<p> Configuration parameters, defined in web.xml file :
<ol>
<li>param-name: serverBase and param-value[savzs]</li>
<li>param-name: debug: [true]</li>
<li>param-name: outLimit - limit of entities in view table</li>
</ol>
 Getting parameters
<ol>
<li>db - database name</li>
<li>s -  command: Navigation or Contents</li>
</ol>
*/

public class Navigator extends HttpServlet {

/**
 * Static and so shared by every Navigator instance; it also decides whether Loginer gets the
 * servlet context.
 */
public static boolean debug=true;
ServletContext context;
String serverBase="savzs";
String SERVICE;
/**
 * Created once in init and attached to every Session this servlet creates, so those sessions share
 * one Commutator.
 */
Commutator comm;

public void init(ServletConfig config) throws ServletException {
 super.init(config);
 context=config.getServletContext();
 comm=new Commutator();
 String par=getInitParameter("serverBase");  if(par!=null) serverBase=par;
 par=getInitParameter("debug"); 
 if(par!=null) {
  if(par.equals("false")) debug=false;
  else if(par.equals("true")) debug=true;
 }
 par=getInitParameter("outLimit");
 // Navigate.outLimit is static, so the value applies to every Navigate; it must parse as an int,
 // or Integer.parseInt throws NumberFormatException and init fails.
 if(par!=null) Navigate.outLimit=Integer.parseInt(par);
 if(debug)context.log("ZNAVIGATOR CONFIG: serverBase="+serverBase+ 
 " outLimit="+Navigate.outLimit );
}

public void doGet(HttpServletRequest envelop,HttpServletResponse re
 ) throws IOException, ServletException {

 String enc=envelop.getCharacterEncoding();
  if(enc==null) enc="ISO-8859-1";
  re.setContentType("text/html; charset="+enc);
  PrintWriter out=re.getWriter(); 
   HPage page=new HPage(out);

 String agent=envelop.getRemoteHost();

 // encodeURL can append the session id, so links built from this path keep the session for clients
 // without cookies.
 String servletPath=re.encodeURL(envelop.getServletPath());

 // Fetched without creating, so the s branches below can tell an expired session from a live one.
 HttpSession session=envelop.getSession(false);

 String sCommand=envelop.getParameter("s"); 


 // The entry request: it may create the session and is the only path here that checks login before
 // rendering.
 if(sCommand==null) {
    HttpSession hs=envelop.getSession(true);
   Session ses=(Session)hs.getValue("z.session");
   if(ses==null){
    String base=envelop.getRealPath("/"+serverBase); 
     if(debug)context.log("ZNAVIGATOR CONTEXT:("+"realPath="+base+
	",servletPath="+servletPath+"\")");
     ses=new Session(base);
     hs.putValue("z.session",ses); 
     ses.setCommutator(comm);
   }
   else ses=(Session)hs.getValue("z.session");
   String user=ses.user();
   String db=envelop.getParameter("db"); if(db==null) db=ses.database(); 
   if(debug) context.log("ZNAVIGATOR ACCESS:(agent="+agent+",user="+"\""+user+"\",database="+db+")");
   Integer att=(Integer)hs.getValue("navigate.attempt");
   // The counter is only created at zero; a stored value above 12 ends the request with nothing
   // written.
   if(att==null) hs.putValue("navigate.attempt",new Integer(0)); 
    else if(att.intValue()>12) return;

   ses.useBase(db);   
   ses.setContext(agent); 
   ses.login("navigate");
   // A negative right after the "navigate" login shows the Login form; otherwise the frame is
   // built from serverBase and the encoded servlet path.
   if(ses.accessRight()<0){ 
       Login lg=new Login(ses,servletPath);  lg.call(page);
    }
	 else { 
	      // This cookie is what the Navigation branch reads when the HTTP session has expired.
	      re.addCookie(new Cookie("db",db)); 
          Navigate nav=new Navigate(serverBase,servletPath);
		  nav.call(page);
	 }
  return;
 }


 if(sCommand.equals("Navigation")) {
    Session ses;
    if(session==null){
     StringBuffer sb=new StringBuffer();
     sb.append("ZNAVIGATOR:(agent="+agent+"):"); 
     sb.append(" session is not found");
     context.log(sb.toString());
     Cookie[] cs=envelop.getCookies();
     String db=null;
     // The cs null check covers requests with no cookies; if several are named db, the last one
     // wins.
     for(int i=0;cs!=null && i<cs.length;i++) if(cs[i].getName().equals("db")) db=cs[i].getValue();
	 if(db==null) {
 	  page.writeMessage("Failure: Session is expired."); 
	  page.writeMessage("Press refresh (F5 for IE)");  return;
	 }
	 HttpSession s=envelop.getSession(true);
     String base=envelop.getRealPath("/"+serverBase); 
     ses=new Session(base); 
	 s.putValue("z.session",ses); 
     ses.setCommutator(comm);
    // A leading "=" is stripped from the cookie value, so "=demo" opens base "demo".
    if(db.startsWith("=")) db=db.substring(1);
    ses.useBase(db); 
    ses.setContext(agent); 
    } // session is null
    else ses=(Session)session.getValue("z.session"); 
   // Contents and Attributes take the request and response and write the page themselves, not
   // through the HPage.
   Contents cn=new Contents(ses,envelop,re);
   cn.show();
    return;
  }   

 if(sCommand.equals("Contents")) {  
	// Unlike Navigation, Contents cannot recover an expired session and only reports it.
	if(session==null) {
 	 page.writeMessage("Failure: Session is expired."); 
	  page.writeMessage("Press refresh (F5 for IE)"); 
	 return;
	}
  Session ses=(Session)session.getValue("z.session");
  Attributes attr=new Attributes(ses,envelop,re);
  attr.show();
  return;
 }

  // unexpected 
   HI.showErrors(out,envelop.getQueryString());
 
}

 public void doPost(HttpServletRequest envelop,HttpServletResponse re
) throws IOException, ServletException {

  String enc=envelop.getCharacterEncoding();
  if(enc==null) enc="ISO-8859-1";
   re.setContentType("text/html; charset="+enc);
   PrintWriter out=re.getWriter(); 
   HPage page=new HPage(out);
  
 // A POST never creates a session; without one, only the expiry message is written.
 HttpSession session=envelop.getSession(false);
 if(session==null) {
	 page.writeMessage("Failure: Session is expired."); 
	 page.writeMessage("Press refresh (F5 for IE)"); 
  return;
 }

 String source=envelop.getParameter("$Source");
  // Login handling comes before the $Submit checks, so a login post never reaches Values or View.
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

  Session ses=(Session)session.getValue("z.session");
 String sub=envelop.getParameter("$Submit"),
  errMes="Some problems with HTML page form. "+
   "Please connect to a Web administrator";
  // $Submit is checked first; only without a Values or View submit does $Source choose a help
  // page, and Attributes maps to values.html while Values maps to view.html.
  if("Values".equals(sub)) {
       Values vs=new Values(ses,envelop,re); vs.show();
   }
   else if("View".equals(sub)) {
	   // View alone also gets the servlet context.
	   View view=new View(context,ses,envelop,re); 
      view.show();
   }
   else if("Attributes".equals(source))  page.showFile(envelop.getRealPath("/"+serverBase+"/help/values.html"));
   else if("Values".equals(source))  page.showFile(envelop.getRealPath("/"+serverBase+"/help/view.html"));
   else HI.showErrors(out,errMes);

}

}
