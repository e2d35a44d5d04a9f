/*
 * Maps access roles between lowercase names and ordered numeric levels, and holds one user's name,
 * password, level, service and context.
 */
package sav.z;

import java.util.Hashtable;

public class User
{
	public static final int NONAME = -2;
	public static final int NOPASSW = -1;
	public static final int NONE = 0;
	public static final int RECALL = 9;
	public static final int READ = 10;
	public static final int WRITE = 20;
	public static final int RECORD = 21;
	public static final int EDIT = 30;
	public static final int MANAG = 40;
	public static final int ADMIN = 50;
	
	String name;
	String password;
	
	/**
	 * Matches by lowercase prefix, so "Readonly" gives READ and any text starting with "no" gives
	 * NONE; null or unmatched text also gives NONE.
	 */
	public static int access (String role)
	{
		if (role == null) return NONE;
		String type = role.toLowerCase ();
		if (type.startsWith ("no")) return NONE;
		if (type.startsWith ("recall")) return RECALL;
		if (type.startsWith ("record")) return RECORD;
		if (type.startsWith ("read")) return READ;
		if (type.startsWith ("write")) return WRITE;
		if (type.startsWith ("edit")) return EDIT;
		if (type.startsWith ("manag")) return MANAG;
		if (type.startsWith ("admin")) return ADMIN;
		return NONE;
	}
	
	/**
	 * Reverses access(String): MANAG gives "manage", which access maps back through its "manag"
	 * prefix, and NONAME, NOPASSW or any other level gives null.
	 */
	public static String role (int input)
	{
		String role;
		switch (input)
		{
		case NONE:
			role = "none"; break;
		case RECALL:
			role = "recall"; break;
		case RECORD:
			role = "record"; break;
		case READ:
			role = "read"; break;
		case WRITE:
			role = "write"; break;
		case EDIT:
			role = "edit"; break;
		case MANAG:
			role = "manage"; break;
		case ADMIN:
			role = "admin"; break;
		default:
			role = null;
		}
		return role;
	}
	
	public static String pureRole (String role)
	{
		// A leading quote is taken to pair with the final character, and both are dropped: 'read'
		// becomes read.
		if (role != null && role.startsWith ("'")) return role.substring (1, role.length()-1);
		return role;
	}
	
	public static String mode (int input)
	{
		String mode;
		switch (input)
		{
		case NONE:
			mode = "None"; break;
		case RECALL:
			mode = "Recall"; break;
		case RECORD:
			mode = "Record"; break;
		case READ:
			mode = "Read"; break;
		case WRITE:
			mode = "Write"; break;
		case EDIT:
			mode = "Edit"; break;
		case MANAG:
			mode = "Manag"; break;
		case ADMIN:
			mode = "Admin"; break;
		default:
			mode = null;
		}
		return mode;
	}
	
	/**
	 * Starts at NONAME and changes only through access(int).
	 */
	int access = NONAME;
	public String service = "";
	public Hashtable context = new Hashtable ();
	
	Session ss;
	
	/**
	 * @param username value null or empty string means noname
	 * @param password value null or empty means nopassword
	 */
	
	public User (String username, String password)
	{
		// Null becomes empty text, so name() and password() give "" rather than null for missing
		// input.
		if (username == null) username = "";
		if (password == null) password = "";
		name = username;
		this.password = password;
	}
	
	public User ()
	{
		name = "";
		password = "";
	}
	
	public void init (String username, String password)
	{
		if (username == null) username = "";
		if (password == null) password = "";
		name = username;
		this.password = password;
	}
	
	public String name ()
	{
		return name;
	}
	
	public String password ()
	{
		return password;
	}
	
	public int access ()
	{
		return access;
	}
	
	public int access (int level)
	{
		return access = level;
	}
	
	public String role ()
	{
		return User.role (access ());
	}
	
}
