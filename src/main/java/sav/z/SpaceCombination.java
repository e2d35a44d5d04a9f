/*
 * Treats an expression list of parts (ellipses, numbers, quoted strings and plain concepts) as a
 * pattern. It either searches db.base for stored concepts that fit the pattern or builds and
 * stores the concept the pattern spells out. The constructor runs recognize once to derive the
 * flags that the request and insert paths branch on. request picks requestNum, requestAss or
 * requestStm, which walk the root, the 58 branch or each 56 object of the context and pass
 * candidates through selectElements or selectObjects into selectSpace. describe inserts through
 * insertElement or insertObject, and insertQSpace files quoted text word by word under sense 60,
 * where assSeen reads it back; the list has one cursor (getFirst/getNext), so its walks are never
 * nested.
 */
package sav.z;

import java.io.IOException;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Lexis;
import sav.outfit.Long1;

class SpaceCombination implements Lexis
{
 static boolean basic = false;
 /**
  * Length cap, in characters, for the key insertQSpace stores for quoted text; assSeen compares
  * against NMB+2 because a quoted concept also carries its two quote characters.
  */
 static int NMB = 8;
 /**
  * Codes for rtype, which records the request path that ran last; selectSpace passes each
  * candidate to selectAss only when rtype is RASS.
  */
 static int RNUM = 0;
 static int RSTM = 1;
 static int RASS = 2;
 static int RVAL = 3;

 Association context;
 DataList list;
 boolean virtual;
 DataBase db;
 /**
  * Set from the first non-ellipsis part: 2 number, 3 double-quoted, 4 single-quoted (as
  * selectSpace checks them), -1 denotation, 1 otherwise; stays 0 while no such part exists.
  */
 int firstDesignation;
 boolean numbered;
 boolean ellipsed;
 /**
  * Index of the first part accepted by recognize; 2 sends request to requestNum and requestValue
  * to the 37 view.
  */
 int stemma;
 /**
  * Text of the first part's concept; null when the list opens with a concept-less part such as an
  * ellipsis.
  */
 String fstring;
 int rtype;

 SpaceCombination(Association ss, Expression exp)
 {
  this(ss, exp.list);
  // Assigned after the delegated constructor, so this value replaces whatever recognize left in
  // virtual.
  virtual = exp.virtual;
 }

 SpaceCombination(Association ss, DataList list)
 {
  context = ss;
  this.list = list;
  recognize();
 }

 void recognize()
 {
  // The first part is read here only for fstring; the loop then visits it again, so every part
  // feeds the flags.
  Expression el = (Expression) list.getFirst();

  if( el.cnc != null ) fstring = el.cnc.toString();
  while( el != null )
  { if( el.cnc == null )
    {
     // A concept-less part of index 1 is an ellipsis; any other concept-less part, such as an
     // empty number index, marks the expression numbered.
     if( el.index == 1 )
     { ellipsed = true;
       el = (Expression) list.getNext();
       continue;
     }
     numbered = true;
    }
   // Only the first non-ellipsis part sets firstDesignation; later parts leave it alone.
   if( firstDesignation == 0 )
    if( el.index == 2 ) firstDesignation = 2;
    else if( el.index == 3 ) firstDesignation = 3;
    else if( el.index == 4 ) firstDesignation = 4;
    else if( el.cnc != null && el.cnc.isDenotation() ) firstDesignation = -1;
    else firstDesignation = 1;
   // Example: for ..., 'ab' ellipsed is true and firstDesignation is 4, so 'ab' is not accepted
   // and stemma stays 0 unless a later part is ''.
   if( stemma == 0 )
    if( !ellipsed || firstDesignation != 4 || el.cnc != null && el.cnc.toString().equals("''") )
     stemma = el.index;
   el = (Expression) list.getNext();
  }
  if( ellipsed || numbered ) virtual = false;
 }

 /**
  * Builds a one-part space only when qspace accepts ex, otherwise returns null; virtual is copied
  * from ex once the constructor has finished.
  */
 static SpaceCombination createQSpace(Association ss, Expression ex)
 {
  if( !qspace(ex) ) return null;
  DataList dl = new DataList();
  dl.add(ex);
  SpaceCombination spc = new SpaceCombination(ss, dl);
  spc.virtual = ex.virtual;
  return spc;
 }

 // if "xx" or 'xx' has 2 groups of char
 static boolean qspace(Expression ex)
 {
  // Only index 3 or 4 parts qualify; max indexes the closing quote, so text of one character or
  // less is rejected.
  if( ex.index != 3 && ex.index != 4 ) return false;
  String str = ex.cnc.toString();
  int max = str.length()-1;
  if( max <= 2 ) return false;
  int comb = 0;
  int start = 1;
  char c;
  // Alternates a separator run (ASCII non-alphanumerics) with a word run (digits, letters,
  // anything above '~') and counts non-empty runs; a second run returns true. Example: 'ab cd'
  // counts ab, then the space, and returns true; 'abc' counts one run and reaches max, returning
  // false.
  while( true )
  { if( start == max ) return false;
    int fin = start;
    for( ; fin < max; fin++ )
    { c = str.charAt(fin);
      // stop at a letter, a digit or a non-ASCII char
      if( c >= '0' && ( c <= '9' || c >= 'A' ) && ( c <= 'Z' || c >= 'a' ) && ( c <= 'z' || c > '~' ) ) break;
    }
    if( fin > start )
     if( ++comb > 1 ) return true;
    start = fin;
    for( ; fin < max; fin++ )
    { c = str.charAt(fin);
      if( c < '0' || c > '9' && c < 'A' || c > 'Z' && c < 'a' || c > 'z' && c <= '~' ) break;
    }
    if( fin > start )
     if( ++comb > 1 ) return true;
    start = fin;
 }}


 Association request(DataBase db) throws IOException
 {
  // Stored for the helpers, which read db.base and db.def.
  this.db = db;
  if( stemma == 2 ) return requestNum();
  // requestAss needs spaceName, a leading ellipsis before single-quoted words (stemma 0, fstring null)
  // and an existing 60 entry.
  if( db.ss.spaceName && ellipsed && 
       stemma == 0 && fstring == null && db.base.has(60) )
    return requestAss();
  return requestStm();
 }

 // REQUEST numbered space
 Association requestNum() throws IOException
 {
  rtype = RNUM;
  Association ss0 = context, ss;
  ss = new Association();
  // first concept if any
  Expression el = (Expression) list.getFirst();
  Concept cnc = el.cnc;
  Concept cin;
  // context
  if( context != null && context != PN.aNull )
  {
   Long1 x = Memory.init();

   cin = ss0.getFirst(56);
   while( cin != null )
   { db.base.con(cin).con(56);
     ss.con(cin).con(56);
     if( cnc != null )
     {
      cin = db.base.get(cnc);
      ss.set( cin );
     }
     else
     {
      db.base.see(37);
      ss.set( db.base );
     }
     db.base.regain();
     ss.regain();
     // Memory control
     Memory.control(x, db.base, ss0, ss);
     cin = ss0.getNext(56);
   }
   return ss;
  }

  // Reached here only with context PN.aNull or null; for aNull this 58 branch and the root block
  // below both add to ss.
  if( context != null )
  {
    db.base.con(58);
    if( cnc != null )
    {   // selected  cnc
     cin = db.base.get(cnc);
     ss.set( cin );
    }
    else
    {
     db.base.see(37);
     ss.set( db.base );
    }
    db.base.regain();
  }

  if( context == null || context == PN.aNull )
  {
    if( cnc != null )
    {   // selected  cnc
     cin = db.base.get(cnc);
     ss.set( cin );
    }
    else
    { db.base.see(37);
      ss.set( db.base );
      // Leaves the 37 view here; the 58 branch above relies on regain instead.
      db.base.see();
    }
  }
  // A virtual expression with no context returns the raw matches without class selection.
  if( virtual && context == null ) return ss;
  return db.selectClass(context, ss);
 }

 Association requestStm() throws IOException
 {
  rtype = RSTM;
  Concept cnc, cin;
  // Leading parts up to the first ellipsis or empty number, chained with sense 33; null when the
  // list opens with such a part.
  cnc = firstConcept();
  Association ss0 = context, ss = new Association();

  Long1 x = Memory.init();

  // Element search runs when there is no object context, or when an ellipsis-free, number-free
  // expression opens with a denotation and the context has a denotation.
  if( context == null || context == PN.aNull
      || !ellipsed && !numbered && firstDesignation < 0 && context.hasDenotation() )
  {
   if( ellipsed )
   {
    if( context != null )
    {
     db.base.con(58);
     if( cnc != null )
     {
      // Every case-insensitive match of the leading concept is tried in turn, each through
      // selectElements and so selectSpace.
      Association cns = db.base.ignoreCase(cnc);
      cin = cns.getFirst();
      while( cin != null )
      {
       selectElements(cin, ss);
       // memory control
       Memory.control(x, db.base, ss);
       cin = cns.getNext();
      }
     }
     else
     {
      selectElements(null,ss);
      Memory.control(x, db.base, ss);
     }
     db.base.regain();
    }
    if( context == null || context == PN.aNull )
    {
     if( cnc != null )
     {
      Association cns = db.base.ignoreCase(cnc);
      cin = cns.getFirst();
      while( cin != null )
      {
       selectElements(cin, ss);
       // memory control
       Memory.control(x, db.base, ss);
       cin = cns.getNext();
      }
     }
     else
     {
      selectElements(null,ss);
      // memory control
      Memory.control(x, db.base, ss);
     }
    }
   }
   else ss = selectElement(cnc);

   if( virtual && context == null ) return ss;
   // SEEING OBJECTS
   if( context == null || !context.hasDesignation() )
     return db.selectClass(ss0, ss);

   // With a designated context the matches are first classed against the denotation; the loop
   // below then adds what each designation object holds to the same ss.
   ss0 = context.getDenotation();
   ss = db.selectClass(ss0, ss);
   ss0 = context.getDesignation();
  }
  // Object search: for each 56 object of ss0, db.base and ss descend into object/56, matches are
  // added under that path, and regain restores both before the next object.
  cin = ss0.getFirst(56);
  while( cin != null )
  { db.base.con(cin).con(56);
    ss.con(cin).con(56);
    Association cn;
    if( ellipsed )
    {
     if( cnc != null )
     { cn = db.base.ignoreCase(cnc);
       Concept con2 = cn.getFirst();
       while( con2 != null )
       {selectObjects(cin, con2, ss);
        // memory control
        Memory.control(x, db.base, ss);
        con2 = cn.getNext();
     }}
     else
     {  selectObjects(cin, null, ss);
        Memory.control(x, db.base, ss);
     }}
    else selectObject(cin, cnc, ss);
    db.base.regain();
    ss.regain();
    // memory control
    Memory.control(x, db.base, ss);
    cin = ss0.getNext(56);
  }
  return ss;
 }

 Association requestAss() throws IOException
 {
  rtype = RASS;
  Concept cin;
  Vector cns = new Vector();
  Long1 x = Memory.init();
  // assSeen narrows candidates through the word index under 60 and puts a fallback concept in cns
  // when only one looked-up word was found.
  Association ss0 = assSeen(cns), ss;
  Memory.control(x, db.base, ss0);
  // optional Concept
  Concept fallback = null;
  if( !cns.isEmpty() )
   fallback = (Concept) cns.get(0);
  // With nothing indexed and no fallback, the empty result is returned unchanged.
  if( !ss0.has() && fallback == null ) return ss0;
  ss = new Association();

  if( context != null && context != PN.aNull )
  {
   Association sc = db.base.get(context, 56, 64);
   Concept con1 = sc.getFirst(56);
   while( con1 != null )
   {
    db.base.con(con1).con(56);
    ss.con(con1).con(56);
    // Case-insensitive matches of the fallback are tried before the indexed candidates; both go to
    // selectObjects, which reaches selectAss because rtype is RASS.
    if( fallback != null )
    {
     Association a = db.base.ignoreCase(fallback);
     cin = a.getFirst();
     while( cin != null )
     {selectObjects(con1, cin, ss);
      // memory control
      Memory.control(x, db.base, ss, ss0);
      cin = a.getNext();
     }}
    cin = ss0.getFirst();
    while( cin != null )
    {selectObjects(con1, cin, ss);
     // memory control
     Memory.control(x, db.base, ss, ss0);
     cin = ss0.getNext();
    }
    db.base.regain();
    ss.regain();
    con1 = sc.getNext(56);
   }
   return ss;
  }

  // Without objects the same two feeds run on the 58 branch when context is non-null (only
  // PN.aNull can reach here) and on the root when it is null or aNull.
  if( context != null )
  { db.base.con(58);
    if( fallback != null )
    {
     Association a = db.base.ignoreCase(fallback);
     cin = a.getFirst();
     while( cin != null )
     {
      selectElements(cin, ss);
      // memory control
      Memory.control(x, db.base, ss, ss0);
      cin = a.getNext();
    }}
    cin = ss0.getFirst();
    while( cin != null )
    {
     selectElements(cin, ss);
     // memory control
     Memory.control(x, db.base, ss, ss0);
     cin = ss0.getNext();
    }
    db.base.regain();
  }
  if( context == null || context == PN.aNull )
  {
   if( fallback != null )
   {
    Association a = db.base.ignoreCase(fallback);
    cin = a.getFirst();
    while( cin != null )
    {
     selectElements(cin, ss);
     // memory control
     Memory.control(x, db.base, ss, ss0);
     cin = a.getNext();
   }}
   cin = ss0.getFirst();
   while( cin != null )
   { selectElements(cin, ss);
     Memory.control(x, db.base, ss, ss0);
     cin = ss0.getNext();
   }
  }
  if( virtual && context == null ) return ss;
  return db.selectClass(context, ss);
 }

 // association of the quoted words of the description
 Association assSeen(Vector cns) throws IOException
 {
  // first and second quoted strings
  String str1 = null, str2 = null;
  // str2 ends as the last non-empty word after str1, since each later word overwrites it. end
  // stays true unless an ellipsis follows the last kept word; it chooses between a word's own 60
  // entries and those of its 45 children.
  boolean end = true;
  Concept con1 = null, con2 = null, cin;
  Expression el = (Expression) list.getFirst();
  while( el != null )
  {
   if( el.index == 1 ) // ellipsis
   {
    if( str1 != null ) end = false;
   }
   else
   { String str = el.cnc.toString();
     if( str.length() > 2 ) // skip empty quotes
      if( str1 == null ) str1 = str;
      else { str2 = str; end = true; } // second word
   }
   el = (Expression) list.getNext();
  }
  Association as1, css;
  if( str1 == null ) return new Association();
  // insertQSpace files each key under 60, the lowercase single-quoted word, then 60 again; the
  // lookups below walk that same path.
  db.base.con(60);

  // association for str1 concept
  Vector arr = spaceVector(str1);
  // Only the last word of a quoted string is looked up. Example: 'ab, cd' splits into "", ab, ",
  // ", cd and gives the concept 'cd'.
  con1 = qspaceConcept(arr);
  as1 = new Association();
  if( con1 != null )
  { db.base.con(con1);
    // When str1 is not the final word (a trailing ellipsis or a second word follows), the 60
    // entries of every 45 child are merged; otherwise only the word's own 60 entries are taken.
    if( !end || str2 != null )
    { cin = db.base.getFirst(45);
      while( cin != null )
      { db.base.con().con(60);
        as1.set(db.base);
        db.base.uncon().uncon();
        cin = db.base.getNext(45);
    }}
    else
    { db.base.con(60);
      as1 = db.base.get();
      db.base.uncon();
    }
    db.base.uncon();
  }

  // association for str2 concept
  css = new Association();
  con2 = null;
  if( str2 != null )
  { arr = spaceVector(str2);
    con2 = qspaceConcept(arr);
    if( con2 != null )
    { db.base.con(con2);
      // For str2 only a trailing ellipsis widens the lookup to the 45 children.
      if( !end )
      { cin = db.base.getFirst(45);
        while( cin != null )
        { db.base.con().con(60);
          css.set(db.base);
          db.base.uncon().uncon();
          cin = db.base.getNext(45);
      }}
      else
      { db.base.con(60);
        css = db.base.get();
        db.base.uncon();
      }
      db.base.uncon();
  }}
  // Brings db.base back from the 60 branch entered above.
  db.base.regain();

  // SUMMARY
  if( con1 == null && con2 == null ) return new Association();

  // If one word was not found, the found word's entries are returned and that word's full quoted
  // string goes into cns as the fallback.
  if( con1 == null )
  { con2 = new Concept(str2);
    cns.add(con2);
    return css;
  }

  if( con2 == null )
  { con1 = new Concept(str1);
    cns.add( con1 );
    return as1;
  }

  // With both words found, the result starts from as1.get(css) and then gains as1 entries matching
  // con2 and css entries matching con1, case-insensitively.
  Association as = as1.get(css);

  Association a = as1.ignoreCase(con2);
  // A word shorter than NMB characters (NMB+2 with quotes) adds the content seen under each match;
  // a longer word adds the matches themselves.
  if( con2.toString().length() < NMB+2 )
   for( cin = a.getFirst();
        cin != null;
        cin = a.getNext() )
  {
   as1.see(cin);
   as.set(as1);
  }
  else as.set(a);

  a = css.ignoreCase(con1);
  if( con1.toString().length() < NMB+2 )
   for( cin = a.getFirst();
        cin != null;
        cin = a.getNext() )
  {
   css.see(cin);
   as.set(css);
  }
  else as.set(a);
  return as;
 }


 // to fill string array -- str1 str2 str3...
 String[] spaceArray(String str)
 {
  Vector arr = spaceVector(str);
  int n = arr.size();
  // The vector alternates separator and word, so words sit at odd indices and there are n/2 of
  // them. Example: ab cd gives "", ab, " ", cd and returns ab, cd.
  if( n < 2 ) return new String[0];
  String[] sarr = new String[n/2];
  for( int i = 0; i < sarr.length; i++ )
  { str = (String) arr.get(i*2+1);
    sarr[i] = str;
  }
  return sarr;
 }
 
 // to fill alternating array -- separators, word, separators, word ...
 Vector spaceVector(String str)
 {
  // str must be non-empty; a leading quote is taken to have a closing partner, and both are
  // dropped.
  char c = str.charAt(0);
  if( c == '\'' || c == '"' ) // strip quotes
  { str = str.substring(1, str.length()-1);
  }
  int max = str.length();

  // STRINGS
  Vector arr = new Vector();
  int start = 0;
  // Each pass adds one separator run and one word run, either possibly empty, so the size is
  // always even. Example: "ab " gives "", ab, " ", "".
  while( true )
  { if( start == max ) return arr;
    int fin = start;
    for( ; fin < max; fin++ )
    { c = str.charAt(fin);
      if( c >= '0' && ( c <= '9' || c >= 'A' ) && ( c <= 'Z' || c >= 'a' ) && ( c <= 'z' || c > '~' ) ) break;
    }
    arr.add(str.substring(start, fin));
    start = fin;
    for( ; fin < max; fin++ )
    { c = str.charAt(fin);
      if( c < '0' || c > '9' && c < 'A' || c > 'Z' && c < 'a' || c > 'z' && c <= '~' ) break;
    }
    arr.add(str.substring(start, fin));
    start = fin;
 }}


 // last non-empty word in single quotes, lower case
 Concept qspaceConcept(Vector arr)
 {
  char ch = '\'';
  int n = arr.size();
  String str;
  // Steps over the word slots from the end, relying on the even size spaceVector gives; returns
  // null when every word is empty. The concept is always lowercase in single quotes.
  for( int i = n-1; i > 0; i -= 2) // from back
  { str = (String) arr.get(i);
    if( str.length() == 0 ) continue;
    return new Concept(ch+str.toLowerCase()+ch);
  }
  return null;
 }

 Concept firstConcept()
 {
  Concept cnc = null;
  Expression el = (Expression) list.getFirst();
  while( el != null )
  {
   // Stops at the first concept-less part. Example: a, b, ..., c gives (a 33 b).
   if( el.cnc == null ) return cnc;
   if( cnc == null ) cnc = el.cnc;
   else cnc = new Concept(cnc, 33, el.cnc);
   el = (Expression) list.getNext();
  }
  return cnc;
 }

 // select numbered element
 Association selectElement(Concept cnc) throws IOException
 {
  Association as = new Association();
  // not numbered
  if( !numbered )
  { as.set(cnc);
    return as;
  }

  // A non-null context searches the 58 branch; PN.aNull searches there and at the root.
  if( context != null )
  { db.base.con(58);
    selectNumElement(cnc, as);
  }
  if( context == null || context == PN.aNull )
    selectNumElement(cnc, as);
  return as;
 }

 // elementary select
 void selectNumElement(Concept cnc, Association as) throws IOException
 {
  // Takes the last 45 entry of the 37 view under cnc/33, or under the current position when cnc is
  // null, as the last number.
  db.base.con(cnc);
  if( cnc != null ) db.base.con(33);
  db.base.see(37);
  Concept cin; // last number
  cin = db.base.getLast(45);
  db.base.regain();

  // The number is recorded in as under the same cnc/33 path, then as is regained.
  if( cin != null )
  { as.con(cnc);
    if( cnc != null ) as.con(33);
    as.set(cin);
    as.regain();
}}

 void selectElements(Concept cnc, Association as) throws IOException
 {
  // Narrows db.base to cnc for the scan and widens it afterwards; a seefirst view is left in
  // place.
  if( cnc != null )
   db.base.see(cnc);
  else if( cnc == null && firstDesignation > 1 && fstring != null )
   seefirst(db.base, firstDesignation);
  selectSpace(db.base, as);
  if( cnc != null ) db.base.see();
 }

 void seefirst(Association as, int fd)
 {
  // Narrows to the first part's kind: 37 for numbers, a double-quote mark for 3, 36 for 4; any
  // other value leaves the view unchanged.
  switch( fd )
  {
   case 2: as.see(37);
           break;
   case 3: as.see("\"");
           break;
   case 4: as.see(36);
           break;
   default: break;
 }}

 /**
  * Leaves db.base and ss moved into cnc; requestStm restores both with regain after each call. db.def
  * gets con0 only when something was found.
  */
 void selectObject(Concept con0, Concept cnc, Association ss) throws IOException
 {
  Concept con2;
  // Unnumbered: the concept is looked up directly under 45. Numbered: the last 45 entry of the 37
  // view under cnc/33 is taken.
  if( !numbered )
   con2 = db.base.get(cnc, 45);
  else
  {
   if( cnc != null )
   { db.base.con(cnc);
     db.base.con(33);
     ss.con(cnc);
     ss.con(33);
   }
   db.base.see(37);
   con2 = db.base.getLast(45);
  }
  if( con2 != null )
  { ss.set(con2);
    if( db.def != null ) db.def.set(con0);
 }}

 void selectObjects(Concept con0, Concept cnc, Association ss) throws IOException
 {
  if( cnc != null ) db.base.see(cnc);
  else if( cnc == null && firstDesignation > 1 && fstring != null ) 
   seefirst(db.base, firstDesignation);
  // selectSpace runs only if the narrowed view has content; db.def records con0 only when a match
  // was added.
  if( db.base.has() )
  { boolean b = selectSpace(db.base, ss);
    if( db.def != null && b ) db.def.set(con0);
  }
  if( cnc != null ) db.base.see();
  return;
 }

 Association describe(DataBase db) throws IOException
 {
  this.db = db;
  // if ellipsed to select them
  if( ellipsed )
  {  Association as = request(db);
     if( as.has() ) return as;
  }

  // description to context
  if( context != null && context != PN.aNull )
  {
   // Inserts once per 56 object of the context and merges the results; the first result becomes
   // the accumulator, and null is returned when the context has no 56 objects.
   Concept cin;
   Association as = null, as2;
   Long1 x = Memory.init();
   cin = context.getFirst(56);
   while( cin != null )
   { as2 = insertObject(cin);
     if( as == null ) as = as2;
     else as.set(as2);
     as2 = null;
     // memory control
     Memory.control(x, db.base, context, as);
     cin = context.getNext(56);
   }
   return as;
  }

  // inserting new element
  Association as = insertElement();

  // A virtual description with no context is returned without insertClass.
  if( context == null && virtual ) return as;

  // classed adding by class relation
  return db.insertClass(context, as);
 }

 Association insertElement() throws IOException
 {
  Concept cnc = null; // full quote if quotes
  Concept cn0 = null; // concept before the quoted part
  Concept cn1 = null; // quoted part
  Expression el = (Expression) list.getFirst();
  while( el != null )
  {
   if( el.index != 1 ) // not ellipsis
   {
    Concept cn2 = el.cnc;
    // An empty number takes the next free number: the last 45 entry of the 37 view under cnc/33,
    // plus one, or 1 when none exists. Example: last 4 gives 5.
    if( el.index == 2 && cn2 == null ) // empty index: next number
    { if( cnc != null ) db.base.con(cnc).con(33);
      int n = 1;
      db.base.see(37);
      cn2 = db.base.getLast(45);
      if( cn2 != null ) n = cn2.toInteger()+1;
      cn2 = new Concept(n);
      db.base.regain();
    }
    // Before any quoted part, parts are chained with sense 33; after one, each further part's text
    // is spliced onto it. Example: 'ab' then 'cd' becomes 'abcd', dropping the inner closing and
    // opening quotes.
    Concept cn3 = cnc;
    if( cnc == null ) cnc = cn2;
    else if( cn1 == null ) cnc = new Concept(cn3, 33, cn2);
    else
    { String str0 = cn1.toString(), str2 = cn2.toString();
      str0 = str0.substring(0, str0.length()-1);
      str0 += str2.substring(1);
      cn1 = new Concept(str0);
      if( cn0 == null ) cnc = cn1;
      else cnc = new Concept(cn0, 33, cn1);
    }
    // The first quoted or string part is kept in cn1 with what preceded it in cn0, so later
    // splices rebuild cnc as cn0 33 cn1.
    if( ( cn2.isQuote() || cn2.isString() ) && cn1 == null )
    { cn0 = cn3;
      cn1 = cn2;
    }
   }
   el = (Expression) list.getNext();
  }

  // The list needs at least one non-ellipsis part, since cnc is read here.
  if( cnc.isQuote() ) insertQSpace(cnc);
  Association as = new Association();
  as.set(cnc);
  return as;
 }

 // INSERTION OF QSPACES
 void insertQSpace(Concept cnc) throws IOException
 {
  String str = cnc.toString();
  Vector arr = spaceVector(str);
  int n = arr.size();

  db.base.con(60);
  char ch0 = str.charAt(0); // quote type
  String str2, str1 = (String) arr.get(0);
  str2 = (String) arr.get(1);

  // Key text is the leading separator plus first word, or, when that is under NMB characters, the
  // inner text cut to NMB. Example: 'ab cd efgh' gives ab, too short, so the key is 'ab cd ef'.
  String str3 = str1 + str2;
  if( str3.length() < NMB )
  { str3 = str.substring(1, str.length()-1);
    if( str3.length() > NMB ) str3 = str3.substring(0, NMB);
  }
  str = ch0+str3+ch0; // string in quotes for memory insertion
  cnc = new Concept(str);
  // Indexing starts at arr[3], skipping the first word, unless the text opens with a separator,
  // when it starts at arr[1]. Each word is lowercased but keeps the original quote character.
  int j = 3;
  if( str1.length() > 0 ) j = 1;
  for( int i = j; i < n; i += 2)
  { str = (String) arr.get(i);
    Concept cin = new Concept(ch0+str.toLowerCase()+ch0);
    db.base.con(cin).con(60);
    db.base.set(cnc);
    db.base.uncon().uncon();
  }
  db.base.uncon();
 }

 Association insertObject(Concept con) throws IOException
 {
  Concept cnc = null; // full quote if quotes
  Expression el = (Expression) list.getFirst();
  while( el != null )
  {
   if( el.index != 1 ) // not ellipsis
   {
    Concept cn2 = el.cnc;
    // Same next-number rule as insertElement, but counted inside con/56, the object being
    // described.
    if( el.index == 2 && cn2 == null ) // empty index
    { db.base.con(con).con(56);
      if( cnc != null ) db.base.con(cnc).con(33);
      int n = 1;
      db.base.see(37);
      cn2 = db.base.getLast(45);
      if( cn2 != null ) n = cn2.toInteger()+1;
      cn2 = new Concept(n);
      db.base.regain();
      if( cnc == null ) cnc = cn2;
      else cnc = new Concept(cnc, 33, cn2);
    }
    else
    {   int ind = cn2.getNotation();
        // A part of notation 36 absorbs every remaining non-ellipsis part, splicing texts by
        // dropping each closing and opening character, and leaves the list exhausted.
        if( ind == 36 ) // concatenate the following parts
        { el = (Expression) list.getNext();
          while( el != null )
          { if( el.index != 1 )
            { Concept cn3 = el.cnc;
              String s1 = cn2.toString(), s2 = cn3.toString();
              s1 = s1.substring(0, s1.length()-1);
              s2 = s2.substring(1);
              s1 += s2;
              cn2 = new Concept(s1);
            }
            el = (Expression) list.getNext();
         }}
      if( cnc == null ) cnc = cn2;
      else cnc = new Concept(cnc, 33, cn2);
    }
   }
   el = (Expression) list.getNext();
  }

  if( cnc.isQuote() ) insertQSpace(cnc);
  Association ss0, ss = new Association();
  ss0 = new Association();
  // ss0 carries the object with sense 56; insertClass receives it together with the new concept.
  ss0.set(con);
  ss0.setSense(56);
  ss.set(cnc);
  return db.insertClass(ss0, ss);
 }


 // select the concepts of as1 (sense 45) matching the expression list into as
 boolean selectSpace(Association as1, Association as) throws IOException
 {
  // Empty pattern: every 45 entry matches, and the return tells whether as1 had any content.
  if( list.size() == 0 ) 
  {
   as.set( as1, 45 );
   return as1.has();
  }

  boolean b = false;
  Concept con0, cnc;
  Long1 x = Memory.init();

  // SCAN
  for( con0 = as1.getFirst(45); con0 != null; con0 = as1.getNext(45) )
  {
   Memory.control(x, as1, as);  // memory control

   String con = con0.toString();

   // A denotation pattern skips entries that start with $.
   if( con.startsWith("$") && firstDesignation < 0 ) continue;
   Expression el;
   char cp, cp2;
   int start, fin, i;
   int i0 = 0;
   String pt;
   int max = con.length();

   // strip the <...> parts
   if( (start=con.indexOf('<', i0)) >= 0) 
   { StringBuffer b1 = new StringBuffer();
     while( true )
     { fin = con.indexOf('>', start+1);
       if( fin < 0 ) 
       { b1.append( con.substring(i0) );
         break;
       }
       if( start > i0 ) b1.append( con.substring(i0,start) );
       i0 = fin+1;
       if( i0 == max ) break;
       start = con.indexOf('<', i0);
       if( start < 0 )
       {  b1.append( con.substring(i0) );
          break;
     }}
     con = b1.toString();
     max = con.length();
   }
   con = con.toLowerCase();

   // quoted designations: strip the quotes
   if( firstDesignation == 4 || firstDesignation == 3 )
   { if( con.length() < 2 ) continue;
     cp = con.charAt(0);
     if( firstDesignation == 4 && cp != '\'' || firstDesignation == 3 && cp != '"' ) continue;
     con = con.substring(1, con.length()-1);
     max = con.length();
   }

   // In RASS mode the quoted-word rules of selectAss replace the positional matching below.
   if( rtype == RASS )
   { b |= selectAss(con, con0, as);
     continue;
   }

   i0 = 0;
   // i0 is the match position in con; stemd tracks whether unquoted (index 5) parts are still
   // allowed.
   int stemd = stemma;

    el = (Expression) list.getFirst();
    // nils means an ellipsis precedes the current part, so it may occur anywhere after i0; nils2
    // records that the list opened with an ellipsis.
    boolean nils = false, nils2 = false; // ellipsis seen, leading ellipsis
    if( el.index == 1 )
    {
     nils = true;
     nils2 = true;
     el = (Expression) list.getNext();
    }
    int nt = 0;
    pt = null;
    for( ; el != null; el = (Expression) list.getNext() )
    {
     if( el.index == 1 )
    { nils = true;
      // After a leading ellipsis, each later ellipsis rewinds to nt, just past the last opening
      // quote matched, so later parts may sit earlier in the entry.
      if( nils2 ) i0 = nt;
      continue;
    }
    if( i0 == max ) break;
    // Adjacent parts must be separated by a single space.
    if( !nils && i0 > 0 )
    {
     // skip space
     if( con.charAt(i0) != ' ' ) break;
     i0++;
    }
    cnc = el.cnc;

    // A number must be the entry's trailing number (after # or $, or the whole text) and start at
    // i0 unless an ellipsis precedes it; matching stops here, so the list fits only if the number
    // is its last part.
    if( el.index == 2 ) // number
    {
     fin = indexOfNumber(con);
     if( fin < i0 || !nils && fin-i0 != 0 ) break;
     String s;
     if( fin == 0 ) s = Concept.numberString(con.substring(fin), true);
     else s = Concept.numberString(con.substring(fin));
     if( s == null ) break; // NOT A NUMBER
     if( cnc != null ) // not just #
     { String str = cnc.toString();
       if( !str.equals(s) ) break;
     }

     el = (Expression) list.getNext();
     // A # or $ marker is stepped over before adding the number's length.
     if( con.charAt(fin) == '#' || con.charAt(fin) == '$' ) fin++;
     i0 = fin+s.length();
     break;
    }
    pt = cnc.toString();
    pt = pt.toLowerCase();
    if( el.index != 5 )
    {
     // Quoted parts lose their quotes; cp keeps the opening quote character.
     cp = pt.charAt(0);
     pt = pt.substring(1, pt.length()-1);
     // While stemd is 5, the first quoted part must meet its quote character in the entry (the
     // next one after i0 when an ellipsis precedes); nt records the position after it and stemd
     // takes the part's index, so later index-5 parts fail.
     if( stemd == 5 )
     {
      if( nils )
      {
       // to the next quote character
       for( i = i0+1; i < max; i++ )
       { cp2 = con.charAt(i);
         if( cp2 == '"' || cp2 == '\'' ) break;
       }
       if( i == max ) break;
       i0 = i;
      }

      cp2 = con.charAt(i0);
      if( cp2 != cp ) break;
      i0++;
      nt = i0;
      stemd = el.index;
     }
    }
    else if( stemd != 5 ) break;

    // Empty quotes consume the rest of the entry.
    if( pt.length() == 0 ) i0 = con.length();
    else
    { if( !nils )
      { if( !con.startsWith(pt, i0) ) break;
      }
      else
      { fin = con.indexOf(pt, i0);
        if( fin < 0 ) break;
        // An unquoted part found after an ellipsis may not cross a quote character between i0 and
        // the match.
        if( el.index == 5 ) 
        { for( ; i0 < fin; i0++ )
          { cp2 = con.charAt(i0);
            if( cp2 == '"' || cp2 == '\'' ) break;
          }
          if( i0 < fin ) break;
        }
        else i0 = fin;
      }
      i0 += pt.length();
      nils = false;
    }
  }

  // whole list matched
  if( el == null )
  { 
   // Unless the last part is an ellipsis, the entry must be fully consumed or end with the last
   // part's text.
   el = (Expression) list.getLast();
   if( el.index != 1 )
   { if( i0 != max && !con.endsWith(pt) ) continue;
     as.set(con0); b = true;
  }else{ as.set(con0); b = true;
  }}
 }
 
 return b;
 }

 // match of the quoted words: first at start, last at end, others anywhere
 boolean selectAss(String con, Concept cnc, Association as) throws IOException
 {
  // Ellipses are ignored and empty quotes skipped. The first part must be a prefix, the last a
  // suffix, and middle parts must start some sub-word when made only of word characters, otherwise
  // occur anywhere. Example: ..., 'ab', ..., 'cd' needs a word starting with ab and an entry
  // ending in cd.
  String[] arr = spaceArray(con); // sub words
  Expression el1 = (Expression) list.getLast();
  Expression el0 = (Expression) list.getFirst();
  String pt;
  int max2;
  for( Expression el = el0; el != null; el = (Expression) list.getNext() )
  {
   if( el.index != 1 ) // ignored ellipsis
   {
    pt = el.cnc.toString();
    max2 = pt.length();
    if( max2 > 2 ) // skip empty quotes
    {
     pt = pt.substring(1, max2-1);
     pt = pt.toLowerCase();

     if( el == el0 )
     { if( !con.startsWith(pt) ) return false;
     }
     else if( el == el1 )
     { if( !con.endsWith(pt) ) return false;
     }
     else if( isWord(pt) )
     { int i;
       for( i=0; i < arr.length; i++ )
        if( arr[i].startsWith(pt) ) break;
       if( i == arr.length ) return false;
     }
     else if( con.indexOf(pt) < 0 ) return false;
    }
   }
  }
  as.set(cnc);
  return true;
 }

 boolean isWord(String pt)
 {
  // True when every character is a digit, an ASCII letter or above '~'; an empty string counts as
  // a word.
  char c;
  int max = pt.length();
  for( int i=0; i < max; i++ )
  { c = pt.charAt(i);
    if( c < '0' ) return false;
    if( c > '9' ) if( c < 'A' ) return false;
    if( c > 'Z' ) if( c < 'a' ) return false;
    if( c > 'z' ) if( c <= '~' ) return false;
  }
  return true;
 }


 // INDEX OF NUMBER IN CONCEPT
 int indexOfNumber(String str)
 {
  // Returns where the trailing number starts: 0 when the whole text is numeric, the index of a #
  // or $ directly before it, otherwise -1. Examples: #12 and 3.5 give 0, a#7 gives 1, x 3 and 3.
  // give -1.
  char[] m = new char[ str.length() ];
  str.getChars(0, str.length(), m, 0);

  int i0 = m.length-1;
  int i;
  for( i = i0; i >= 0; i-- )
   if( m[i] < '0' || m[i] > '9' ) break; 
  if( i == i0 ) return -1;

  if( i > 0 )
   if( m[i] == '.' && i < i0 )
   { i0 = i-1;
     for( i = i0; i >= 0; i-- )
      if( m[i] < '0' || m[i] > '9' ) break; 
     if( i == i0 ) return -1;
  }

  if( i < 0 ) return i + 1;
  if( m[i] == '#' || m[i] == '$' ) return i;
  return -1;
 }



 // filtering on stemma
 Association requestValue(Association as0) throws IOException
 {
  rtype = RVAL;
  Association as;

  // Number expressions take the 37 view of as0, then call see() to leave it.
  if( stemma == 2 )
  { as0.see(37);
    as = as0.get();
    as0.see();
    return as;
  }

  // first concept if any
  Concept cnc0 = firstConcept();
  as = new Association();
  Concept cin;

  // Only ellipsed patterns filter as0 through selectSpace, once per case-insensitive match of the
  // leading concept; otherwise the leading concept alone is the result.
  if( ellipsed )
  { if( cnc0 != null )
    { Association cns = as0.ignoreCase(cnc0);
      cin = cns.getFirst();
      while( cin != null )
      {
       as0.see(cin);
       selectSpace(as0, as);
       cin = cns.getNext();
      }
      as0.see();
    }
    else if( firstDesignation > 1 && fstring != null ) // selective selection
    { seefirst(as0, firstDesignation);
      selectSpace(as0, as);
      as0.see();
    }
    else selectSpace(as0, as);
  }
  else as.set(cnc0);
  return as;
 }

 void requestValue(Association as0, Association as) throws IOException
 {
  // Same filtering as the one-argument form, but adds to the caller's as instead of a new
  // association.
  rtype = RVAL;
  Concept cin;

  if( stemma == 2 )
  {
   as0.see(37);
   as.set(as0); 
   as0.see();
   return;
  }

  // first concept if any
  Concept cnc0 = firstConcept();
  if( ellipsed )
  { if( cnc0 != null )
    { Association cns = as0.ignoreCase(cnc0);
      cin = cns.getFirst();
      while( cin != null )
      {
       as0.see(cin);
       selectSpace(as0, as);
       cin = cns.getNext();
      }
      as0.see();
    }
    else if( firstDesignation > 1 && fstring != null ) // selective selection
    { seefirst(as0, firstDesignation);
      selectSpace(as0, as);
      as0.see();
    }
    else selectSpace(as0, as);
  }
  else as.set(cnc0);
 }
}
