/*
 * Holds shared constants and a check that trims a root string and throws IllegalArgumentException
 * if it contains any character listed in cs.
 */
package sav.z;

class X {
	static int STEP = 1;

	static String N = "@N"; // 0x40,0x4E

	static String T = "@T";

	final static String cs = "$* {[(}]).^/\\|~=,;<>";

	static boolean debug = false;

	static String testRoot(String root) {
		if (root == null)
			return null;
		root = root.trim();
		char[] ca = root.toCharArray();
		for (int i = 0; i < ca.length; i++)
			if (cs.indexOf(ca[i]) >= 0)
				throw new IllegalArgumentException("Inadmissible '" + ca[i] + "' symbol in '" + root + "' root");
		return root;
	}
}
