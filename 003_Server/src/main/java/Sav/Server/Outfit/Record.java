package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Records a posted form as one row of table $Content:
 field $Content is the key class, the field of that name is the key
 (# - a new number), other fields without $ are attributes. */
public class Record implements Service {
	Session ss;
	HttpServletResponse res;
	String table;//header line and row line
	String bad;//a field that can't stand in the table
	
	public Record(Session ss) {
		this.ss=ss;
	}
	
	public void setRequest(HttpServletRequest req) throws IOException {
		if ("Login".equals(req.getParameter("$Source"))) {
			//the form posted before is kept
			String user=req.getParameter("$User");
			String password=req.getParameter("$Password");
			ss.modifyBase(ss.database());
			ss.login("record",password==null ? "" : password,
			user==null ? "" : user);
			return;
		}
		String content=req.getParameter("$Content");
		// $Content must be posted; its value opens the header line and names the key field.
		StringBuffer head=new StringBuffer(content);
		StringBuffer row=new StringBuffer();
		// With no key values the row starts with #, for a new number.
		String[] key=req.getParameterValues(content);
		// bad keeps the first name or value HI.nonTerm refuses; once set, later checks are
		// skipped.
		bad=HI.nonTerm(content);
		if (bad==null)
			bad=HI.nonTerm(key);
		row.append(key==null ? "#" : join(key));
		Enumeration e=req.getParameterNames();
		while (e.hasMoreElements()) {
			String p=(String)e.nextElement();
			if (p.charAt(0)=='$' || p.equals(content))
				continue;
			if (bad==null)
				bad=HI.nonTerm(p);
			if (bad==null)
				bad=HI.nonTerm(req.getParameterValues(p));
			head.append("; ").append(p);
			row.append("; ").append(join(req.getParameterValues(p)));
		}
		// With fields Age and City this gives "Person; Age; City\nCarl; 40; Rome\n".
		table=head+"\n"+row+"\n";
	}

	public void setResponse(HttpServletResponse res) {
		this.res=res;
	}
	
	/**
	 * Several values of one field make one cell, as "a, b"; vs needs at least one entry.
	 */
	static String join(String[] vs) {
		StringBuffer sb=new StringBuffer(vs[0]);
		for (int i=1;i<vs.length;i++)
			sb.append(", ").append(vs[i]);
		return sb.toString();
	}

	public void call(HPage hpage) throws IOException {
		// A refused field stops the run before the base is touched.
		if (bad!=null) {
			HI.showErrors(hpage.writer(),bad);
			return;
		}
	
		hpage.setTitle("Record");
		hpage.open();

		PrintWriter pw=hpage.writer();
	
		pw.println("DATABASE: "+ss.database());
		pw.println("<BR />");
		pw.println("SERVICE: record");
		pw.println("<BR />");
	
		String code="$rt() <"+table+">;";
		pw.println(HPage.toHTML(code));
		pw.println("<BR />");
		
		HStatus stat=new HStatus(pw);
		HLineStatus lStat=new HLineStatus(pw,1000);
		HPrinter pr=new HPrinter(pw);

		ss.setProcessStatus(stat);
		ss.setDataLineStatus(lStat);
		ss.setMessagePrinter(pr);
		
		ss.z(code);
		
		ss.clearProcessStatus();
		ss.clearDataLineStatus();
		ss.clearMessagePrinter();

		if (ss.hasWarnings() || ss.curStatement()!=null) {
			pw.println("Execution unsuccessful!");
		} else {
			pw.println("Execution successful!");
		}
	
		ss.close();//stores the base before the page ends
		hpage.close();
	}
}
