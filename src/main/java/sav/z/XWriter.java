/*
 * Exports the contents of a Session's database as XML, either into one file, into a folder with
 * one file per top-level element, or to a supplied Printer. main reads a mode flag, loads the
 * database through a session statement, sets console status reporters and calls setRoot before
 * writing. Each public write method records its mode and source, then calls open (which calls init
 * to choose the association to walk), then the writer, then close. The fields cur and base are
 * shared navigation state that every method moves with con and restores with uncon or regain in
 * matching pairs. Knowledge mode takes element names from concept text; document mode takes them
 * from numbered concepts through connection 57.
 */
package sav.z;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import sav.outfit.Fielder;
import sav.outfit.Long1;
import sav.outfit.ZC;

class XWriter {
   /**
    * Supplies the database, the source association for expressions, the status reporters and the
    * commutator.
    */
   Session session;

   /**
    * base walks the whole database from session.base(); cur is the association being written;
    * roots holds the root concepts whose subtrees are written separately.
    */
   Association base;
   Association cur;
   Association roots;

   /**
    * The root currently being written, or null when roots is empty.
    */
   Concept root;

   /**
    * Nesting depth of the element being printed; println indents by it.
    */
   int level;
   /**
    * Counter reported to stLine; it is raised for each top-level element and for each printed
    * line.
    */
   int iLine;
   
   LineStatus stLine;
   Status stProcess;

   /**
    * When present, it is checked before each item, and isOff stops the loop.
    */
   Commutator comm;

   /**
    * Process status text saved by open and put back by close.
    */
   String process0;

   boolean isDocum;

   /**
    * A non-null dir means folder mode; outFile is the file now being written.
    */
   File dir,outFile;

   Printer printer;
   PrintWriter pw;

   String expr;

   /**
    * Numbers top-level text items in knowledge mode, so their files are named t1, t2 and so on.
    */
   int tnum;

   /**
    * A leading "-" argument is a flag: "-d" selects document mode, "-k" knowledge mode, and any
    * other dash flag exits; with no flag, knowledge mode is used. For example "-d db.ass out"
    * writes document XML from db.ass into the folder out.
    */
   public static void main(String args[]) throws Exception {
      if(args.length < 2) exit();
      int optn=0;
      String flag=args[optn];
      boolean docum=false;
      if(flag.startsWith("-")) {
         if(args.length < 3) exit();
         optn++;
         if(flag.startsWith("-d")) docum=true;
         else if(!flag.startsWith("-k")) exit();
      }
      
      Calendar startCal=Calendar.getInstance();
      Date startDate=startCal.getTime();
      long startMs=startDate.getTime();
      System.out.println("BEGIN: "+startDate);

      Session session=new Session();
      // Loads the database by running a $base statement with the quoted path.
      session.z("$base \""+args[optn+0]+"\"");

      Status stProcess=new ConsoleStatus();
      session.setProcessStatus(stProcess);

      LineStatus stDataLine=new ConsoleLineStatus(100);
      session.setDataLineStatus(stDataLine);

      XWriter writer=new XWriter(session);

      File out=new File(args[optn+1]);

      String expr=null;
      if(args.length > optn+2) expr=args[optn+2];

      String root=null;
      if(args.length > optn+3) root=args[optn+3];
      
      // Must run before writing, because the write methods read roots, which setRoot always
      // creates.
      writer.setRoot(root);
      if(docum) writer.writeDocum(out,expr);
      else writer.writeKnowl(out,expr);
      if(session.hasWarnings()) { 
         Warning wr[]=session.warnings();
         for(int i=0;i<wr.length;i++) System.out.println(wr[i]);
      }
      // Success needs no errors and no statement still pending in the session.
      if(!session.hasErrors() && session.curStatement() == null) System.out.println("Execution successful!");
      else System.out.println("Execution unsuccessful!");

      Calendar endCal=Calendar.getInstance();
      Date endDate=endCal.getTime();
      System.out.println("END: "+endDate);
      long endMs=endDate.getTime();
      long duration=endMs-startMs;
      System.out.println("DURATION: "+duration+" ms");
   }

   /**
    * Prints usage to standard error and ends the process with status 1.
    */
   static void exit() {
      System.err.println("Usage: java Sav.X.XWriter {-k|-d} <database> {<xml file>|<xml folder>} [<Zigzag expression>] [<root>]");
      System.err.println("Example: java Sav.X.XWriter -d xmlStore.ass doc_xml \"P:\"");
      System.exit(1);
   }

   XWriter(Session session) {
      this.session=session;
   }

   // Builds the root concept from a colon-separated path.
   void setRoot(String root) throws IOException {
      roots=new Association();
      if(root == null) return;

      root=X.testRoot(root);

      // The first field becomes a concept, and each later field is combined with the result so far
      // through connection 56, so "A:B:C" gives Concept(Concept(A,56,B),56,C).
      Fielder fielder=new Fielder(root,':');
      Concept c=null;
      while(fielder.hasNext()) {
         String s=fielder.nextField();
         Concept c1=new Concept(s);
         if(c == null) { c=c1; continue; }
	 c=new Concept(c,56,c1);
      }
      roots.set(c);
   }

   /**
    * The writers call roots.has(), so the association passed here must not be null.
    */
   void setRoots(Association roots) {
      this.roots=roots;
   }

   /**
    * The overloads differ only in destination (file or printer) and source (expression or
    * association); a null expr makes init keep the given cur. If open returns false, nothing is
    * written and close is not called.
    */
   void writeKnowl(File file, String expr) throws IOException {
      isDocum=false;
      this.expr=expr;
      cur=null;

      if(!open(file)) return;
      writeKnowl();
      close();
   }

   void writeKnowl(Printer printer, String expr) throws IOException {
      isDocum=false;
      this.expr=expr;
      cur=null;

      if(!open(printer)) return;
      writeKnowl();
      close();
   }

   void writeKnowl(File file, Association assoc) throws IOException {
      isDocum=false;
      this.expr=null;
      cur=assoc;

      if(!open(file)) return;
      writeKnowl();
      close();
   }

   void writeKnowl(Printer printer, Association assoc) throws IOException {
      isDocum=false;
      this.expr=null;
      cur=assoc;

      if(!open(printer)) return;
      writeKnowl();
      close();
   }

   void writeDocum(File file, String expr) throws IOException {
      isDocum=true;
      this.expr=expr;
      cur=null;

      if(!open(file)) return;
      writeDocum();
      close();
   }

   void writeDocum(Printer printer, String expr) throws IOException {
      isDocum=true;
      this.expr=expr;
      cur=null;

      if(!open(printer)) return;
      writeDocum();
      close();
   }

   void writeDocum(File file, Association assoc) throws IOException {
      isDocum=true;
      this.expr=null;
      cur=assoc;

      if(!open(file)) return;
      writeDocum();
      close();
   }

   void writeDocum(Printer printer, Association assoc) throws IOException {
      isDocum=true;
      this.expr=null;
      cur=assoc;

      if(!open(printer)) return;
      writeDocum();
      close();
   }

   /**
    * With no roots, all of cur is written once, with unprefixed names. Otherwise both cursors move
    * to each root and its connection 56, and only a non-empty subtree is written, with a file
    * prefix where ':' becomes '-': root A:B gives files such as A-B-item.xml. regain puts the
    * cursors back before the next root.
    */
   void writeKnowl() throws IOException {
      root=null;
      if(!roots.has()) { writeKnowl1(null); return; }
      root=roots.getFirst(56);
      while(root != null) {
         cur.con(root).con(56);
         base.con(root).con(56);
	 if(base.has()) {
	    String fileName=root.toString().replace(':','-');
	    writeKnowl1(fileName);
	 }
         cur.regain();
	 base.regain();
	 root=roots.getNext(56);
      }
   }

   /**
    * Same root loop as the knowledge writer, calling the document writer.
    */
   void writeDocum() throws IOException {
      root=null;
      if(!roots.has()) { writeDocum1(null); return; }
      root=roots.getFirst(56);
      while(root != null) {
         cur.con(root).con(56);
         base.con(root).con(56);
	 if(base.has()) {
	    String fileName=root.toString().replace(':','-');
	    writeDocum1(fileName);
	 }
         cur.regain();
         base.regain();
	 root=roots.getNext(56);
      }
   }

   // A name without an extension is taken as an output folder, one file per top-level element.
   boolean open(File file) throws IOException {
      if(!init()) return false;

      if(file.getName().indexOf('.') < 0) {
         dir=file;
	 dir.mkdirs();
      }
      else {
	 String parent=file.getParent();
	 if(parent != null) {
            File dir0=new File(parent);
	    dir0.mkdirs();
	 }
         dir=null;
	 outFile=file;
	 pw=new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),ZC.charset)));
         printer=new WPrinter(pw);
      }

      if(stProcess != null) process0=stProcess.get();
      else process0=null;

      return true;
   }

   /**
    * dir, outFile and pw are cleared so close flushes this printer but closes no writer it did not
    * open.
    */
   boolean open(Printer printer) throws IOException {
      if(!init()) return false;

      dir=null; outFile=null; pw=null;
      this.printer=printer;

      if(stProcess != null) process0=stProcess.get();
      else process0=null;

      return true;
   }

   /**
    * An expression is trimmed and given a leading "=" if absent, so " P: " becomes "=P:"; its
    * value goes to $zsys and becomes cur, and a negative result from z aborts. Without an
    * expression or given association, cur is built from "$Content" in the database, and an empty
    * result returns false so nothing is written.
    */
   boolean init() throws IOException {
      if(expr != null) {
         expr=expr.trim();
         if(!expr.startsWith("=")) expr="="+expr;
	 String text="$zsys~; $zsys="+expr;
	 if(session.z(text) < 0) return false;
	 cur=session.association("zsys");
   }
      else if(cur == null) {
      base=session.base().ass();
      base.con("$Content").con(56);
      cur=base.get(45);
      base.regain();
      cur.setComplete(true);
      cur.setSense(120);
      cur=base.get(cur);
         if(!cur.has()) { base=null; cur=null; return false; }
      }

      // Counters reset on every write call, and base is rebuilt from the database whichever source
      // was chosen.
      tnum=0;

      iLine=0;
      base=session.base().ass();
      comm=session.getCommutator();
      stLine=session.getDataLineStatus();
      stProcess=session.getProcessStatus();

      return true;
   }

   /**
    * Clears the status line and restores the process text saved when the output was opened.
    */
   void close() throws IOException {
      cur=null;

      if(stLine != null) stLine.clear();
      if(stProcess != null) {
         stProcess.clear();
         if(process0 != null) stProcess.set(process0);
      }

      // In folder mode each file was already closed by finish(). The printer is flushed here, and
      // a file this writer opened is closed.
      if(dir == null) {
         printer.flush();
	 printer=null;
	 if(pw != null) pw.close();
      }
   }

   //..................................................knowl
   void writeKnowl1(String rootName) throws IOException {
      // Each item of cur becomes one top-level element, with its own file in folder mode. Items
      // with no name are skipped; text items get files t1, t2, or A-B-t1 under root A:B.
      Long1 oMem=Memory.init();

      Concept c=cur.getFirst(45);
      String fileName;
      while(c != null) {
         if(comm != null) if(comm.isOff()) break;
         String kName=kName(c);
         if(kName == null) { c=cur.getNext(45); continue; }
         iLine++;
         if(kName.length() == 0) {
	    if(rootName == null) { fileName="t"+(++tnum); }
	    else fileName=rootName+"-"+"t"+(++tnum);
	 }
	 else {
	    if(rootName == null) fileName=kName;
	    else fileName=rootName+"-"+kName;
	 }
         start(fileName);
         if(kName.length() == 0) { 
	    String kText=kText(c);
	    if(kText != null) println(kText);
	 }
	 else {
            // Moves both cursors into the item; the uncon pair after the element pops them again.
            cur.con(); base.con(c);
	    // A numeric name gets a leading underscore, since XML names cannot start with a digit: 12
	    // gives <_12>.
	    if(c.isNumber()) kName="_"+kName;
	    // An item with no connection 56 becomes an empty element; otherwise its children are
	    // written one level deeper.
	    if(!base.hasConnect(56)) println("<"+kName+kAttr()+"/>");
	    else {
	       level=1;
               println("<"+kName+kAttr()+">");
               cur.con(56); base.con(56);
               writeKnowl2();
               base.uncon(); cur.uncon();
               println("</"+kName+">");
	       level=0;
	    }
            base.uncon(); cur.uncon();
	 }
	 finish();
         // Called after each element with the marker taken from Memory.init at the start of the
         // loop.
         Memory.control(oMem,base,cur);
         c=cur.getNext(45);
      }
   }

   //...................................................document
   void writeDocum1(String rootName) throws IOException {
      Long1 oMem=Memory.init();

      String fileName;
      Concept c=cur.getFirst(45);
      while(c != null) {
         if(comm != null) if(comm.isOff()) break;
         String kName=kName(c);
         if(kName == null || kName.length() == 0) { c=cur.getNext(45); continue; }
	 else 
         {
	    iLine++;
            if(rootName == null) fileName=kName;
	    else fileName=rootName+"-"+kName;
            cur.con(); base.con(c);
            String dName=dName(c);
	    if(dName == null || dName.length() == 0) { 
	       cur.con(56);
	       base.con(56);
	       writeDocum1(fileName);
	       // The recursive call undoes the con(56) as it ends; this undoes the con(c).
	       cur.uncon();
	       base.uncon();
	    }
	    else {
	       // In folder mode each named element opens its own file here and closes it in finish.
	       start(fileName);
	       if(dName.length() == 0) { 
		  String dText=dText();
		  if(dText != null) println(dText);
	       }
	       else {
		  if(!base.hasConnect(56)) println("<"+dName+dAttr()+"/>");
		  else {
		     level=1;
		     println("<"+dName+dAttr()+">");
		     cur.con(56); base.con(56);
		     writeDocum2();
		     println("</"+dName+">");
		     base.uncon(); cur.uncon();
		     level=0;
		  }
	       }
               base.uncon(); cur.uncon();
	       finish();
	       Memory.control(oMem,base,cur);
	    }
	 }
         c=cur.getNext(45);
      }
      cur.uncon();
      base.uncon();
   }

   /**
    * In folder mode the file is <dir>/<fileName>.xml and a new writer is opened; in single-file
    * mode only the status text changes and all elements share one printer.
    */
   void start(String fileName) throws IOException {
      if(dir != null) outFile=new File(dir,fileName+".xml");

      if(stProcess != null) {
         if(outFile != null) stProcess.set("Writing XML "+outFile.getName()+"...");
         else stProcess.set("Writing XML...");
      }

      if(dir != null) {
	 pw=new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile),ZC.charset)));
         printer=new WPrinter(pw);
      }
   }

   /**
    * Only folder mode closes a file here; a single file stays open until close.
    */
   void finish() {
      if(dir != null) { printer.flush(); printer=null; pw.close(); }
   }

   //..................................................knowl
   void writeKnowl2() throws IOException {
      level++;
      Long1 oMem=Memory.init();

      Concept c=cur.getFirst(45);
      while(c != null) {
         if(comm != null) if(comm.isOff()) break;
         String kName=kName(c);
         if(kName == null) { c=cur.getNext(45); continue; }
	 if(kName.length() == 0) { 
	    String kText=kText(c);
	    if(kText != null) println(kText);
	 }
	 else {
            cur.con(); base.con(c);
	    if(c.isNumber()) kName="_"+kName;
	    if(!base.hasConnect(56)) println("<"+kName+kAttr()+"/>");
	    else {
               println("<"+kName+kAttr()+">");
	       cur.con(56); base.con(56);
               writeKnowl2();
	       cur.uncon(); base.uncon();
               println("</"+kName+">");
	    }
            cur.uncon(); base.uncon();
	 }
         Memory.control(oMem,base,cur);
         c=cur.getNext(45);
      }
      level--;
   }

   //...................................................document
   void writeDocum2() throws IOException {
      level++;
      // Paired with the cur.see() before returning.
      cur.see('%');
      Long1 oMem=Memory.init();

      Concept c=cur.getFirst(45);
      while(c != null) {
         if(comm != null) if(comm.isOff()) break;
         // The cursors move into the item before dName, since dName and dText read base's
         // connections from there; a null dName pops them at once.
         cur.con(); base.con(c);
         String dName=dName(c);
	 if(dName == null) { cur.uncon(); base.uncon(); }
	 else 
         {
	    // An empty name marks a text node, printed from dText.
	    if(dName.length() == 0) { 
	       String dText=dText();
	       if(dText != null) println(dText);
	    }
	    else {
	       if(!base.hasConnect(56)) println("<"+dName+dAttr()+"/>");
	       else {
                  println("<"+dName+dAttr()+">");
                  cur.con(56); base.con(56);
	          writeDocum2();
                  cur.uncon(); base.uncon();
                  println("</"+dName+">");
	       }
	    }
            cur.uncon(); base.uncon();
            Memory.control(oMem,base,cur);
	 }
         c=cur.getNext(45);
      }
      cur.see();
      level--;
   }

   /**
    * Levels 0 and 1 print no indent; level 3 prints four spaces.
    */
   void println(String s) throws IOException {
      if(stLine != null) stLine.set(iLine++);
      StringBuffer b=new StringBuffer();
      for(int i=1;i<level;i++) b.append("  ");
      printer.println(b+s);
   }

   // Element name of a concept: null for specific or empty ones, "" for text.
   String kName(Concept c) {
      if(c.isSpecific()) return null;
      if(c.isQuote() || c.isString()) return "";
      String name=c.toString();
      if(name.length() == 0) return null;
      // "first name" becomes "first_name".
      name=name.replace(' ','_');
      return name;
   }

   String kText(Concept c) {
      if(!c.isQuote() && !c.isString()) return null;
      String text=c.toString();
      // Strips the first and last characters, the quotes around the text: "hi" gives hi, and
      // escapes & and <. A text that is empty after stripping gives null, so no line is printed.
      text=text.substring(1,text.length()-1);
      text=text.replace("&","&amp;").replace("<","&lt;");
      if(text.length() == 0) text=null;
      return text;
   }

   /**
    * Attributes come only when cur has a criterion and base has connection 57. Each named item
    * under 57 with a connection 56 value adds " name=value"; a name starting with "@" becomes _T
    * for a quoted value and _N otherwise. An item lang with value 'en' gives lang="en".
    */
   String kAttr() throws IOException {
      if(!cur.hasCriterion()) return "";
      if(!base.hasConnect(57)) return "";
      base.con(57);
      StringBuffer b=new StringBuffer();
      Long1 oMem=Memory.init();
      Concept c=base.getFirst(45);
      while(c != null) {
         if(comm != null) if(comm.isOff()) break;
         String name=kName(c);
	 if(name != null) {
            base.con();
	    if(base.hasConnect(56)) {
               base.con(56);
	       String value=base.toString();
	       if(name.startsWith("@")) {
	          if(value.startsWith("\"") || value.startsWith("'")) {
		     name="_T";
		     value=encodeAttribute(value);
		  }
	          else {
		     name="_N";
		     value=encodeAttribute(value);
		  }
	       }
	       else value=encodeAttribute(value);
               b.append(" "+name+"="+value);
               base.uncon();
	    }
            base.uncon();
            Memory.control(oMem,base);
	 }
         c=base.getNext(45);
      }
      base.uncon();
      return b.toString();
   }

   //..................................................document
   String dName(Concept c) throws IOException {
      if(!c.isNumber()) return null;
      base.con(57);
         base.see("@");
         Concept c0=base.getFirst(45);
         base.see();
	 if(c0 == null) { base.uncon(); return ""; }
      base.con(c0).con(56);
      Concept c1=base.getFirst(45);
         while(c1 != null) {
            if(c1.isSpecific()) c1=base.getNext(45);
            else if(c1.isQuote()) c1=base.getNext(45);
            else if(c1.isString()) c1=base.getNext(45);
            else break;
	 }
	 String name="";
	 if(c1 != null) name=c1.toString();
      base.uncon().uncon().uncon();

      name=name.replace(' ','_');
      return name;
   }

   /**
    * Follows the same path as dName but takes the first quoted or string value and passes it to
    * kText; with no such value it returns null.
    */
   String dText() throws IOException  {
      base.con(57);
         base.see("@");
         Concept c0=base.getFirst(45);
         base.see();
	 if(c0 == null) { base.uncon(); return ""; }
      base.con(c0).con(56);
      Concept c=base.getFirst(45);
	 while(c != null) {
            if(c.isQuote()) break;
	    else if(c.isString()) break;
	    c=base.getNext(45);
	 }
	 String text=null;
         if(c != null) text=kText(c);
      base.uncon().uncon().uncon();
      return text;
   }

   /**
    * Like kAttr but skips text, empty and "@" names and never renames.
    */
   String dAttr() throws IOException {
      if(!cur.hasCriterion()) return "";
      base.con(57);
      StringBuffer b=new StringBuffer();
      Long1 oMem=Memory.init();
      Concept c=base.getFirst(45);
      while(c != null) {
         if(comm != null) if(comm.isOff()) break;
         String name=kName(c);
	 if(name == null || name.length() == 0 || name.startsWith("@")) { c=base.getNext(45); continue; }
         base.con();
	 if(base.hasConnect(56)) {
            base.con(56);
	    String value=base.toString();
	    value=encodeAttribute(value);
            b.append(" "+name+"="+value);
            base.uncon();
	 }
         base.uncon();
         Memory.control(oMem,base);
         c=base.getNext(45);
      }
      base.uncon();
      return b.toString();
   }

   // Quotes an attribute value, dropping surrounding quotes and escaping &, < and ".
   String encodeAttribute(String s) {
      char ca[]=s.toCharArray();
      StringBuffer b=new StringBuffer();
      int off=0; int length=s.length();
      // A leading quote is taken as a matching pair, so both ends are dropped: 'ab' becomes "ab".
      // The text is then wrapped in double quotes, and any inner double quote becomes &quot;.
      if(ca[0] == '\'' || ca[0] == '"') { off++; length--; }
      b.append('"');
      // length was lowered with the leading quote, so the closing quote is left out too: 'ab' has
      // length 4, and i runs from 1 to 2, copying a and b.
      for(int i=off;i<length;i++) {
         if(ca[i] == '&')  b.append("&amp;");
         else if(ca[i] == '<') b.append("&lt;");
         else if(ca[i] == '"') b.append("&quot;");
	 else b.append(ca[i]);
      }
      b.append('"');
      return b.toString();
   }
}
