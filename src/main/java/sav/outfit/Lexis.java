/*
 * Shared constants: key characters for delimiters and brackets, negative codes for named item
 * kinds, codes 0 to 25 for lexical item kinds, and bit values for extra and definition flags.
 */
package sav.outfit;

public interface Lexis 
{
 /**
  * Unlike DEVS, it also holds $, *, #, quotes and spaces.
  */
 String KEYS  = "$*#\"'' [{(]}) ^:/ \\|  ~=,;<>"; // delimiter and bracket keys
 /**
  * Same character set as Fielder.DEVS.
  */
 String DEVS    = "[{(]})^:/\\|~=,;<>";
                                      // item codes
 int NONE                   = -10; 
 int CATEGORY               = -6;
 int  FUNCTION              = -5;
 int   PROCEDURE            = -4;
 int    VARIABLE            = -3;
 int     FILE               = -2;
 int      BASE              = -1;
//                                      
 int  SPECIFICATION         =  0; 
 int ELLIPSIS               =  1; 
 int NUMBER                 =  2; 
 int STRING                 =  3;
 int QUOTE                  =  4; 
 int WORD                   =  5; 
 int SPACE                  =  6; 
 int BRACKET                =  7;
 int BRACE                  =  8;
 int PARENTHESIS            =  9;
 int BRACKET_TERM           = 10;
 int BRACE_TERM             = 11;
 int PARENTHESIS_TERM       = 12;
 int POINT                  = 13;
 int RANGE                  = 14;
 int COLON                  = 15;
 int DIVIDE                 = 16;
 int LEFT_SLASH             = 17;
 int REVERSE_SOLIDUS        = 18;
 int VERTICAL_LINE          = 19;
 int DECLARATION            = 20;
 int EXTRACTION             = 21;
 int INEQUALITY             = 22; 
 int EQUALITY               = 23; 
 int COMMA                  = 24;
 int TERMINATION            = 25;
//                                      // EXTRA
 int P1                     = 0x80;    // DESCRIPTIVE
 int DESCRIPTIVE            = P1;
 int INTERNAL               = 0x40;    // internal use
 int P2                     = 0x7F;
//                                      // DEFINITION -------------------------------------
 int FILED                  = 0x08;  //   8
 int DECLARED               = 0x04;  //   4
 int MDERIVABLE             = 0x02;  //   2
 int VDERIVABLE             = 0x01;  //   1
 }
