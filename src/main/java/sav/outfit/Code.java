/*
 * Transliterates text by mapping each character in the two 32-code ranges starting at RU_A and
 * RU_a through the en table. RU_Y and RU_y go to the same entry as RU_E, spaces become
 * underscores, and every other character is copied unchanged.
 */
package sav.outfit;

public class Code 
{
 public static final char RU_A  = 0x410;
 public static final char RU_IA = 0x42F;
 public static final char RU_a  = 0x430;
 public static final char RU_ia = 0x44F;
 public static final char RU_E  = 0x415;
 public static final char RU_e  = 0x435;
 public static final char RU_Y  = 0x401;
 public static final char RU_y  = 0x451;
 /**
  * Indexed by a letter's offset from RU_A or RU_a, so the order of the 32 assignments fixes the
  * mapping.
  */
 public static final String[] en = new String[32];
 static
 {
  int i = 0;
  en [i++] = "a";
  en [i++] = "b";
  en [i++] = "v";
  en [i++] = "g";
  en [i++] = "d";
  en [i++] = "e";
  en [i++] = "j";
  en [i++] = "z";
  en [i++] = "i";
  en [i++] = "i";
  en [i++] = "k";
  en [i++] = "l";
  en [i++] = "m";
  en [i++] = "n";
  en [i++] = "o";
  en [i++] = "p";
  en [i++] = "r";
  en [i++] = "s";
  en [i++] = "t";
  en [i++] = "u";
  en [i++] = "f";
  en [i++] = "h";
  en [i++] = "c";
  en [i++] = "ch";
  en [i++] = "sh";
  en [i++] = "xh";
  en [i++] = "";
  en [i++] = "y";
  en [i++] = "";
  en [i++] = "e";
  en [i++] = "iu";
  en [i++] = "ia";  
 }
 public static String rus2eng (String rus)
 {
  char[] rcs = rus.toCharArray ();
  StringBuffer sb = new StringBuffer ();
  for (int i = 0; i < rcs.length; i++)
  {
   char c = rcs [i];
   if (c >= RU_A && c <= RU_IA)
   {
    // Both ranges span 32 codes (RU_IA - RU_A is 31), so the offset always fits en.
    int a = c - RU_A;
    sb.append (en [a]);
   }
   else if (c >= RU_a && c <= RU_ia)
   {
    int a = c - RU_a;
    sb.append (en [a]);
   }
   else if (c == RU_Y) sb.append (en [RU_E - RU_A]);
   else if (c == RU_y) sb.append (en [RU_e - RU_a]);
   else if (c == ' ')  sb.append ('_');
   else                sb.append (c);
  }
  return sb.toString ();
 }
}
