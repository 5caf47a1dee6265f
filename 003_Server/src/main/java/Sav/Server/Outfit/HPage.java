/*
 * Writes HTML through one PrintWriter: a page shell (open, writeHead, close), queued messages,
 * select lists and links. Static helpers escape and unescape HTML text, encode request values and
 * tabulate request parameters. The static methods return strings, and the instance write methods
 * print them. close and showFile both close the writer, so a page ends with one of them and
 * nothing is written after.
 */
package Sav.Server.Outfit;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class HPage {
	
	/**
	 * Named entities used by fromHTML, each mapped to a hexadecimal character code that is parsed
	 * with radix 16.
	 */
	static Properties prop;
	static {
		prop=new Properties();
		
		prop.put("quot","22");            /* quotation mark */
		prop.put("amp","26");		/* ampersand */
		prop.put("lt","3C");		/* less-than sign */
		prop.put("gt","3E");	        /* greater-than sign */
		prop.put("nbsp","20");          /* no-break space */
		
	}

	final static String nl=System.getProperty("line.separator");
	
	PrintWriter pw;
	String title="Message";
	String author="StripServer";
	Vector messages=new Vector();
	/**
	 * When true, writeMessage puts a break tag on its own line after each message.
	 */
	boolean messageBreak=true;
	
	public HPage(PrintWriter pw) throws IOException {
		this.pw=pw;
	}

	public PrintWriter writer() {
		return pw;
	}

	public void setTitle(String title) {
		this.title=title;
	}
	
	public void setAuthor(String author) {
		this.author=author;
	}
	
	public void addMessage(String message) {
		messages.addElement(message);
	}
	
	public void addMessages(String[] message) {
		for (int i=0;i<message.length;i++) {
			messages.addElement(message[i]);
		}
	}

	public void setBreak(boolean messageBreak) {
		this.messageBreak=messageBreak;
	}
	
	/**
	 * Runs open, the queued messages, then close; the writer is closed afterwards.
	 */
	public void show() throws IOException {
		open();
		writeMessages();
		close();
	}	
		
	public void open() throws IOException {
		pw.println("<HTML>");
		writeHead();
		pw.println("<BODY>");
	}

	public void close() throws IOException {
		pw.println("</BODY>");
		pw.println("</HTML>");
		pw.close();
	}

	
	/**
	 * The HEAD element is skipped when both are null; title and author are inserted unescaped.
	 */
	public void writeHead() {
		if (title==null && author==null)
			return;
		pw.println("<HEAD>");
		if (title!=null) {
			pw.println(" <TITLE>"+title+"</TITLE>");
		}
		if (author!=null) {
			pw.println(" <META NAME='Author' CONTENT='"+
			author+"'>");
		}
		pw.println("</HEAD>");
	}
	
	public void writeMessages() throws IOException {
		int length=messages.size();
		for (int i=0;i<length;i++) {
			writeMessage(i);
		}
	}
		
	public void writeMessage(int n) throws IOException {
		writeMessage((String)messages.elementAt(n));
	}
	
	public void writeMessage(String s) throws IOException {
		pw.println(s);
		if (messageBreak) {
			pw.println(nl+"<BR>"+nl);
		}
	}

	public void write(String s) throws IOException {
		pw.println(s);
	}
	
	/**
	 * Reads once into a buffer sized by the file's length and writes only the n characters that
	 * read returned. It then closes the file and the page writer.
	 */
	public void showFile(String fileName) throws IOException {
		File f=new File(fileName);
		FileReader fr=new FileReader(f);
		try {
			int length=(int)f.length();
			char[] cbuf=new char[length];
			int n=fr.read(cbuf,0,length);
			if (n>0)
				pw.write(cbuf,0,n);
		} finally {
			fr.close();
		}
		pw.close();
	}
	
	public static String toHTML(String input) {
		char[] arr=input.toCharArray();
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<arr.length;i++) {
			if (arr[i]=='\n') {
				sb.append(arr[i]);
				continue;
			}
			
			// Characters outside the range from '"' to '>' pass through. Inside that range only
			// the five markup characters are replaced by numeric references, e.g. "a<b" becomes
			// "a&#060;b".
			if (arr[i]>'>' || arr[i]<'"') {
				sb.append(arr[i]);
				continue;
			}
			if (arr[i]=='>') {
				sb.append("&#062;");
				continue;
			}
			if (arr[i]=='<') {
				sb.append("&#060;");
				continue;
			}
			if (arr[i]=='\'') {
				sb.append("&#039;");
				continue;
			}
			if (arr[i]=='&') {
				sb.append("&#038;");
				continue;
			}
			if (arr[i]=='"') {
				sb.append("&#034;");
				continue;
			}
			sb.append(arr[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Decodes numeric entities (decimal, or hexadecimal after #x) and the named entities in prop.
	 * Characters are copied into result as they come. On ';' the decoded character overwrites the
	 * '&' slot and j rewinds to it, so the loop's j++ puts the next character right after it. E.g.
	 * "a&lt;b": ';' at index 4 gives s "lt" and code "3C", so result[1]='<' and j goes back to 1.
	 * Then 'b' lands at 2, yielding "a<b".
	 */
	public static String fromHTML(String input) {
		
		int length=input.length();
		char[] result=new char[length];
		int i1=-1;//ampersand position in input
		int i2=-1;//ampersand position in result
		int j=0;
		for (int i=0;i<length;i++,j++) {
			char ch=input.charAt(i);
			result[j]=ch;
			if (ch=='&') {
				i1=i;
				i2=j;
				continue;
			}
			if (i1<0) continue;//there wasn't ampersand
			if (ch==';') {
				String s=input.substring(i1+1,i);
				i1=-1;
				int radix=10;
				String code=null;
				if (s.startsWith("#")) {
					code=s.substring(1);
					if (code.startsWith("x") || code.startsWith("X")) {
						code=code.substring(1);
						radix=16;
					}
				} else {
					code=prop.getProperty(s);
					if (code!=null) {
						radix=16;
					}
				}
				try {
					result[i2]=(char)(Integer.parseInt(code,radix));
					j=i2;
				} catch (NumberFormatException e) {}//an unknown or empty entity stays as it is
				continue;
			}
			// A ';' eight or more positions after '&' no longer closes the entity, and the text
			// stays as copied.
			if (i-i1==7) {
				i1=-1;
				continue;
			}
		}
		
		
		return new String(result,0,j);
	}

	/**
	 * Spaces become '+', and every character below '@' becomes '%' plus two lowercase hex digits;
	 * the rest pass unchanged. E.g. "a b&c" gives "a+b%26c".
	 */
	public static String toRequest(String input) {
		char[] arr=input.toCharArray();
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<arr.length;i++) {
			if (arr[i]==' ') {
				sb.append('+');
				continue;
			}
			
			if (arr[i]<'@') {
				sb.append('%');
				sb.append(Character.forDigit((arr[i]>>4)&0xF,16));
				sb.append(Character.forDigit(arr[i]&0xF,16));
				continue;
			}
			sb.append(arr[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Snapshots the parameter names into an array and delegates.
	 */
	public static String paramTable(HttpServletRequest req) throws IOException {
		Vector v=new Vector();
		for (Enumeration e=req.getParameterNames();e.hasMoreElements(); ) {
			v.addElement((String)e.nextElement());
		}
		int length=v.size();
		String[] names=new String[length];
		for (int i=0;i<length;i++) {
			names[i]=(String)v.elementAt(i);
		}
		return paramTable(req,names);
	}
	
	/**
	 * One row per name: the escaped name, then all its values escaped and joined with ", ".
	 */
	public static String paramTable(HttpServletRequest req,String[] names) throws IOException {
		StringBuffer sb=new StringBuffer();
		sb.append("<TABLE>"+nl);
		String[] vals=null;
		for (int i=0,length=names.length;i<length;i++) {
			sb.append("<TR>"+nl);
			sb.append("  <TD>");
			sb.append(toHTML(names[i]));
			sb.append(":</TD>"+nl);
			sb.append("  <TD>");
			vals=req.getParameterValues(names[i]);
			for (int j=0;j<vals.length;j++) {
				if (j>0) {
					sb.append(", ");
				}
				sb.append(toHTML(vals[j]));
			}
			sb.append("</TD></TR>"+nl);
		}
		sb.append("</TABLE>"+nl);
		
		return sb.toString();
	}
	
	public void writeList(String name,Vector v,int size) {
		String s=list(name,v,size,false);
		pw.println(s);
	}
	
	public void writeList(String name,Vector v,int size,boolean multiple) {
		String s=list(name,v,size,multiple);
		pw.println(s);
	}
	
	/**
	 * SIZE is written only when positive, so a zero count leaves the browser default. A null
	 * vector gives an empty SELECT, and the name and options are escaped.
	 */
	public static String list(String name,Vector v,int size,boolean multiple) {
		StringBuffer sb=new StringBuffer();
		sb.append("<SELECT NAME='");
		sb.append(toHTML(name));
		sb.append("'");
		if (size>0) {
			sb.append(" SIZE="+size);
		}
		if (multiple) {
			sb.append(" MULTIPLE>"+nl);
		} else {
			sb.append(">"+nl);
		}
		if (v!=null) {
			String str=null;
			for (int i=0;i<v.size();i++) {
				str=(String)v.elementAt(i);
				sb.append("<OPTION>");
				sb.append(toHTML(str));
				sb.append("</OPTION>"+nl);	
			}
		}
		sb.append("</SELECT>"+nl);
		return sb.toString();
	}
	
	public void writeLink(String name,String resource) {
		String link=link(name,resource);
		pw.println(link);
	} 
	
	public void writeLink(String description,String address,String attributes) {
		String link=link(description,address,attributes);
		pw.println(link);
	}
	
	static String link(String name,String resource) {
		String address=resource;
		if (name.startsWith("http://")) {
			address=name;
		} else if (name.startsWith("\"http://")) {
			address=name.substring(1,name.length()-1);
		} else if (name.startsWith("'http://")) {
			address=name.substring(1,name.length()-1);
		}
				
		return link(name,address,null);
	}
	
	/**
	 * attributes is inserted right after the closing quote of HREF, so it should start with a
	 * space, e.g. " TARGET='_blank'".
	 */
	public static String link(String description,String address,String attributes) {
		StringBuffer sb=new StringBuffer();
		sb.append("<A HREF='"+toHTML(address)+"'");
		if (attributes!=null && attributes.length()>0)
			sb.append(attributes);
		sb.append("> ");
		sb.append(toHTML(description));
		sb.append("</A>");
		
		return sb.toString();
	}
	
	
	public void writeLinks(Vector names,String resource,String atts) {
		String links=links(names,resource,atts);
		pw.println(links);
	}
	
	/**
	 * When rBase ends in '=', each name is appended to it unencoded, e.g. "?c=" and "x" give
	 * "?c=x"; otherwise every link points at rBase. Each link is followed by a break tag.
	 */
	public static String links(Vector names,String rBase,String atts) {
		int length=names.size();
		StringBuffer sb=new StringBuffer();
		
		String link=rBase;
		String name=null;
		for (int i=0;i<length;i++) {			
			name=(String)names.elementAt(i);
			if (rBase.endsWith("=")) {
				link=rBase+name;
			}
			sb.append(link(name,link,atts));
			sb.append("<BR>"+nl);	
		}
		
		return sb.toString();
	}
}
