package Sav.X;

public class X {

	public static int STEP = 1;

	public static String
		N = "@N",
		T = "@T";

	/**
	 * ':' is not listed, so colon-separated root paths pass; setRoot splits them.
	 */
	final static String cs = "$* {[(}])^/\\|~=,;<>";

	public static String testRoot(String str) {
		if(str == null) return null;
		str = str.trim();
		char[] chars = str.toCharArray();
		for(int i = 0; i < chars.length; i++)
			if(cs.indexOf(chars[i]) >= 0)
				throw new IllegalArgumentException("Inadmissible '"+chars[i]+"' symbol in '"+str+"' root");
		return str;
	}

	static String
		word = "[\\p{L}_][\\p{L}\\p{N}_.-]*",
		name = word+"(:"+word+")*", // an XML name, a Z class path
		plain = word+"( "+word+")*|\\d{1,9}(\\.\\d{1,6})?"; // a Z word, combination or number

	/**
	 * Trimmed words, space-joined words and numbers up to 9 digits with up to 6 decimals stay
	 * bare; others are quoted: 12.5 stays, a+b becomes "a+b".
	 */
	static String term(String value) { // an attribute value as a table cell
		value = value.trim();
		if(value.length() == 0 || value.matches(plain)) return value;
		return '"'+value+'"';
	}

	public static boolean debug = false;
}
