package Sav.X;

public class X {

	public static int STEP = 1;

	public static String
		N = "@N",
		T = "@T";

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

	public static boolean debug = false;
}
