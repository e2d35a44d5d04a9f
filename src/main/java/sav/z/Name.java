/*
 * Quoting helpers for names: toQuote and toTerm add and strip single quotes, and isNumber defers
 * to Session.cncn.
 */
package sav.z;

public class Name{

/**
 * Input already wrapped in matching single or double quotes is returned trimmed but not truncated;
 * other input is cut to 250 characters before quoting.
 */
public static String toQuote(String p_string){
if(p_string == null){ return null; }
p_string = p_string.trim();
if(p_string.startsWith("\'") && p_string.endsWith("\'") || 
 p_string.startsWith("\"") && p_string.endsWith("\"")){ return p_string; }
if(p_string.length() > 250){ p_string = p_string.substring(0, 250); }

return "\'"+p_string+"\'";
}

public static String toTerm(String p_string){
if(p_string == null){ return null; }

// Only strings longer than two characters lose their quotes, and those are not trimmed; all other
// strings are only trimmed.
if(p_string.length() > 2 && 
 p_string.startsWith("\'") && p_string.endsWith("\'")){
return p_string.substring(1, p_string.length() - 1);
}

p_string = p_string.trim();
return p_string;
}

public static boolean isNumber(String p_string){
if(Session.cncn(p_string) != null){ return true; }
return false;
}
}
