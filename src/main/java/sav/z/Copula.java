/*
 * Classifies the delimiter that follows the current token of a Statement, storing a class number
 * in index and the character in look, and moves statement.pos past it. equip skips spaces from
 * statement.pos and picks the class from the character, from statement.express.index and from the
 * previous statement.copula. A newline before a non-closing character, a ';', a '>' or the end of
 * the text all give the ';' class 25. Letters and other token starters get class 6 and leave pos
 * on the token, while misplaced symbols are reported as Errors and replaced by ':' class 15.
 */
package sav.z;

import sav.outfit.Fielder;
import sav.outfit.Lexis;

class Copula implements Lexis
{String text;
 int position;
 int index;
 char look;
 Copula(String text, int position, int index, char look)
 {this.text=text; this.position=position; this.index=index; this.look=look;}
 Copula(Statement statement)
 {this.text=statement.text; equip(statement);}
 /**
  * Expects statement.pos at the start of the gap to scan and statement.end as its limit, and reads
  * statement.express and statement.copula, so both must describe the preceding token and
  * separator.
  */
 void equip(Statement statement)
 {char ch, next=0;
  int length=statement.end, kind;
  Fielder fielder=new Fielder(text,statement.pos,length);
  position=fielder.passSpace();
  // Only spaces remain, so the statement ends here with the ';' class and pos left at the end.
  if (position>=length)
  {index=25; look=';'; statement.pos=position; return;}

  ch=text.charAt(position);

  // A line break counts as an implied ';' after an express class of 6 or below, unless the next
  // character closes a bracket; pos and end are set just past the newline.
  if (statement.express.index<=6 && fielder.nl>=0 && ch!=']' && ch!='}' && ch!=')' && ch!='>')
  {position=fielder.nl;
   new Error(statement,position,"Missing ';' separator");
   index=25; look=';'; statement.pos=position+1; statement.end=statement.pos; return;
  }

  if (ch==';' || ch=='>')
  {index=25; look=';'; statement.pos=position+1; statement.end=statement.pos; return;}

  // the kind of a delimiter is its position in the symbol table; letters and unknown characters are tokens
  if ( ch>='a' && ch<='z' || ch>='A' && ch<='Z' ) kind=5;
  else
  {kind="$*#\"'' [{(]}).^:/ \\|  ~=,;<>".indexOf(ch);
   if (kind<0) kind=5;
  }
  if (kind<=5)
  {
   // A one-character symbol repeated right after a one-character express with the same look is
   // reported and skipped by scanning again from the next character.
   if (statement.express.index!=-10 && statement.express.end-statement.express.begin==1 && statement.express.copula.look==ch)
   {
    new Error(statement,position,"Duplicate "+ch+" symbol");
    statement.pos=position+1;
    equip(statement);
    return;
   }
   // Token starters leave pos on the character so the token reader sees it; other delimiters are
   // consumed.
   index=6; statement.pos=position;
  }
  else
  {index=kind; statement.pos=position+1;}
  look=ch;
  switch (kind)
  {
   case 0:
    if (statement.express.index==-10) return;
    if (position+1<length) next=text.charAt(position+1);
    else next=';';
    if ( next>='a' && next<='z' || next>='A' && next<='Z' || next=='\'' || next=='"' ) break;
    return;
   case 1:
    if (statement.express.index>=2 && statement.express.index<=5) return;
    break;
   case 2:
   case 3:
   case 4:
   case 5:
    if (statement.express.index==5 || statement.express.index==-10) return;
    if (statement.express.index==1)
    {if (SpaceCombination.basic)
     {new Error(statement,position,"Missing copula for non-commercial version");
      index=15; look=':';
     }
     return;
    }
    break;
   case 7:
   case 8:
    if (statement.express.index==-10) return;
    // pos is moved back onto the '[' or '{' so the bracket is read again with the next token.
    statement.pos--;
    break;
   case 9:
    if (statement.copula!=null && statement.copula.index==12 || statement.express.index==0) return;
    // A '(' after a token becomes class 12 with look ')' and is left unconsumed, unless the
    // previous copula was already class 12 or the express class is 0.
    index=12; look=')';
    statement.pos--;
    return;
   case 10:
   case 11:
   case 12:
    index=25;
    return;
   case 13:
   case 14:
   case 15:
    return;

   case 16:
   case 17:
   case 18:
   case 19:
    // For '/', '\\' and '|' the following character is peeked, with end of text or a newline
    // counting as ';'; pos then rests on that character or on the newline.
    fielder=new Fielder(text,statement.pos,length);
    statement.pos=fielder.passSpace();
    if (statement.pos==length) next=';';
    else if (fielder.nl>=0)
    {statement.pos=fielder.nl; next=';';}
    else next=text.charAt(statement.pos);
    if (kind==16)
    {if (next==':')
     {new Error(statement,position,"Unexpected '/' divider before ':'");
      equip(statement);
     }
    }
    else
    {if ( (statement.express.index==-10 || statement.express.index==1) &&
          ( statement.copula==null  || statement.copula.index>=21 ||
            statement.copula.index==7 || statement.copula.index==8 ||
            statement.copula.index==9 ) )
       index=17;
    }
    return;
   case 22:
   case 23:
    if (fielder.nl>=0)
    {position=fielder.nl;
     new Error(statement,position,"Missing ';' separator");
     index=25; look=';'; statement.pos=position+1; statement.end=statement.pos; return;
    }
    fielder=new Fielder(text,statement.pos,length);
    statement.pos=fielder.passSpace();
    if (statement.pos==length) next=';';
    else if (fielder.nl>=0)
    {statement.pos=fielder.nl; next=';';}
    else next=text.charAt(statement.pos);
    if ( statement.express.index==-10 &&
       ( statement.copula==null ||
         statement.copula.index>=22 ||
         statement.copula.index==7 ||
         statement.copula.index==8 ||
         statement.copula.index==9) )
     index=21;
    else if ( next==';' || next=='>'  || next==',' ||
              next==')' || next==']' || next=='}' ) index=20;
    return;
   case 24:
    return;
   default:
  }
  // Every case that breaks out of the switch lands here: the symbol is reported as a missing
  // copula and ':' class 15 is assumed.
  new Error(statement,position,"Missing copula");
  index=15; look=':';
 }
}
