/*
 * Keeps DataBase instances in a Hashtable keyed by DataBase.absolutePath(path, name), so opening
 * the same base twice reuses one instance. The bulk methods forward save, store, regain, open and
 * close to every entry, in the unspecified order of Hashtable enumeration.
 */
package Sav.Z;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class DBHash {

	Hashtable table;

	DBHash () {
		table=new Hashtable();
	}

	/**
	 * The new base is stored under one fixed key, so each call replaces the base registered by the
	 * previous call.
	 */
	DataBase openNew () {
		DataBase base=new DataBase();
		table.put("",base);
		return base;
	}
		
	void save () throws IOException {
		Enumeration enm=table.elements();
		while (enm.hasMoreElements()) 
			((DataBase)enm.nextElement()).save(); 
	}

	void store () throws IOException {
		Enumeration enm=table.elements();
		while (enm.hasMoreElements()) 
			((DataBase)enm.nextElement()).store(); 
	}
		
	void regain () {
		Enumeration enm=table.elements();
		while (enm.hasMoreElements()) 
			((DataBase)enm.nextElement()).regain(); 
	}

	void open () throws IOException {
		Enumeration enm=table.elements();
		while (enm.hasMoreElements()) 
			((DataBase)enm.nextElement()).open(); 
	}
		
	void close () throws IOException {
		Enumeration enm=table.elements();
		while (enm.hasMoreElements()) 
			((DataBase)enm.nextElement()).close(); 
	}

	/**
	 * Bases flagged external stay open.
	 */
	void closeExecuted () throws IOException {
		Enumeration enm=table.elements();
		while (enm.hasMoreElements()) {
			DataBase base=(DataBase)enm.nextElement();
			if (base.external) continue;
			base.close(); 
		}
	}
		
	/**
	 * An existing entry is reopened through openUse; otherwise a new base is built with false as
	 * its third argument and registered.
	 */
	DataBase openUse (String path,String name) throws IOException {	

		String root=DataBase.absolutePath(path,name);
		DataBase base=(DataBase)table.get(root);
		if (base==null) {
			base=new DataBase(path,name,false);
			table.put(root,base);
		} else base.openUse();
		return base;
	}

	/**
	 * Same as openUse, but it reopens through openModify and builds a new base with true.
	 */
	DataBase openModify (String path,String name) throws IOException {	

		String root=DataBase.absolutePath(path,name);
		DataBase base=(DataBase)table.get(root);
		if (base==null) {
			base=new DataBase(path,name,true);	
			table.put(root,base);
		} else base.openModify();	
		return base;	
	}

	/**
	 * The entry stays in the table, so a later openUse or openModify reopens the same instance.
	 */
	void close (String path,String name) throws IOException {	

		String root=DataBase.absolutePath(path,name);
		DataBase base=(DataBase)table.get(root);
		if (base!=null) base.close();		
	}
}
