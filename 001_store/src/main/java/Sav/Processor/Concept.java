/*
 * Converts names, numbers and joined names to and from a linked chain of Trace nodes: a head node
 * followed by marks, where marks up to 31 carry five-bit content and larger marks are notations
 * (string, number, specific, character sets) or connectors such as VALUE and SVALUE. Constructors
 * parse text through equipNumber or equipString, and toString rebuilds and caches the text. After
 * normal has run on a head whose mark is negative, that head mark holds the number of VALUE
 * connectors. analyse splits a chain at those connectors into name, value, meaning and definition
 * parts, and the getters cache and wrap these. compareTo orders concepts level by level, comparing
 * numbers by value.
 */
package Sav.Processor;

public class Concept implements Cloneable {
	/**
	 * Cached text form, set by equipString, the joining constructor or toString; null until then
	 * for concepts built from numbers or traces.
	 */
	String string;
	/**
	 * Parsed whole part of a number; -1 means not computed or not a number, and toInteger fills it
	 * on demand.
	 */
	int    integer;
	String fraction;
	Trace  identifier;

	/**
	 * These four traces are caches filled by analyse or the joining constructor; null means not
	 * yet computed.
	 */
	Trace  classDefn;
	Trace  classMean;
	Trace  className;
	Trace  classValue;
	/**
	 * Count of VALUE connectors; zero makes getName and getMean return this and getValue and
	 * getDefn return null.
	 */
	int    classLevel;

	public Concept (){
		integer = -1;
		identifier = new Trace(0);
	}

	/**
	 * countClassLevel normalises the cloned chain and leaves the VALUE count in its head mark.
	 */
	public Concept (Trace trace){
		integer = -1;
		identifier = (Trace)trace.clone();
		classLevel = countClassLevel(identifier);
	}

	/**
	 * A leading '$' followed by a digit, or a leading '#', selects number parsing; e.g. "$5" and
	 * "#12.5" are numbers while "$abc" takes the string path. A null or empty name leaves only the
	 * head node, so isNone is true.
	 */
	public Concept(String name){
		integer = -1;
		if (name == null || name.equals("")) {
			identifier = new Trace(0);
			return;
		}
		int len = name.length();
		if (len > PN.MAX_NAME_LENGTH) throw new NonRecognizableNameException(decodeText("")+PN.MAX_NAME_LENGTH+"");
		boolean isNumber = false;
		char chr = name.charAt(0);
		if (chr == '$' && len > 1) {
			chr = name.charAt(1);
			if (chr >= '0' && chr <= '9') {
				isNumber = true;
			}
		} else if (chr == '#'){
			isNumber = true;
		}
		if (isNumber) {
			equipNumber(name);
		} else {
			equipString(name);
		}
	}

	public Concept(int name){
		this(name, "");
	}
	public Concept(int name, String fraction){
		integer = -1;
		equipNumber(name, fraction);
	}

	/**
	 * Unlike the one-argument constructor, the caller chooses the parse, so "12" with false is
	 * tokenised as text.
	 */
	public Concept(String name, boolean isNumber){
		integer = -1;
		if (name.length() > PN.MAX_NAME_LENGTH) throw new NonRecognizableNameException(decodeText("")+PN.MAX_NAME_LENGTH+"");
		if (isNumber) {
			equipNumber(name);
		} else {
			equipString(name);
		}
	}

	/**
	 * For '$', the rest is parsed first, then a new head is put in front, and the old head node is
	 * reused as the SPECIFIC mark before the NUMBER mark.
	 */
	void equipNumber(String name){
		char chr = (name.length() > 0)? name.charAt(0) : 0;
		if (chr == '$') {
			equipNumber1(name.substring(1));
			Trace trace = new Trace(0);
			trace.next = identifier;
			identifier = trace;
			identifier.next.mark = PN.SPECIFIC;
			return;
		}
		if (chr == '#') {
			equipNumber1(name.substring(1));
			return;
		}
		equipNumber1(name);
	}
	/**
	 * Splits at the last '.': "12.50" gives whole part "12" and fraction "50". An empty name or a
	 * leading '.' is rejected. A whole part that Integer.parseInt refuses, including one above
	 * Integer.MAX_VALUE, is rethrown as NonRecognizableNumberException, and a negative one is
	 * rejected later.
	 */
	void equipNumber1(String name){
		int len = name.length();
		if (len == 0) throw new NonRecognizableNumberException(decodeText(""));
		String fraction = "";
		int index = name.lastIndexOf('.');
		if (index == 0) throw new NonRecognizableNumberException(decodeText(""));
		if (index > 0) {
			len = index;
			fraction = name.substring(len+1);
		}
		int integer = 0;
		try{
			integer = Integer.parseInt(name.substring(0, len));
		} catch (NumberFormatException e){
			throw new NonRecognizableNumberException(e.getMessage()+decodeText("")+Integer.MAX_VALUE+"");
		}
		equipNumber(integer, fraction);
	}
	/**
	 * Zeros are trimmed before the length and digit checks, so "50" keeps "5" and "00" becomes
	 * empty. The chain becomes head, a NUMBER node built from the integer with 31 and 5, then an
	 * ARITHMETICAL node built from the kept fraction digits added at the end.
	 */
	void equipNumber(int integer, String fraction){
		int i, size = fraction.length();
		char frac[] = new char[size];
		fraction.getChars(0, size, frac, 0);
		if (size > 0){
			// trailing zeros of the fraction are dropped
			while(size > 0 && (frac[size-1] == '0')) size --;
			if (size > 0) {
				if (size > PN.MAX_FRACTION_LENGTH) throw new NonRecognizableNumberException(decodeText(""));
				for( i = 0; i < size; i++) {
					if (frac[i] < '0' || frac[i] > '9') throw new NonRecognizableNumberException(decodeText(""));
				}
				fraction = new String(frac, 0, size);
			} else fraction = "";
		}
		if (integer > Integer.MAX_VALUE || integer < 0) throw new NonRecognizableNumberException(decodeText(""));
		this.integer = integer;
		this.fraction = fraction;
		this.identifier = new Trace(0);
		this.identifier.next = new Trace(integer, 31, 5);	
		this.identifier.next.mark = PN.NUMBER;
		if (size > 0) this.identifier.getLast().next = new Trace(PN.ARITHMETICAL, frac, size, 31);
	}

	/**
	 * A closed quote is stripped from the tokenised text but kept in the cached string; an
	 * unclosed one gets a closing quote added to the cache only. '"' selects STRING tokenising, a
	 * single quote plain tokenising.
	 */
	void equipString(String name){
		char chr;
		int len = name.length();
		string = name;
		chr = (len > 0)? name.charAt(0) : 0;
		if (chr == '"'){
			if (len == 1){
				string = decodeText("");
			} else if (name.charAt(len-1) != '"') {
				string = string + '"';
			} else name = name.substring(0, len-1);
			equip(PN.STRING, name);
			return;
		}
		if (chr == '\'') {
			if (len > 1){
				if (name.charAt(len-1) != '\'') string = string + '\'';
				else name = name.substring(0, len-1);
			}
			equip(0, name);
			return;
		}
		// '$' followed only by ASCII letters is specific; a lone "$" also qualifies because the
		// loop never runs.
		if (chr == '$'){
			int i;
			for(i = 1; i < len; i++){
				chr = name.charAt(i);
				if (chr < 'A' || (chr > 'Z' && chr < 'a') || chr > 'z') break;
			}
			if (i == len) {
				equip(PN.SPECIFIC, name); return;
			}
		}
		equip(0, name);
	}

	/**
	 * The Tokenizer yields a notation type per token with its text between start and pos. Each
	 * token adds one notation node followed by its content marks, which toString decodes back
	 * under the same notation.
	 */
	void equip(int type, String s){
		Trace trace = identifier = new Trace(0);
		Tokenizer tokenizer = new Tokenizer(s, type);
		while(tokenizer.hasMore()) {
			type = tokenizer.nextToken();
			trace.next = new Trace(type);
			trace = trace.next;
			int i = tokenizer.start, j;
			char chr;
			switch (type) {
			case PN.ARBITRARY1:
			case PN.ARBITRARY2:
			case PN.ARBITRARY3:
			case PN.ARBITRARY4:
				// each character is split into 5-bit groups
				while(i < tokenizer.pos) {
					chr = s.charAt(i++);
					switch(type){
					case PN.ARBITRARY4:
						trace.next = new Trace(chr >> 15 & 0x1F);
						trace = trace.next;
					case PN.ARBITRARY3:
						trace.next = new Trace(chr >> 10 & 0x1F);
						trace = trace.next;
					case PN.ARBITRARY2:
						trace.next = new Trace(chr >> 5 & 0x1F);
						trace = trace.next;
					case PN.ARBITRARY1:
						trace.next = new Trace(chr & 0x1F);
						trace = trace.next;
						break;
					}
				}
				break;

			case PN.RUSSIAN_C:
			case PN.RUSSIAN_N:
				// Each character is stored as its offset from the base 0xE0 or 0xC0, and toString
				// adds the same base back.
				if (type == PN.RUSSIAN_N) j = 0xE0; else j = 0xC0;
				while (i < tokenizer.pos) {
					trace.next = new Trace(s.charAt(i++) - j);
					trace = trace.next;
				}
				break;
			// Specific names keep only the notation node, without content.
			case PN.SPECIFIC:
				break;

			case PN.ARITHMETICAL:
			case PN.CAPITAL:
			case PN.NATURAL:
				// runs of blanks are collapsed
				char prev = '!';
				for(;i < tokenizer.pos; ){
					chr = s.charAt(i++);
					// Only the low five bits are kept, and toString restores the rest by OR-ing
					// 0x20, 0x40 or 0x60. prev starts non-blank, so one leading blank survives,
					// and "a  b" keeps a single blank.
					if (chr > ' ' || prev > ' ') {
						prev = chr;
						chr &= 0x1F;
						trace.next = new Trace(chr);
						trace = trace.next;
					}
				}
				break;
			}
		}
	}

	public String toString(){
		return toString(identifier);
	}
	String toString(Trace trace){
		// Any cached string wins over the chain passed in.
		if (string != null) return string;
		if (trace.next == null) return (string = "");
		int len = 0;
		// Sizes the buffer first: each number reserves room for its digits and a '.', and STRING
		// or ARITHMETICAL marks get an extra slot for a closing quote.
		for(Trace last = trace.next; last != null; last = last.next){
			if (last.mark == PN.NUMBER){
				while (last.next != null) {
					if (last.next.mark <= 31) {
						last = last.next;
					} else break;
				}
				len += PN.MAX_NUMBER_LENGTH + 1;		// max length
			} else {
				len ++;
				if (last.mark == PN.STRING || last.mark == PN.ARITHMETICAL) {
					len ++;
				}
			}
		}
		char res[] = new char[len];
		int i = 0;
		// Content before any notation mark is decoded as lowercase letters.
		int prev = PN.NATURAL;
		boolean quoted = false, apostrophy = false;
		for(Trace last = trace.next; last != null; last = last.next){
			if (last.mark > 31){
				// connectors close open quotes and reset the notation
				if (last.mark >= PN.LOWER_CONNECTION){
					if (quoted) {
						res[i++] = '"';
						quoted = false;
					} else if (apostrophy) {
						res[i++] = '\'';
						apostrophy = false;
					}
					// VALUE writes ':' and SVALUE a blank, matching how the joining constructor
					// builds its text.
					if (last.mark == PN.VALUE) res[i++] = ':';
					else if (last.mark == PN.SVALUE){
						res[i++] = ' ';
					}
					prev = PN.NATURAL;
					continue;
				}
				if (last.mark == PN.STRING) {
					res[i++] = '"';
					quoted = true;
				} else if (last.mark == PN.NUMBER){
					if (i > 0 && res[i] == ' ') res[i++] = '#';
				} else if (last.mark == PN.SPECIFIC){
					res[i++] = '$';
				}
				prev = last.mark;
				continue;
			}
			// content marks are decoded by the preceding notation
			switch(prev) {
			case PN.ARBITRARY4:
				res[i] |= last.mark << 15;
				last = last.next;
			case PN.ARBITRARY3:
				res[i] |= last.mark << 10;
				last = last.next;
			case PN.ARBITRARY2:
				res[i] |= last.mark << 5;
				last = last.next;
			case PN.ARBITRARY1:
				res[i] |= last.mark;
				i++;
				break;
			case PN.NUMBER:
				// All content marks after NUMBER form one integer, five bits each; marks 1 and 4
				// give (1<<5)|4 = 36.
				int temp = last.mark;
				while(last.next != null && last.next.mark <= 31) {
					last = last.next;
					temp = (temp<<5) | last.mark;
				}
				String n = Integer.toString(temp);
				temp = n.length();
				n.getChars(0, temp, res, i);
				i += temp;
				if (last.next != null && last.next.mark == PN.ARITHMETICAL) {
					res[i++] = '.';
				}
				break;
			case PN.ARITHMETICAL:
				// A fraction digit returns to itself: '5' is stored as 21, and 0x20|21 gives '5'
				// again. An apostrophe outside quotes asks for a closing one at the next connector
				// or at the end.
				res[i] = (char)(0x20 | last.mark);
				if (res[i++] == '\'' && quoted == false) apostrophy = true;
				break;
			case PN.NATURAL:
				res[i++] = (char)(0x60 | last.mark);
				break;
			case PN.CAPITAL:
				res[i++] = (char)(0x40 | last.mark);
				break;
			case PN.RUSSIAN_N:
				res[i++] = (char)(last.mark + 0xE0);
				break;
			case PN.RUSSIAN_C:
				res[i++] = (char)(last.mark + 0xC0);
				break;
			}
		}
		// A quote or apostrophe still open at the end is closed here.
		if (quoted) {
			res[i++] = '"';
		} else if (apostrophy) {
			res[i++] = '\'';
		}
		return string = String.valueOf(res, 0, i);
	}

	static int countClassLevel(Trace trace){
		normal(trace);
		return trace.mark;
	}
	static void normal(Trace trace){
		// normal works only once: a non-negative head mark means already normalised, and the VALUE
		// count is stored there at the end.
		if (trace.mark >= 0) return;
		int classLevel = 0, type = -1;
		Trace prev = trace, next = prev.next;
		for(; next != null; next = prev.next){
			// a repeated notation mark is removed
			if (next.mark == type) {
				prev.next = next.next;
				continue;
			}
			prev = next;
			if (next.mark <= 31) continue;
			// type survives content marks, so a second identical notation after content is still
			// dropped.
			if (next.mark < PN.LOWER_CONNECTION) {
				type = next.mark;
				continue;
			}
			if (next.mark == PN.VALUE) classLevel++;
			// A connector followed straight by content gets a NATURAL node inserted, so that
			// content is decoded as lowercase letters.
			if (next.next != null && next.next.mark <= 31){
				type = PN.NATURAL;
				Trace content = next.next;
				prev.next = new Trace(type);
				prev = prev.next;
				prev.next = content;
			} else type = -1;
		}
		trace.mark = classLevel;
	}

	/**
	 * This overloads equals(Object) rather than overriding it, so collections do not use it.
	 */
	public boolean equals(Concept concept){
		return identifier.equals(concept.identifier);
	}

	/**
	 * Reads from the chain only when the whole part is not cached; the fraction comes from the
	 * content after the first ARITHMETICAL mark, each mark OR-ed with 0x20. Non-numbers return -1
	 * with an empty fraction.
	 */
	public int toInteger(){
		if (integer >= 0) return integer;
		fraction = "";
		if (identifier.next != null && identifier.next.mark == PN.NUMBER) {
			Trace next = identifier.next;
			integer = next.toInteger(31,5);
			for(next = next.next; next != null; next = next.next) {
				if (next.mark == PN.ARITHMETICAL) break;
			}
			if (next != null){
				StringBuffer buf = new StringBuffer();
				for(next = next.next; next != null; next = next.next){
					if (next.mark > 31) break;
					buf.append((char)(0x20 | next.mark));
				}
				fraction = buf.toString();
			}
			return integer;
		}
		return -1;
	}

	public String toFraction(){
		toInteger();
		return fraction;
	}

	public boolean isNumber(){
		return (identifier.next != null && identifier.next.mark == PN.NUMBER);
	}

	public boolean isString(){
		return (identifier.next != null && identifier.next.mark == PN.STRING);
	}

	public boolean isQuote(){
		if (identifier.next == null) return false;
		// The apostrophe's low five bits are 0x27 & 0x1F = 7.
		if (identifier.next.mark == PN.ARITHMETICAL) {
			Trace trace = identifier.next;
			if (trace.next != null && trace.next.mark == ('\'' & 0x1F)) return true;
		}
		return false;
	}

	public boolean isSpecific(){
		return (identifier.next != null && identifier.next.mark == PN.SPECIFIC);
	}
	
	public boolean isNone(){
		return (identifier.next == null);
	}

	/**
	 * Each getter computes the parts once through analyse and wraps the cached trace in a new
	 * concept.
	 */
	public Concept getName(){
		if (classLevel == 0) return this;
		if (className == null) analyse();
		return new Concept(className);
	}

	public Concept getValue(){
		if (classLevel == 0) return null;
		if (classValue == null) analyse();
		return new Concept(classValue);
	}

	public Concept getMean(){
		if (classLevel == 0) return this;
		if (classMean == null) analyse();
		return new Concept(classMean);
	}

	public Concept getDefn(){
		if (classLevel == 0) return null;
		if (classDefn == null) analyse();
		return new Concept(classDefn);
	}

	/**
	 * The chain is cut at the first VALUE to copy the name, and the part from that VALUE onward is
	 * copied as the value; the link is then restored. The walk stops at the classLevel-th VALUE,
	 * where everything before it becomes the definition, with a head mark one lower. classMean
	 * shares the nodes after that VALUE without copying them.
	 */
	void analyse(){
		if (classLevel == 0) {
			classMean = identifier;
			className = identifier;
			return;
		}
		Trace trace  = identifier;
		int level = 0;
		Trace next = null;
		for(; trace.next != null; trace = trace.next){
			next = trace.next;
			if (next.mark == PN.VALUE) {
				level ++;
				if (level == 1){
					Trace trace0 = trace.next;
					trace.next = null;
					className = new Trace(0);
					className.insert(identifier);
					classValue = new Trace();
					classValue.insert(trace0);
					trace.next = trace0;
				}
				if (level == classLevel) break;
			}
		}
		next = trace.next;
		trace.next = null;
		classDefn = new Trace(identifier.mark-1);
		classDefn.insert(identifier);
		trace.next = next;
		Trace trace0 = trace.next;
		classMean = new Trace(0);
		classMean.next = trace0.next;
	}

	/**
	 * Only VALUE and SVALUE are accepted. The text is joined only when both sides have a cached
	 * string, and only VALUE raises the level. When the right side's head mark is zero, the
	 * meaning and definition are preset.
	 */
	public Concept(Concept concept, int operation, Concept concept1){
		integer = -1;
		String conn = "";
		if (operation == PN.VALUE) {
			conn = ":";
		} else if (operation == PN.SVALUE) {
			conn = " ";
		} else throw new NonRecognizableConnectException();
		if (concept.string != null && concept1.string != null) string = concept.string + conn + concept1.string;
		identifier = new Trace(concept.identifier.mark + concept1.identifier.mark);
		classLevel = concept.classLevel + concept1.classLevel;
		Trace trace0 = identifier.insert(concept.identifier);
		trace0.next = new Trace(operation);
		trace0.next.insert(concept1.identifier);
		if (operation != PN.VALUE) return;
		identifier.mark ++;
		classLevel ++;
		if (identifier.mark == 0) {
			className = identifier;
			classValue = concept1.identifier;
		}
		if (concept1.identifier.mark == 0) {
			classMean = concept1.identifier;
			classDefn = identifier;
		}
	}
	public int getNotation(){
		return getNotation(0);
	}

	/**
	 * Returns the last notation seen at or before position level (0-based); e.g. for NATURAL, a,
	 * b, level 2 gives NATURAL. It returns -1 past the end.
	 */
	public int getNotation(int level){
		int notation = -1, i = 0;
		for(Trace trace = identifier.next; trace != null; trace = trace.next){
			if (trace.mark > 31) notation = trace.mark;
			if ((i ++) == level) return notation;
		}
		return -1;
	}
	/**
	 * Prefix marks map straight to their leading character. Otherwise a short chain is built from
	 * the notation and enough content marks for one character, then decoded.
	 */
	public char getFirstChar(){
		Trace next = identifier.next;
		if (next == null) return 0;
		if (next.mark == PN.SPECIFIC) return '$';
		if (next.mark == PN.STRING) return '"';
		if (next.mark == PN.NUMBER) return '#';
		if (next.mark == PN.VALUE) return ':';
		Trace trace = new Trace(0);
		Trace next1 = trace.next = new Trace(next.mark);
		Trace next2 = next;
		next1.next = new Trace(next2.next.mark);
		switch(next.mark){
		case PN.ARBITRARY4:
			next2 = next2.next;
			next1 = next1.next = new Trace(next2.mark);
		case PN.ARBITRARY3:
			next2 = next2.next;
			next1 = next1.next = new Trace(next2.mark);
		case PN.ARBITRARY2:
			next2 = next2.next;
			next1 = next1.next = new Trace(next2.mark);
		case PN.ARBITRARY1:
			next1.next = new Trace(next2.next.mark);
			break;
		}
		return (string != null ? string : new Concept(trace).toString()).charAt(0);
	}

	/**
	 * Parses as the one-argument constructor does and returns the rebuilt text only for numbers,
	 * so trailing fraction zeros are already dropped.
	 */
	public static String numberString(String number){
		Concept concept = new Concept(number);
		return concept.isNumber()? concept.toString() : null;
	}
	public static boolean isNumber(String number){
		return numberString(number) != null;
	}

	/**
	 * Stricter than equipString: a lone "$" is not specific here.
	 */
	public static boolean isSpecific(String sp){
		int len = sp.length();
		if (len == 0) return false;
		char chr = sp.charAt(0);
		if (chr != '$' || len == 1) return false;
		for(int i = 1; i < len; i++){
			chr = sp.charAt(i);
			if (chr < 'A' || (chr > 'Z' && chr < 'a') || chr > 'z') return false;
		}
		return true;
	}

	public String toIdString(){
		StringBuffer sBuf = new StringBuffer();
		for(Trace trace = identifier.next; trace != null; trace=trace.next){
			sBuf.append(trace.mark);
			if (trace.next != null) sBuf.append("");
		}
		return sBuf.toString();
	}

	/**
	 * While either side still has VALUE levels, the names are compared and then the values. A side
	 * that runs out first gives null and sorts lower. Finally, the two original concepts are
	 * compared whole.
	 */
	public int compareTo(Concept concept){
		Concept left = this;
		Concept right = concept;
		for(;;){
			if (left == null) return -1;
			if (right == null) return 1;
			int nameLeft = left.classLevel();
			int nameRight = right.classLevel();
			if (nameLeft == 0 && nameRight == 0) break;
			int result = left.getName().compareTo1(right.getName());
			if (result != 0) return result;
			left = left.getValue();
			right = right.getValue();
		}
		return compareTo1(concept);
	}

	public int classLevel(){
		return countClassLevel(identifier);
	}

	/**
	 * The chains are compared up to their first NUMBER mark; when these match, a side with a
	 * number sorts after. Whole parts compare by node count first, so a longer run of groups is
	 * larger, then by marks. Fractions are compared last, and a side with a fraction sorts after.
	 */
	int compareTo1(Concept concept){
		Trace trace0 = identifier;
		Trace trace1 = concept.identifier;
		Trace num0 = trace0.seek(PN.NUMBER);
		Trace num1 = trace1.seek(PN.NUMBER);
		if (num0 != null) {
			trace0 = trace0.copy(num0);
		}
		if (num1 != null){
			trace1 = trace1.copy(num1);
		}
		int result = trace0.compareTo(trace1);
		if (result != 0 || num0 == num1) return result;
		if (num0 != null && num1 == null) return 1;
		if (num0 == null && num1 != null) return -1;
		trace0 = num0; trace1 = num1;
		Trace frac0 = trace0.seek(PN.ARITHMETICAL);
		Trace frac1 = trace1.seek(PN.ARITHMETICAL);
		if (frac0 != null){
			trace0 = trace0.copy(frac0);
		}
		if (frac1 != null){
			trace1 = trace1.copy(frac1);
		}
		int size0 = trace0.count();
		int size1 = trace1.count();
		if (size0 == size1) result = trace0.compareTo(trace1);
		else if (size0 < size1) result = -1;
		else if (size0 > size1) result = 1;
		if (result != 0 || frac0 == frac1) return result;
		if (frac0 != null && frac1 == null) return 1;
		if (frac0 == null && frac1 != null) return -1;
		return frac0.compareTo(frac1);
	}

	/**
	 * XORs each character with a repeating five-entry key, chosen by position; the output is as
	 * long as the input.
	 */
	private static String decodeText(String str){
		char[] data = str.toCharArray();
		for(int i = 0, size = data.length; i < size; i++)
			data[i] ^= new int[]{56,26,23,120,21}[i % 5];
		return new String(data);
	}
}
