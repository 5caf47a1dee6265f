/*
 * Resolves a parsed sequence of terms against a DataBase, either to find matching stored values
 * (request) or to find or create them (describe). Each entry point first runs recognize() to
 * classify the PList of Expressions. With no usable context it selects over the whole base;
 * otherwise it loops over the context's VALUE concepts and merges one result per value. Leading
 * Expressions that carry concepts are chained with SVALUE into one path, a trailing number without
 * a concept means a looked-up or generated number, and an ellipsis switches to pattern filtering
 * in selectElements1.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.Long1;
import Sav.Processor.Memory;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.IOException;

public class Combination implements Lexis {

	/**
	 * Copula reads this flag and turns a term that directly follows an ellipsis into a
	 * missing-copula error.
	 */
	static boolean basic;	//non-commercial version

	/**
	 * Null, PN.aNull, or a concept whose VALUE entries scope each lookup; db is set by request or
	 * describe before any helper reads it.
	 */
	Association context;
	PList list;
	DataBase db;
	/**
	 * PN.NUMBER or PN.STRING when the first Expression is a number or string term, otherwise 0.
	 */
	int designation;
	/**
	 * True when the final Expression is a NUMBER without a concept, so the number has to be looked
	 * up or generated.
	 */
	boolean last;
	/**
	 * True when any Expression is an ELLIPSIS, which routes to the pattern-matching select
	 * methods.
	 */
	boolean many;
	boolean designated;

	Combination (Association context,PList list) {
		this.context=context;
		this.list=list;
	}

	/**
	 * The whole-base path runs when context is absent, or when the first term is neither a number
	 * nor a string and no trailing number is pending. Otherwise each VALUE of the context is
	 * searched, and a null result means no value matched.
	 */
	Association request (DataBase db) throws IOException {
		this.db=db;
		recognize();
		if (context==null || context==PN.aNull ||
				 designation==0 && !last) {
			Association assoc;
			if (many) assoc=selectElements();
			else assoc=selectElement();
			if (designated) return assoc;
			return db.selectClass(context,assoc);
		}
		Association assoc=null;
		Long1 memo=Memory.init();
		Concept con=context.getFirst(PN.VALUE);
		while (con!=null) {
			Association part;
			if (many) part=selectObjects(con);
			else part=selectObject(con);
			// The empty statement skips parts that matched nothing, so they never become the
			// accumulator.
			if (!part.has());
			else if (assoc==null) assoc=part;
			else assoc.set(part);
			Memory.control(memo,db.base,context,assoc);
			con=context.getNext(PN.VALUE);
		}
		// With an OWN-sense context, the context itself is added to a non-empty result.
		if (context.getSense0()==PN.OWN && assoc!=null)
			assoc.set(context);
		return assoc;
	}

	/**
	 * Example: for the list word "Box", ellipsis, number 3 with a concept, designation is 0, last
	 * is false and many is true.
	 */
	void recognize () {
		Expression expr=(Expression)list.getFirst();
		if (expr.index==NUMBER) designation=PN.NUMBER;
		else if (expr.index==STRING) designation=PN.STRING;
		else designation=0;
		expr=(Expression)list.getLast();
		if (expr.index==NUMBER && expr.cnc==null) last=true;
		else last=false;
		expr=(Expression)list.getFirst();
		while (expr!=null && expr.index!=ELLIPSIS) expr=(Expression)
			list.getNext();
		if (expr!=null) many=true;
		else many=false;
	}

	/**
	 * Chains the leading concepts up to the first Expression that has none. Without a pending
	 * number the chain is the result. Otherwise the last NUMBER is read under NAME/chain/SVALUE
	 * for a context with designation 0, and under chain/SVALUE for a null or aNull context. Each
	 * lookup on db.base ends with regain().
	 */
	Association selectElement () throws IOException {
		Concept con=null;
		Expression expr=(Expression)list.getFirst();
		while (expr!=null) {
			Concept con0=expr.cnc;
			if (con0==null) break;
			if (con==null) con=con0;
			else con=new Concept(con,PN.SVALUE,con0);
			expr=(Expression)list.getNext();
		}
		Association assoc=new Association();
		if (!last) {
			assoc.set(con);
			return assoc;
		}
		if (context!=null && designation==0) {
			db.base.con(PN.NAME);
			db.base.con(con);
			if (con!=null)
				db.base.con(PN.SVALUE);
			db.base.see(PN.NUMBER);
			Concept found=db.base.getLast(PN.SVALUE);
			db.base.regain();
			if (found!=null) {
				assoc.con(con);
				if (con!=null)
					assoc.con(PN.SVALUE);
				assoc.set(found);
				assoc.regain();
			}
		}
		if (context==null || context==PN.aNull) {
			if (con!=null) {
				db.base.con(con);
				db.base.con(PN.SVALUE);
				assoc.con(con);
				assoc.con(PN.SVALUE);
			}
			db.base.see(PN.NUMBER);
			con=db.base.getLast(PN.SVALUE);
			if (con!=null)
				assoc.set(con);
			db.base.regain();
			assoc.regain();
		}
		return assoc;
	}

	/**
	 * Chains the leading concepts and calls list.getBack() at the first unresolved Expression,
	 * before list.cloneNext() later takes the rest of the pattern. divider records that this
	 * Expression is a bare number, and index keeps the last non-WORD kind seen.
	 */
	Association selectElements () throws IOException {
		Concept con=null;
		int index=WORD;
		boolean divider=false;
		Expression expr=(Expression)list.getFirst();
		while (expr!=null) {
			Concept con0=expr.cnc;
			if (con0==null) {
				list.getBack();
				if (expr.index==NUMBER) divider=true;
				break;
			}
			if (con==null) con=con0;
			else con=new Concept(con,PN.SVALUE,con0);
			if (expr.index!=WORD)
				index=expr.index;
			expr=(Expression)list.getNext();
		}
		Association assoc=new Association();
		if (context==PN.aNull) {
			if (designation==0) {
				db.base.con(PN.NAME);
				db.base.con(con);
				assoc.con(con);
				if (divider) {
           			if (con!=null) {
						db.base.con(PN.SVALUE);
						assoc.con(PN.SVALUE);
					}
					db.base.see(PN.NUMBER);
					assoc.set(db.base);
           			if (con!=null)
           				assoc.uncon();
				} else assoc.set(db.base,PN.SVALUE,PN.OWN,0);
				db.base.regain();
			}
		}
		else if (context!=null) {
			PList list=new PList();
			list.add(PN.VALUE,assoc);
			if (designation==0)
				assoc=db.base.getConnection(context,PN.VALUE,PN.OWN,list).
				 getValues();
			else {
				assoc.see(designation);
				assoc.setCategory(PN.SVALUE);
				assoc=db.base.getConnection(context,PN.VALUE,PN.OWN,list);
			}
			assoc.see(con);
			assoc=assoc.get();
			assoc.con(con);
			if (divider) {
				Association assoc1=new Association();
				assoc1.con(con);
  				if (con!=null) {
					assoc.con(PN.SVALUE);
					assoc1.con(PN.SVALUE);
				}
				assoc.see(PN.NUMBER);
				assoc1.set(assoc);
				assoc=assoc1;
       			if (con!=null)
       				assoc.uncon();
			}
		}
		else assoc.con(con);
		if (context==null || context==PN.aNull && db.def==null) {
			db.base.con(con);
			if (divider) {
     			if (con!=null) {
					db.base.con(PN.SVALUE);
					assoc.con(PN.SVALUE);
     			}
				db.base.see(PN.NUMBER);
				assoc.set(db.base);
       			if (con!=null)
       				assoc.uncon();
			} else assoc.set(db.base,PN.SVALUE,PN.OWN,0);
			db.base.regain();
		}
		// Candidates are returned unfiltered when none were found, when no pattern remains, or
		// when the unresolved term was a number.
		if (!assoc.has() || !list.hasNext() || expr.index==NUMBER) {
			assoc.regain();
			return assoc;
		}
		Association result=assoc;
		assoc=new Association();
		assoc.con(con);
		if (divider)
			assoc.con(PN.SVALUE);
		selectElements1(index,result,list.cloneNext(),assoc);
		assoc.regain();
		return assoc;
	}

	/**
	 * Adds to assoc each SVALUE of result whose text matches the remaining pattern, with position
	 * walking through the text. An ellipsis lets the next term start anywhere later, while
	 * adjacent terms must follow after one separator character. A WORD may not follow once a
	 * quoted part has begun, a NUMBER term ends matching, and setting string to null rejects the
	 * candidate.
	 */
	void selectElements1 (int index,Association result,PList list,
	 Association assoc) throws IOException {
		String string;
		Concept previous=null;
		Concept con=null;
		con=result.getFirst(PN.SVALUE);
		while (con!=null) {
			int position,end;
			Expression expr;
			int index1=index;
			boolean interval=false;
			string=con.toString();
			int length=string.length();
			position=0;
			expr=(Expression)list.getFirst();
			while (expr!=null) {
				if (expr.index==ELLIPSIS) interval=true;
				else {
					if (position==length) {
						string=null;
						break;
					}
					Concept con1=expr.cnc;
					if (expr.index==NUMBER) {
						if (interval) {
							// After an ellipsis the number must be the trailing number, and a
							// quote after position rejects it; for "Box #12", indexOfNumber gives
							// 5.
							int number=indexOfNumber(string);
							if (number>0 && (string.indexOf('"',position)>=0
							 || string.indexOf('\'',position)>=0))
								number=-1;
							position=number;
						} else if (position>0) {
							if (string.charAt(position)==' ') position++;
							if (position==length) position=-1;
							else if (string.charAt(position)=='#') position++;
							else if (string.charAt(position)=='$') {
								position++;
								if (position==length ||
								 string.charAt(position)<'0' ||
                                 string.charAt(position)>'9')
									position=-1;
							} else position=-1;
						}
						String str=null;
						if (position>=0)
							str=Concept.numberString(string.substring(position));
						if (str==null) {
							string=null;
							break;
						}
						// A NUMBER term that carries a concept also requires the same normalized
						// number text.
						if (con1!=null && !con1.toString().equals(str))
							string=null;
						break;
					}
					String str=con1.toString();
					// str loses its delimiters. The opening delimiter is found first, by scanning
					// after an ellipsis or at the next character otherwise.
					if (expr.index!=WORD) {
						char left=str.charAt(0);
						str=str.substring(1,str.length()-1);
						if (index1==WORD) {
							if (interval) {
								while (position<length) {
									char right=string.charAt(position);
									if (right==left) break;
									if (right=='"' || right=='\'') {
										position=-1;
										break;
									}
									position++;
								}
								if (position==length) position=-1;
							} else if (left==string.charAt(position+1))
								position++;
							else position=-1;
							if (position<0)
								string=null;
							else {
								position++;
								index1=expr.index;
							}
						}
					} else if (index1!=WORD) {
						string=null;
						break;
					} else if (!interval) position++;

					if (string==null) break;
					if (interval) {
						end=position;
						position=string.indexOf(str,position);
						// A word found after a gap is rejected if the skipped text holds a quote
						// character.
						if (position>end && expr.index==WORD) {
							while (end<position) {
								char right=string.charAt(end);
								if (right=='"' || right=='\'') {
									position=-1;
									break;
								}
								end++;
							}
						}
					} else if (!string.startsWith(str,position))
						position=-1;
					if (position<0) {
						string=null;
						break;
					}
					position+=str.length();
					interval=false;
				}
			 	expr=(Expression)list.getNext();
			}
			if (string!=null) {

				// When the pattern ends in a bare number and the previous kept candidate shares
				// the prefix and its trailing number starts at the same place, only the later
				// candidate is kept.
				if (expr!=null && expr.cnc==null && !list.hasNext() &&
				 previous!=null) {
					String ref=previous.toString();
					if (ref.regionMatches(0,string,0,position) &&
					 indexOfNumber(ref)==position)
						assoc.clear(previous);
				}

				assoc.set(con);
				previous=con;
			}
			con=result.getNext(PN.SVALUE);
		}
	}

	/**
	 * Returns where the trailing number starts, or -1; the number must begin the string or follow
	 * '#' or '$'. "Box#12" gives 4, "x#3.25" gives 2, "12" gives 0, and "Box12" gives -1.
	 */
	int indexOfNumber (String string) {
		int length=string.length();
		char[] data=new char[string.length()];
		string.getChars(0,string.length(),data,0);
		length--;
		int position=length;
		while (position>=0) {
			char ch=data[position];
			if (ch<'0' || ch>'9') break;
               position--;
		}
		if (position==length) return -1;
		// A dot belongs to the number only when digits precede it; "a.5" fails here.
		if (position>0 && data[position]=='.' && position<length) {
			int dot=position;
			position--;
			while (position>=0) {
				char ch=data[position];
				if (ch<'0' || ch>'9') break;
               	position--;
			}
			if (position==dot-1) return -1;
		}
		if (position<0 || data[position]=='#' || data[position]=='$')
			return position+1;
		return -1;
	}

	/**
	 * Same lookup as selectElement but confined to con/VALUE, and an empty branch gives an empty
	 * result. A hit is recorded in db.def when that is set.
	 */
	Association selectObject (Concept con) throws IOException {
		Association assoc=new Association();
		db.base.con(con).con(PN.VALUE);
		if (!db.base.has()) {
			db.base.regain();
			return assoc;
		}
		assoc.con(con).con(PN.VALUE);
		Concept con1=null;
		Expression expr=(Expression)list.getFirst();
		while (expr!=null) {
			Concept con0=expr.cnc;
			if (con0==null) break;
			if (con1==null) con1=con0;
			else con1=new Concept(con1,PN.SVALUE,con0);
			expr=(Expression)list.getNext();
		}
		Concept con2;
		if (!last) con2=db.base.get(con1);
		else {
			if (con1!=null) {
				db.base.con(con1);
				db.base.con(PN.SVALUE);
				assoc.con(con1);
				assoc.con(PN.SVALUE);
			}
			db.base.see(PN.NUMBER);
			con2=db.base.getLast(PN.SVALUE);
		}
		if (con2!=null)
			assoc.set(con2);
		db.base.regain();
		assoc.regain();
		if (db.def!=null && assoc.has())
			db.def.set(con);
		return assoc;
	}

	/**
	 * Gathers every value under con/VALUE/chain into assoc1, narrowed to SVALUE/NUMBER when
	 * divider is set, then keeps those that pass selectElements1.
	 */
	Association selectObjects (Concept con) throws IOException {
		Concept con1=null;
		int index=WORD;
		boolean divider=false;
		Expression expr=(Expression)list.getFirst();
		while (expr!=null) {
			Concept con0=expr.cnc;
			if (con0==null) {
				list.getBack();
				if (expr.index==NUMBER) divider=true;
				break;
			}
			if (con1==null) con1=con0;
			else con1=new Concept(con1,PN.SVALUE,con0);
			if (expr.index!=WORD)
				index=expr.index;
			expr=(Expression)list.getNext();
		}
		Association assoc=new Association();
		db.base.con(con).con(PN.VALUE);
		db.base.con(con1);

		if (!db.base.has()) {
			db.base.regain();
			return assoc;
		}

		Association assoc1=assoc;
		assoc1.con(con1);
		if (divider) {
			if (con1!=null) {
				db.base.con(PN.SVALUE);
				assoc1.con(PN.SVALUE);
			}
			db.base.see(PN.NUMBER);
		}

		assoc1.set(db.base);
		db.base.regain();
		assoc=new Association();
		assoc.con(con).con(PN.VALUE);
		assoc.con(con1);
		if (divider && con1!=null)
			assoc.con(PN.SVALUE);
		selectElements1(index,assoc1,list.cloneNext(),assoc);
  		assoc.regain();
		if (db.def!=null && assoc.has())
			db.def.set(con);
		return assoc;
	}

	/**
	 * Pattern lookups run only with an ellipsis and no pending number; anything that found nothing
	 * falls through to insertElement or insertObject.
	 */
	Association describe (DataBase db) throws IOException {
		this.db=db;
		recognize();
		if (context==null || context==PN.aNull) {
			Association assoc;
			if (!last && many) assoc=selectElements();
			else assoc=new Association();
			if (!assoc.has()) assoc=insertElement();
			return db.insertClass(context,assoc);
		}
		Association assoc=null;
		Long1 memo=Memory.init();
		Concept con=context.getFirst(PN.VALUE);
		while (con!=null) {
			Association part;
			if (!last && many) part=selectObjects(con);
			else part=new Association();
			if (!part.has()) part=insertObject(con);
			if (assoc==null) assoc=part;
			else assoc.set(part);
			Memory.control(memo,db.base,context,assoc);
			con=context.getNext(PN.VALUE);
		}
		if (context.getSense0()==PN.OWN)
			assoc.set(context);
		return assoc;
	}

	/**
	 * Each bare NUMBER gets one more than the last stored NUMBER under the chain so far, or 1 when
	 * none exists; with 1, 2 and 3 stored, the new number is 4.
	 */
	Association insertElement () throws IOException {
		Concept con=null;
		Expression expr=(Expression)list.getFirst();
		while (expr!=null) {
			if (expr.index!=ELLIPSIS) {
				Concept con0=expr.cnc;
				if (expr.index==NUMBER && con0==null) {
					if (con!=null)
						db.base.con(con).con(PN.SVALUE);
					db.base.see(PN.NUMBER);
					con0=db.base.getLast(PN.SVALUE);
					int index=1;
					if (con0!=null)
						index=con0.toInteger()+1;
					con0=new Concept(index);
					db.base.regain();
				}
				if (con==null) con=con0;
				else con=new Concept(con,PN.SVALUE,con0);
			}
			expr=(Expression)list.getNext();
		}
		Association assoc=new Association();
		assoc.set(con);
		return assoc;
	}

	/**
	 * Like insertElement, but the number is counted under con/VALUE when designation is set and
	 * under NAME otherwise.
	 */
	Association insertObject (Concept con) throws IOException {
		Concept con1=null;
		Expression expr=(Expression)list.getFirst();
		while (expr!=null) {
			if (expr.index!=ELLIPSIS) {
				Concept con0=expr.cnc;
				if (expr.index==NUMBER && con0==null) {
					if (designation!=0)
						db.base.con(con).con(PN.VALUE);
					else db.base.con(PN.NAME);
					if (con1!=null)
						db.base.con(con1).con(PN.SVALUE);
					db.base.see(PN.NUMBER);
					con0=db.base.getLast(PN.SVALUE);
					int index=1;
					if (con0!=null)
						index=con0.toInteger()+1;
					con0=new Concept(index);
					db.base.regain();
				}
				if (con1==null) con1=con0;
				else con1=new Concept(con1,PN.SVALUE,con0);
			}
			expr=(Expression)list.getNext();
		}
		Association assoc=new Association();
		assoc.set(con);
		assoc.setSense(PN.VALUE);
		Association assoc1=new Association();
		assoc1.set(con1);
		return db.insertClass(assoc,assoc1);
	}
}
