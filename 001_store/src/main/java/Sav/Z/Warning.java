package Sav.Z;

import java.io.File;

/**
 * Something that the compiler or the assembler considers problematic but 
 * has a way of handling it. 
 */
public abstract class Warning  
{
	int stmBegin;
	int pos;
	
	/**
	 * symbolic name of this problem
	 */
	String name;
	
	/**
	 * source file name if the statement is originated from a file
	 */
	File fData;
	/**
	 * source file position if the statement is originated from a file
	 */
	int pData;
	/**
	 * source position
	 */
	int pSource;
	/**
	 * line number
	 */
	int iLine;
	/**
	 * column 
	 */
	int iPos;
	
	/**
	 * Additional message giving more detail on the error.
	 */
	String message;

	/**
	 * called when built by a regular statement position
	 * @param s
	 * @param pos
	 * @param msg
	 */
	void equip(String name, Statement s, int pos, String msg)
	{
		this.name = name;
		this.pSource = s.pSource;
		this.fData = s.getFData();
		this.pData = s.getPData();
		this.pos = pos;
		this.message = msg;
		this.stmBegin = s.expressBegin();
		this.iLine = s.getLineNumber();
		
		// Only newlines between the statement start and pos are counted, so pos must not precede
		// s.begin().
		for (int iP = s.begin(); iP < pos; iP++)
			if (s.text.charAt(iP) == '\n') iLine++;
		
		iPos = 1;
		// The column is 1-based. With two characters after the last line break, iPos is 3.
		for (int iP = pos-1; iP >= 0; iP--)
		{
			char t = s.text.charAt(iP);
			if (t == '\n' || t == '\r') break;
			iPos++;
		}
		// A statement with a root reports through the root's session.
		if (s.root != null) 
			s.root.ss.printMessage(this.toString());
		else s.ss.printMessage(this.toString());
	}
	

	/**
	 * called with an explicit source, line and column position
	 */
	void equip(
			Session ss,
			String name,
			int pSource, 
			File fData,
			int pData,
			int iLine,
			int iPos, 
			String msg)
	{
		this.name = name;
		this.message = msg;
		this.iLine = iLine;
		this.iPos = iPos;
		this.fData = fData;
		this.pData = pData;
		this.pSource = pSource;
		// -1 marks that no statement supplied a start. pos is the 0-based form of the 1-based
		// column.
		stmBegin = -1;
		pos = iPos - 1;
		ss.printMessage(this.toString());		
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(name);
		
		// Zero values count as absent and are omitted.
		if (fData != null || pData != 0)
		{
			sb.append(": ");
			if (fData != null) sb.append(fData.getName());
			if (pData != 0) sb.append(", ").append(pData);
		}
		
		if (iLine != 0 || iPos != 0)
		{
			sb.append(": (");
			if (iLine != 0) sb.append(iLine);
			sb.append(", ");
			if (iPos != 0) sb.append(iPos);
			sb.append(")");
		}
		
		if (message != null)
		{
			sb.append(": ");
			sb.append(message);
		}
		return sb.toString();
	}
	
	public String name() 
	{
		return name;
	}
	
	public int position()
	{
		// With a file, pSource is returned. Otherwise the position is offset from pData.
		if (fData != null) return pSource;
		return pData + pos;
	}
	
	public String message()
	{
		return message;
	}
}
