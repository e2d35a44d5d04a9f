/*
 * Shared constants and static helpers that split delimited text and classify tokens. The token
 * kinds are $Name markers, plain or quoted denotations, int-range numbers and name:value class
 * prefixes. The helpers hold no state except the mutable charset field.
 */
package sav.outfit;

import java.util.Vector;

public class ZC
{
	public final static String NL = System.getProperty( "line.separator");
	public final static String SPECIAL = "*#[{(]}).^:/\\|~=,;<>";
	public final static String KEYS = "$*#[{(]})^:/\\|~=,;<>";

	public final static int ATV = 0;
	public final static int ATR = 1;
	public final static int ATQ = 2;
	public final static int ATO = 3;


	public static String charset = "UTF-8";
	public static Vector vector( String text)
	{
		return vector( text, ';');
	}
	public static Vector vector( String text, char delimiter)
	{
		Vector v = new Vector();
		// A null text gives an empty vector. Items that isSpecific accepts are dropped, and items
		// are trimmed unless the delimiter is a space.
		if( text == null) return v;
		for( Fielder f = new Fielder( text, delimiter); f.hasNext();){
			String item = f.next();
			if( delimiter != ' ') item = item.trim();
			if( isSpecific( item)) continue;
			v.addElement( item);
		}
		return v;
	}
	/**
	 * Returns true only for a '$' followed by one or more ASCII letters: "$Ab" passes, while "$",
	 * "$a1" and "" fail.
	 */
	public static boolean isSpecific( String s)
	{
		int length = s.length();
		if( length == 0) return false;
		char ch = s.charAt( 0);
		if( ch == '$' && length != 1){
			for( int i=1; i<length; i++){
				char c =  s.charAt( i);
				if(!(
					'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z'
					)
				) return false;
			}
		} else return false;
		return true;
	}
	public static boolean isDenotation( String s)
	{
		int length = s.length();
		if( length == 0) return false;
		char ch = s.charAt( 0);
		// A first character at or above '?' rules the string out, so anything starting with a
		// letter fails. A quoted string whose last character is the same quote passes at once.
		if( ch >= '?') return false;
		else if( (
			ch == '\'' ||
			ch == '"'
			) && length > 1 && s.charAt( length-1) == ch
		) return true;
		// Otherwise any SPECIAL character, or a '$' starting a $Name tail, rejects it: "12"
		// passes, "1:2" fails.
		for( int i=0; i<length; i++){
			char c =  s.charAt( i);
			if( SPECIAL.indexOf( c) >= 0) return false;
			else if( c == '$' && isSpecific( s.substring( i, length))) return false;
		}
		return true;
	}

	/*
	* Return true if it is Java number, or integer
	*/
	public static boolean isNumber( String number)
	{
		int length = number.length();
		if( length == 0) return false;
		// The last dot splits the integer and fraction parts, and a leading or trailing dot fails.
		// The integer part must parse as an int, so "1.2.3" fails on "1.2".
		int p = number.lastIndexOf( '.');
		if( p == 0 || p == length-1) return false;
		String fraction = "";
		if( p >0) fraction = number.substring( p+1);
		else p = length;
		try{
			Integer.parseInt( number.substring( 0, p));
		} catch( NumberFormatException exc) {
			return false;
		}
		if( p == length) return true; // integer
		int flength = fraction.length();
		char cs[] = new char[ flength];
		fraction.getChars( 0, flength, cs, 0);
		// ignore trailing zeros of the fraction
		for( ; flength > 0 && cs[ flength-1] == '0'; flength--);
		if( flength > 6) return false;
		if( flength > 0) {
			try{
				Integer.parseInt( fraction);
			} catch( NumberFormatException exc) {
				return false;
			}
		}
		return true; // Java compatible number
	}
	public static boolean isClassName( String object, String name)
	{
		if( !object.startsWith( name)) return false;
		int p = name.length();
		// The name must be followed directly by ':'. With name "size", "size:10" passes and
		// classValue returns "10", while "size" and "sizes:1" fail.
		if( object.length() <= p) return false;
		char ch = object.charAt( p);
		if( ch != ':') return false;
		return true;
	}
	public static String classValue( String object, String name)
	{
		if( !isClassName( object, name)) return null;
		int p = name.length();
		return object.substring( p+1);
	}
	public static String noQuotes( String quote)
	{
		if( quote.length() < 2) return quote;
		char ch = quote.charAt( 0);
		if( ch != '\'' && ch != '"') return quote;
		// The first and last characters are removed once the first is a quote; the last character
		// is not checked.
		return quote.substring( 1, quote.length()-1);
	}

}
