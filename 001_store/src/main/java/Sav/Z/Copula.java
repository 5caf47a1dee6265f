/*
 * Classifies the next separator in a Statement's text and moves stm.pos past whatever it consumes.
 * equip takes the first non-space character, finds its kind from letters or the KEYS table, and
 * checks it against the previous expression and copula held in the Statement. A separator that is
 * not acceptable is reported as "Missing copula" and replaced by a colon.
 */
package Sav.Z;

import Sav.TParser.Fielder;

class Copula implements Lexis {

	String text;
	int position,index;
	char look;

	Copula (Statement stm) {
		text=stm.text;
		equip(stm);
	}

	Copula (String text,int position,int index,char look) {
		this.text=text;
		this.position=position;
		this.index=index;
		this.look=look;
	}

	void equip (Statement stm) {
		int index1=0;
		int end=stm.end;
		position=Fielder.passSpace(text,stm.pos,end);
		if (position==end) {
			index=TERMINATION;
			look=';';
			stm.pos=position;
			return;
		}
		char look1=text.charAt(position);
		// stm.end is cut to just after the terminator, so nothing further is read.
		if (look1==';' || look1=='>') {
			index=TERMINATION;
			look=';';
			stm.pos=position+1;
			stm.end=stm.pos;
			return;
		}
		if (look1>='a' && look1<='z' || look1>='A' && look1<='Z')
			 index1=WORD;
		else {
			index1=KEYS.indexOf(look1);
			if (index1<0) index1=WORD;
		}
		// A term character is left unconsumed and the copula becomes SPACE. A one-character
		// previous expression whose copula symbol repeats this character is reported and skipped
		// by recursing.
		if (index1<=WORD) {
			if (stm.express.index!=NONE && stm.express.
			 end-stm.express.begin==1 && stm.express.copula.look==look1) {
				new Error(stm,position,
				 "Duplicate "+look1+" symbol");
				stm.pos=position+1;
				equip(stm);
				return;
			}
			index=SPACE;
			stm.pos=position;
		} else {
			index=index1;
			stm.pos=position+1;
		}
		look=look1;
		char left;
		switch (index1) {
			case SPECIFICATION:		//'$'
			if (stm.express.index==NONE)
				return;
			// After an expression, a '$' directly followed by a letter or quote falls through to
			// the missing-copula error.
			if (position+1<end) left=text.charAt(position+1);
			else left=';';
			if (left>='a' && left<='z' || left>='A' && left<='Z' ||
			 left=='\'' || left=='"')
				break;
			return;

			case ELLIPSIS:		//'*'
			if (stm.express.index>=NUMBER && stm.express.index<=WORD)
				return;
			break;

			case NUMBER:
			case STRING:
			case QUOTE:
			case WORD:
			if (stm.express.index==WORD ||
			 stm.express.index==NONE)
				return;
			if (stm.express.index==ELLIPSIS) {
				if (Combination.basic) {
					new Error(stm,position,
					 "Missing copula for non-commercial version");
					index=COLON;
					look=':';
				}
				return;
			}
			break;

			case BRACE:		//'{'
			case BRACKET:		//'['
			if (stm.express.index==NONE)
				return;
			// The bracket is left unread for the next expression, and an implied colon is
			// reported.
			stm.pos--;
			break;

			case PARENTHESIS:		//'('
			if (stm.copula!=null && stm.copula.index==PARENTHESIS_TERM
			 || stm.express.index==SPECIFICATION)
				return;
			// Any other '(' yields an implied ')' copula and is left unread.
			index=PARENTHESIS_TERM;
			look=')';
			stm.pos--;
			return;

			case BRACE_TERM:
			case BRACKET_TERM:
			case PARENTHESIS_TERM:
			index=TERMINATION;
			return;

			case RANGE:
			case COLON:
			return;

			case DIVIDE:	//'/'
			case LEFT_SLASH:
			case RIGHT_SLASH:
			stm.pos=Fielder.passSpace(text,stm.pos,end);
			if (stm.pos==end) left=';';
			else left=text.charAt(stm.pos);
			// A ':' after '/' is reported and equip runs again, so the colon replaces the divider.
			// A slash after a non-ellipsis expression, or after a copula below EXTRACTION other
			// than an opening bracket, becomes RIGHT_SLASH.
			if (index1==DIVIDE) {
				if (left==':') {
					new Error(stm,position,
					 "Unexpected '/' divider before ':'");
					equip(stm);
				}
			} else if (stm.express.index!=NONE && stm.express.index!=ELLIPSIS ||
			 stm.copula!=null && stm.copula.index<EXTRACTION &&
			 stm.copula.index!=BRACE && stm.copula.index!=BRACKET &&
			 stm.copula.index!=PARENTHESIS)
				index=RIGHT_SLASH;
			else index=LEFT_SLASH;
			return;

			case INEQUALITY:
			case EQUALITY:
			stm.pos=Fielder.passSpace(text,stm.pos,end);
			if (stm.pos==end) left=';';
			else left=text.charAt(stm.pos);
			// A closing symbol or the end makes this DECLARATION. Anything else becomes EXTRACTION
			// when no expression precedes it and the previous copula is absent, an opening
			// bracket, or at least INEQUALITY.
			if (left!='>' && left!=';' && left!=',' &&
			 left!=')' && left!=']' && left!='}') {
				if (stm.express.index==NONE && (stm.copula==null ||
				 stm.copula.index>=INEQUALITY || stm.copula.index==BRACE ||
				 stm.copula.index==BRACKET || stm.copula.index==PARENTHESIS))
					index=EXTRACTION;
			} else index=DECLARATION;
			return;

			case COMMA:
			return;

			default:
			break;
		}
		new Error(stm,position,"Missing copula");
		index=COLON;
		look=':';
		return;
	}
}
