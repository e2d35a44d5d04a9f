/*
 * Splits text into fields at a delimiter character while skipping whitespace, comments opened by
 * comment0 and closed by comment1, and quoted runs, so a delimiter inside a comment or quotes does
 * not end a field. The instance keeps a scan position pos that hasNext, nextPos and next advance.
 * hasNext first steps over blank space and comments, and nextPos needs pos below length. Static
 * helpers do the same skipping on any string, and shrinkSpace and shrink compact text. comment0
 * and comment1 are static, so setComment changes them for every Fielder and for the static
 * helpers.
 */
package sav.outfit;

import java.util.StringTokenizer;
import java.util.Vector;

public class Fielder 
{
 public static final String DEVS   = "[{(]})^:/\\|~=,;<>";
 public static boolean      PASS_COMMENT = true;
 static char                comment0 = '<', comment1 = '>';
 /**
  * Index of the first newline met by the latest passSpace or passComment call, or -1 if none.
  */
 public int nl = -1;

 static char DELIMITER = ';';
 String text;
 int    length, pos;
 char   delimiter;
 public boolean passComment = true;
 public Fielder (String text)
 {
  this (text, 0, DELIMITER);
 }
 public Fielder (String text, int pos)
 {
  this (text, pos, DELIMITER);
 }
 public Fielder (String text, char delimiter)
 {
  this (text, 0, delimiter);
 }
 public Fielder (String text, int pos, char delimiter)
 {
  this.text = text;
  this.pos = pos;
  this.delimiter = delimiter;
  length = text.length (); 
 }
 /**
  * delimiter stays char 0 here, which is below POSITION, so nextPos takes the nextPos1 path and
  * any control character, such as a line break, ends a field.
  */
 public Fielder (String text, int pos0, int pos1)
 {
  this.text = text;
  this.pos = pos0;
  this.length = pos1;
 } 
 public void setComment (char start, char finish)
 {
  comment0 = start;
  comment1 = finish;
 }
 public void init ()
 {
  pos = 0;
 }
 public int  passSpace()
 {
  pos = passSpace (pos);
  return pos;
 }
 int  passSpace(int position)
 {
  nl = -1;
  int pos;
  char c = 0;
  for (pos = position; pos < length; pos++)
  {
   c = text.charAt (pos); 
   if (c == 0x0A && nl < 0) nl = pos; //position of first n/l
   if (c <= 0x20 || c == 0xA0) continue;
   else break;
  }
  if (pos == length || c != comment0) return pos;
  if (!passComment) return pos;
  pos = passComment (text, pos, comment1);
  // A newline seen before the comment stays the first one.
  int nl0 = nl;
  pos = passSpace (pos);
  if (nl0 >= 0) nl = nl0;
  return pos;
 }
 /**
  * Starts on the opening character and returns the index after finish, or the scan end if the
  * comment is unclosed; a finish inside quotes does not count, unless the quote is never closed.
  */
 public int  passComment (int position, char finish)
 {
  nl = -1;
  int pos, pos1;
  pos = position + 1;
  char c, quote;
  while (pos < length) 
  {
   c = text.charAt (pos); 
   if (c == 0x0A && nl < 0) nl = pos; //position of first n/l
   if (c == finish) return ++pos;
   if (c != '\'' && c != '"') {pos++; continue;} 
   quote = c;
   pos1 = passQuote (text, pos, quote);
   if (pos1 < length) pos = pos1;
   else pos++;
  }
  return pos;
 } 
 public boolean hasNext () 
 {
  int pos_ = passSpace (pos);
  if (pos_ != pos) pos = pos_;
  if (pos < length) return true;
  return false; 
 }
 public int  nextPos()
 {
  if (pos >= length) 
    throw new IndexOutOfBoundsException ("pos = " + pos + " for " + text); 
  // A delimiter at or below a space selects nextPos1, which skips neither comments nor spaces
  // inside a field.
  if (delimiter <= POSITION) return nextPos1();
  pos = passSpace (pos);
  char c, quote;
  while (pos < length) 
  {
   c = text.charAt (pos);
   if (c == delimiter) return ++pos;
   if (c == comment0 && passComment) pos = passComment (text, pos, comment1);
   else if (c == '"' || c == '\'')
   {
    quote = c;
    pos = passQuote (text, pos, quote);
   }
   else pos++;
   pos = passSpace (pos);
  }
  return pos;
 }
 final static char POSITION = ' ';
 int  nextPos1()
 {
  pos = passSpace (pos);
  char c, quote;
  while (pos < length) 
  {
   c = text.charAt (pos);
   // With a control-character delimiter, any character below a space ends the field.
   if (delimiter < POSITION && c < POSITION) return ++pos;
   if ((c == delimiter)) return ++pos;
   if (c == '"' || c == '\'') 
   {
    quote = c;
    pos = passQuote (text, pos, quote);
   }
   else pos++;
  }
  return pos;
 }
 /**
  * Drops the delimiter and trims the field: "a; 'b;c' ;d" with ';' yields a, 'b;c' and d, with the
  * quotes kept.
  */
 public String next() 
 {
  int pos_ = this.pos;
  int pos1 = nextPos ();
  String str;
  if (pos1 <= length && text.charAt (pos1 - 1) == delimiter) 
  str = text.substring (pos_, pos1 -1);
  else str = text.substring (pos_, pos1);
  return str.trim ();
 }
 public String nextField() {return next();}
 
 /**
  * Reads from the current pos, not from 0, and then rewinds pos to 0.
  */
 public Vector fields ()
 {
  Vector v = new Vector ();
  while (hasNext ())
  {
   String str = next ();
   v.add (str); 
  }
  init ();
  return v;
 }
 public int size ()
 {
  int size = 0;
  while (hasNext ())
  {
   nextPos ();
   size++;
  }
  init ();
  return size;
 }
 public static int  passSpace (String text, int position)
 {
  int length_ = text.length ();
  int pos;
  char c = 0;
  for (pos = position; pos < length_; pos++)
  {
   c = text.charAt (pos); 
   if (c <= 0x20 || c == 0xA0) continue;
   else break;
  }
  if (pos == length_ || c != comment0) return pos;
  if (!PASS_COMMENT) return pos;
  pos = passComment (text, pos, comment1);
  return passSpace (text, pos);
 }
 /**
  * Returns the index after the closing quote, or the string length if there is none; there are no
  * escapes.
  */
 public static int  passQuote (String text, int pos, char quote) 
 {
  char c = 0;
  int length_ = text.length ();
  int pos_ = pos +1;
  while (pos_ < length_)
  {
   c = text.charAt (pos_++);
   if (c == quote) break; 
  }
  return pos_;
 }
 public static int  passComment (String text, int position, char finish)
 {
  int pos, pos1;
  pos = position + 1;
  char c = 0, quote;
  int length_ = text.length (); 
  while (pos < length_) 
  {
   c = text.charAt (pos); 
   if (c == finish) return ++pos;
   if (c != '\'' && c != '"') {pos++; continue;} 
   quote = c;
   pos1 = passQuote (text, pos++, quote);
   if (pos1 < length_) pos = pos1;
  }
  return pos;
 }
 /**
  * Spaces after the first character stay in the term, which ends at a DEVS character, a control
  * character, the end of the text, or just after a quoted run.
  */
 public static int  passTerm (String text, int pos)
 {
  int length_ = text.length ();
  if (pos >= length_) return pos;
  char c = text.charAt (pos);
  if (c == ' ') return pos;
  while (DEVS.indexOf (c) < 0 && c >= 0x20)
  {
   char quote;
   if (c == '"' || c == '\'') 
   {
    quote = c; 
    pos = passQuote (text, pos, quote);
    return pos;
   }   
   pos++;
   if (pos == length_) break; 
   c = text.charAt (pos); 
  }
  return pos;
 } 
 /**
  * Drops whitespace and comments between terms but keeps spaces inside terms: " a = b " becomes "a
  * =b ".
  */
 public static String shrinkSpace (String string)
 {
  int pos = 0;
  int length_ = string.length ();
  StringBuffer sb = new StringBuffer (length_);
  char c;
  while (pos < length_) 
  {
   c = string.charAt (pos);
   if (c <= 0x20) {pos++; continue;}
   if (PASS_COMMENT && c == comment0) pos = passComment (string, pos, comment1);
   else
   {
    int pos_;
    if ((pos_ = passTerm (string, pos)) > pos) 
    {
     sb.append (string.substring (pos, pos_));
     pos = pos_;
    }
    else 
    {
     sb.append (c);
     pos++;
    }
   }
  }
  return sb.toString ();
 } 
 /**
  * Splits on StringTokenizer's default whitespace and rejoins with single spaces; blank input
  * gives "".
  */
 public static String shrink (String string)
 {
  StringTokenizer st = new StringTokenizer (string);
  StringBuffer sb = null;
  boolean initiate = true;
  while (st.hasMoreTokens ())
    if (initiate) 
    {
	 initiate = false;
	 sb = new StringBuffer (st.nextToken ());
    }	
	else sb.append (" ").append (st.nextToken ());
  if (sb == null) return "";
  return sb.toString ();
 }
}
