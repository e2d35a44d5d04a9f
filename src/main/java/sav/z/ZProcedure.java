/*
 * Runs one call of a scripting procedure (login, printing, reading tables or XML, mapping object
 * state, or editing class attributes) in two phases. `construe` checks the argument expressions,
 * drops failed ones, resolves an optional output or input file and collects the usable arguments
 * in `attrList`, `expr0` and `eAttr0`. `execute` then reads those fields and works against the
 * session's database and base association. Printing builds each line in the shared buffer `sb` and
 * writes it through `prt`, which is either the session's report printer or a writer on the named
 * file. `construe` must run before `execute`, since only it fills the argument fields.
 */
package sav.z;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Lexis;
import sav.outfit.Long1;
import sav.outfit.ZC;

class ZProcedure implements Lexis {
	/**
	 * Index 0 lies outside the file range and below `IMODIFY`, so login neither takes a file
	 * argument nor marks its statement as modifying.
	 */
	static final int I_login=0;
	/**
	 * `IFILE_BEGIN` and `IFILE_END` bound the indexes whose first argument may name a file; they
	 * equal `I_printLine` and `I_readXmlKnowledge`, so adding an index at either end means moving
	 * the bound too.
	 */
	static final int	IFILE_BEGIN=1;
		static final int I_printLine=1
							, I_printObject=2
							, I_printClass=3
							, I_printRelation=4
							, I_printTable=5
							, I_printTableHead=6
							, I_printTableRows=7
							, I_printXmlDocument=8
							, I_printXmlKnowledge=9;
	/**
	 * `IMODIFY` equals `I_readTable`; every index from it upward, including `mapState` and the
	 * attribute procedures, makes `construe` mark the statement as modifying.
	 */
	static final int IMODIFY=10;
		static final int I_readTable=10
							, I_readXmlDocument=11
							, I_readXmlKnowledge=12;
	static final int IFILE_END=12;
	/**
	 * `mapState` and the attribute procedures are above `IFILE_END`, so their first argument is
	 * never taken as a file.
	 */
	static final int I_mapState=13 
							;
	static final int I_renameAttribute=14
							, I_addAttribute=15
							, I_deleteAttribute=16;

	/**
	 * Keys are matched exactly, and several aliases share one index, e.g. "print", "p",
	 * "printObject" and "po" all give 2.
	 */
	static final Hashtable procIndexes=new Hashtable(); static {
 procIndexes.put("login", new Integer(I_login));
 procIndexes.put("l", new Integer(I_login));

 procIndexes.put("printLine", new Integer(I_printLine));
 procIndexes.put("pl", new Integer(I_printLine));
 procIndexes.put("print", new Integer(I_printObject));
 procIndexes.put("p", new Integer(I_printObject));
 procIndexes.put("printObject", new Integer(I_printObject));
 procIndexes.put("po", new Integer(I_printObject));
 procIndexes.put("printClass", new Integer(I_printClass));
 procIndexes.put("pc", new Integer(I_printClass));
 procIndexes.put("printRelation", new Integer(I_printRelation));
 procIndexes.put("pr", new Integer(I_printRelation));


 procIndexes.put("printTable", new Integer(I_printTable));
 procIndexes.put("pt", new Integer(I_printTable));
 procIndexes.put("printTableHead", new Integer(I_printTableHead));
 procIndexes.put("pth", new Integer(I_printTableHead));
 procIndexes.put("printTableRows", new Integer(I_printTableRows));
 procIndexes.put("printTableRow", new Integer(I_printTableRows));
 procIndexes.put("ptr", new Integer(I_printTableRows));

 procIndexes.put("printXmlDocument", new Integer(I_printXmlDocument));
 procIndexes.put("pxd", new Integer(I_printXmlDocument));
 procIndexes.put("pd", new Integer(I_printXmlDocument));
 procIndexes.put("printXmlKnowledge", new Integer(I_printXmlKnowledge));
 procIndexes.put("pxk", new Integer(I_printXmlKnowledge));
 procIndexes.put("pk", new Integer(I_printXmlKnowledge));

 procIndexes.put("readTable", new Integer(I_readTable));
 procIndexes.put("rt", new Integer(I_readTable));
 procIndexes.put("readXmlDocument", new Integer(I_readXmlDocument));
 procIndexes.put("rxd", new Integer(I_readXmlDocument));
 procIndexes.put("rd", new Integer(I_readXmlDocument));
 procIndexes.put("readXmlKnowledge", new Integer(I_readXmlKnowledge));
 procIndexes.put("rxk", new Integer(I_readXmlKnowledge));
 procIndexes.put("rk", new Integer(I_readXmlKnowledge));

 procIndexes.put("mapState", new Integer(I_mapState));
 procIndexes.put("ms", new Integer(I_mapState));



 procIndexes.put("renameAttribute", new Integer(I_renameAttribute));
 procIndexes.put("ra", new Integer(I_renameAttribute));
 procIndexes.put("addAttribute", new Integer(I_addAttribute));
 procIndexes.put("aa", new Integer(I_addAttribute));
 procIndexes.put("deleteAttribute", new Integer(I_deleteAttribute));
 procIndexes.put("da", new Integer(I_deleteAttribute));
	}

	static Enumeration getNames() {
		return procIndexes.elements();
	}

	Session ss;
	DataBase db;
	/**
	 * Set in `execute`; the printing and attribute methods move through it with `con`, `uncon` and
	 * `regain`, so each of them enters and leaves positions in matching pairs.
	 */
	Association base;

	/**
	 * `file0` is the absolute file named by the first argument; `file` is the one used while
	 * running and is reset to `file0` after every `execute`.
	 */
	File file0,file;
	/**
	 * `expr` is the procedure call itself; `expr0` is the first data argument of table and XML
	 * printing, executed later to get the association to write.
	 */
	Expression expr,expr0;
	/**
	 * The first usable argument after `expr0` for table printing, or the first valid descriptor
	 * for table reading; the arguments after it go to `attrList`.
	 */
	Expression eAttr0;
	/**
	 * Arguments kept by `construe`, in call order, and read back by the `execute` methods with
	 * `getFirst`/`getNext`.
	 */
	DataList attrList;

	String name;
	int index;
	/**
	 * Data line counter for `printNewLine` and `printLine`; `execute1` resets it to 1 before
	 * printing.
	 */
	int iLine;
	/**
	 * When true, results with more than one element are wrapped in brackets, and `printClass`
	 * ignores an argument whose last inner expression failed.
	 */
	boolean equality;
	/**
	 * Open only while printing to a file; `execute` closes it and sets it back to null.
	 */
	PrintWriter pw;
	Printer prt;
	/**
	 * Holds the pending output line; each `printNewLine` or `printLine` writes it and empties it.
	 */
	StringBuffer sb;
	/**
	 * True when the target file has no extension and the procedure is table or XML printing, so
	 * output goes into a directory instead of one stream.
	 */
	boolean isDir;
	/**
	 * Bit flags passed on to `Expression.construe`; 8 while construing a file argument, 64 after
	 * the first table attribute, with 0x80 added in some calls.
	 */
	int feature;
	OutTable outTable;

	/**
	 * A name missing from procIndexes makes the lookup return null and intValue throw
	 * NullPointerException.
	 */
	ZProcedure(Expression expr) {
		// The session is taken from the statement that owns the call expression.
		this.ss=(this.expr=expr).stm.ss;
		name=expr.sname;
		Integer i=(Integer)procIndexes.get(name);
		index=i.intValue();
		attrList=new DataList();
	}
	/**
	 * Builds a call from a name and a single ready argument, which goes straight to `attrList`
	 * unless the procedure is login.
	 */
	ZProcedure(String name,Expression exp) {
		this.name=name;
		Integer i=(Integer)procIndexes.get(name);
		index=i.intValue();
		attrList=new DataList();
		// A fresh call expression is made at the argument's start, so error positions point into
		// the same statement.
		expr=new Expression(exp.stm,index,exp.begin);
		ss=expr.stm.ss;
		expr.sname=name;
		if (index!=0) {
			attrList.add(exp);
		}
	}
//............................................................................. construe
	void construe() throws IOException {
		if (index>=IMODIFY) {
			expr.stm.modify=true;
		}
		// The size is read before removals, so a lone empty argument, as in "p()", is dropped
		// silently while "p(a,)" warns.
		Expression e; int size=expr.list.size();
		e=(Expression)expr.list.getFirst();
		while (e!=null) {
			if (e.index==-10) {
				if (size>1) {
					e.warnErr0("Missing expression");
				}
				expr.list.remove();
			}
			e=(Expression)expr.list.getNext();
		}
		// the first argument of a file procedure may name the file
		if (index>=IFILE_BEGIN && index<=IFILE_END) {
			e=(Expression)expr.list.getFirst();
			// While the file argument is construed the feature is 8; print procedures add 0x80,
			// read procedures don't.
			feature=8;
			if (e!=null && e.index==0) {
				if (index<IMODIFY) {
					e.construeSpecific(null,feature|0x80);
				}
				else {
					e.construeSpecific(null,feature);
				}
				// Index -2 means the argument became a file name; it stays in the list and the
				// cursor rests on it, so the sub-construers, which all start with `getNext`, skip
				// it.
				if (e.index==-2) {
					file0=new File(e.sname);
					if (file0!=null) {
						file0=ss.absoluteFile(file0);
						file=file0;
					}
				}
			}
			feature=0;
		}
		// For procedures outside the file range `e` is null after the cleanup loop, so the list is
		// always reset and construing starts at the first argument.
		if (e==null || e.index!=-2) {
			expr.list.init();
		}
		switch (index) {
		case I_login:
			construeLogin(); break;
		case I_printLine: case I_printObject: case I_printClass: case I_printRelation:
			construePrint(); break;
		case I_printTable: case I_printTableHead: case I_printTableRows:
			construePrintTable(); break;
		case I_printXmlDocument: case I_printXmlKnowledge:
			construePrintXml(); break;
		case I_readTable:
			construeReadTable(); break;
		case I_readXmlDocument: case I_readXmlKnowledge:
			construeReadXml(); break;
		case I_mapState:
			construeMapState(); break;
		case I_renameAttribute:
			construeRenameAttribute(); break;
		case I_addAttribute:
			construeAddAttribute(); break;
		case I_deleteAttribute:
			construeDeleteAttribute(); break;
		}
	}
	/**
	 * Accepts only quote arguments: index 3 for string quotes and 4 for other quotes, each
	 * construed and added to `attrList`.
	 */
	void construeLogin() {
		Expression e; int argNumber=0;
		// A single argument means no password was given; it is removed and nothing is collected.
		if (expr.list.size()==1) {
			expr.warnErr0("Missing password");
			e=(Expression)expr.list.getNext();
			while (e!=null) {
				expr.list.remove();
				e=(Expression)expr.list.getNext();
			}
			return;
		}
		e=(Expression)expr.list.getNext();
		while (e!=null) {
			// Once four quote arguments have been counted, the rest are removed with one warning;
			// non-quote arguments removed below don't count.
			if (argNumber>3) {
				e.warnErr0("Surplus expressions");
				while (e!=null) {
					expr.list.remove();
					e=(Expression)expr.list.getNext();
				}
				return;
			}
			// A bracket holding one expression (index 6) is replaced by its content, so "(\"x\")"
			// is treated as "\"x\"".
			if (e.list.hasOne() && e.index==6) {
				Expression inner=(Expression)e.list.getFirst();
				e.affect(inner);
			}
			if (e.index==3) {
				e.construeStringQuote();
				attrList.add(e);
				argNumber++;
			}
			else if (e.index==4) {
				e.construeQuote();
				attrList.add(e);
				argNumber++;
			}
			else {
				e.warnErr0("Non-quote expression");
				expr.list.remove();
			}
			e=(Expression)expr.list.getNext();
		}
	}

	/**
	 * Every argument that construes is kept in order; one that fails (index -10) is removed.
	 */
	void construePrint() {
		Expression e=(Expression)expr.list.getNext(); 
		while (e!=null) {
			e.construe(null,feature);
			if (e.index==-10) {
				expr.list.remove();
			}
			else {
				attrList.add(e);
			}
			e=(Expression)expr.list.getNext(); 
		}
	}
	/**
	 * The first argument is the data source; if it fails the whole call is marked failed and no
	 * table is prepared.
	 */
	void construePrintTable() {
		Expression e=(Expression)expr.list.getNext();
		if (e!=null) {
			e.construe(null,feature);
			if (e.index==-10) {
				expr.index=-10;
				return;
			}
			expr0=e;
			e=(Expression)expr.list.getNext();
		}
		boolean initiate=true;
		while (e!=null) {
			e.construe(null,feature);
			if (e.index==-10) {
				expr.list.remove();
			}
			else if (initiate){
				initiate=false;
				eAttr0=e;
				feature=64;
			}
			else {
				attrList.add(e);
			}
			e=(Expression)expr.list.getNext();
		}
		outTable=new OutTable(this);
	}
	/**
	 * Takes the data argument into `expr0` and at most one root argument into `attrList`; any
	 * further argument is removed with a warning.
	 */
	void construePrintXml() {
		Expression e=(Expression)expr.list.getNext();
		if (e!=null) {
			e.construe(null,feature);
			if (e.index==-10) {
				expr.index=-10;
				return;
			}
			expr0=e;
			e=(Expression)expr.list.getNext();
		}
		if (e!=null) {
			e.construe(null,feature);
			if (e.index==-10) {
				expr.list.remove();
			}
			else {
				attrList.add(e);
			}
			e=(Expression)expr.list.getNext();
		}
		while (e!=null){
			e.warnErr0("Surplus expressions");
			expr.list.remove();
			e=(Expression)expr.list.getNext();
		}
	}
	/**
	 * Checks each attribute descriptor, gives plain attributes consecutive numbers, and, when no
	 * file was named, analyses the table at once.
	 */
	void construeReadTable() throws IOException {
		Expression e;
		boolean initiate=true;
		int number=0;
		e=(Expression)expr.list.getNext();
		while (e!=null) {
			e.construe(null,feature);
			if (e.index==-10) {
				expr.list.remove();
			}
			else {
				if (e.index!=2) {
					// attribute descriptor: "<number>.<type letters>"
					String s=e.cnc.toString();
					int p=s.indexOf('.');
					String er=null;
					// The number before the dot must parse as an int and be non-empty: ".C" and
					// "x.C" are both rejected.
					if (p>0) {
						String s1=s.substring(0,p);
						try {
						Integer.parseInt(s1);
						} catch (Exception exc) {
							er="Unrecognized attribute number '"+s1+"'";
						}
						for (int i=p+1;er==null && i<s.length();i++) {
							char c=s.charAt(i);
							// For the first valid descriptor, a second letter, if present, must be
							// R and may not be '-': "1.CR" passes, while "1.C-" fails only as the
							// first descriptor.
							if (initiate && i==p+2 && c!='R') {
								er="Unrecognized attribute type '"+c+"'";
								break;
							}
							// A '-' leaves its position empty, so "4.N-Q" passes the checks;
							// letters after the fourth position are not checked.
							if (c=='-') {
								continue;
							}
							// The offset from the dot selects the allowed letter: 1 is C or N, 2
							// is R, 3 is Q and 4 is O, e.g. "2.CRQO".
							switch (i-p) {
							case 1:
								if (c!='C' && c!='N') {
									er="Unrecognized attribute type '"+c+"'";
								}
								break;
							case 2:
								if (c!='R') {
									er="Unrecognized attribute type '"+c+"'";
								}
								break;
							case 3:
								if (c!='Q') {
									er="Unrecognized attribute type '"+c+"'";
								}
								break;
							case 4:
								if (c!='O') {
									er="Unrecognized attribute type '"+c+"'";
								}
							}
						}
					}
					else {
						er="Unrecognized attribute number '"+s+"'";
					}
					// A bad descriptor is warned about, removed, and not counted as the first
					// attribute.
					if (er!=null) {
						e.warnErr0(er);
						expr.list.remove();
						e=(Expression)expr.list.getNext();
						continue;
					}
				}
				else if (e.cnc==null) {
					e.cnc=new Concept(++number);
				}
				if (initiate){
					initiate=false;
					eAttr0=e;
				}
				else {
					attrList.add(e);
				}
			}
			e=(Expression)expr.list.getNext();
		}
		// Without a file the table comes from the input stream and is analysed now, during
		// construing.
		if (file==null) {
			new InTable(this).analyse();
			return;
		}
	}
	/**
	 * Collects one root argument, construed with 0x80; more arguments are removed with a warning,
	 * and a file argument is required.
	 */
	void construeReadXml() {
		Expression e;
		e=(Expression)expr.list.getNext();
		if (e!=null) {
			e.construe(null,feature|0x80);
			if (e.index==-10) {
				expr.list.remove();
			}
			else {
				attrList.add(e);
			}
			e=(Expression)expr.list.getNext();
		}
		while (e!=null){
			e.warnErr0("Surplus expressions");
			expr.list.remove();
			e=(Expression)expr.list.getNext();
		}
		// Without a file the error is placed on the first remaining argument, or else at the
		// opening bracket, and the call is marked failed.
		if (file==null) {
			e=(Expression)expr.list.getFirst();
			if (e!=null) {
				e.warnErr0("Missing $file argument");
			}
			else {
				int p=expr.position("(");
				expr.warnErr("Missing $file argument",p);
			}
			expr.index=-10;
			return;
		}
	}
	/**
	 * Keeps every argument that construes; a call with none gets a warning but no failure mark.
	 */
	void construeMapState() {
		Expression e=(Expression)expr.list.getNext();
		if (e==null) {
			expr.warnErr0("Missing parameters");
		}
		while (e!=null) {
			e.construe(null,feature);
			if (e.index==-10) {
				expr.list.remove();
			}else {
				attrList.add(e);
			}
			e=(Expression)expr.list.getNext(); 
		}
	}

	/**
	 * Needs three arguments (class, old attribute, new attribute), the third construed with 0x80;
	 * extra arguments are removed without a warning.
	 */
	void construeRenameAttribute() {
		Expression e=(Expression)expr.list.getNext();
		int num=1;
		while (e!=null) {
			if (num==3) {
				e.construe(null,feature|0x80);
			}
			else {
				e.construe(null,feature);
			}
			if (e.index==-10 || num>3) {
				expr.list.remove();
			}
			else {
				attrList.add(e);
				num++;
			}
			e=(Expression)expr.list.getNext(); 
		}
		// `num` starts at 1, so two accepted arguments leave it at 3 and trigger the warning.
		if (num<4) {
			expr.warnErr1("Missing parameters");
		}
	}
	/**
	 * Same argument rules as `construeRenameAttribute`: class, the attribute after which to
	 * insert, and the new attribute.
	 */
	void construeAddAttribute() {
		Expression e=(Expression)expr.list.getNext();
		int num=1;
		while (e!=null) {
			if (num==3) {
				e.construe(null,feature|0x80);
			}
			else {
				e.construe(null,feature);
			}
			if (e.index==-10 || num>3) {
				expr.list.remove();
			}
			else {
				attrList.add(e);
				num++;
			}
			e=(Expression)expr.list.getNext(); 
		}
		if (num<4) {
			expr.warnErr1("Missing parameters");
		}
	}

	/**
	 * Needs two arguments, class and attribute; a third or later one is removed.
	 */
	void construeDeleteAttribute() {
		Expression e=(Expression)expr.list.getNext();
		int num=1;
		while (e!=null) {
			e.construe(null,feature);
			if (e.index==-10 || num>2) {
				expr.list.remove();
			}
			else {
				attrList.add(e);
				num++;
			}
			e=(Expression)expr.list.getNext(); 
		}
		if (num<3) {
			expr.warnErr1("Missing parameters");
		}
	}

//............................................................................. execute
	boolean execute() throws ZException {
		db=ss.db;
		base=db.getBase();
		prt=ss.getReportPrinter();
		// Every failure ends as a ZException, but only after file is restored to file0 and the
		// printer is flushed and an output file closed.
		ZException exc=null;
		try {
			execute1();
		} catch (ZException zexc) {
			expr.freeInnerExpression();
			exc=zexc;
		} catch (Exception ex) {
			// Unexpected exceptions are printed, reported as a Failure at the call's position, and
			// rethrown as ZException.
			ex.printStackTrace();
			ss.clearDataLine();
			expr.freeInnerExpression();
			new Failure(ex,expr.stm,expr.begin);
			exc=new ZException(ex.toString());
		}
			// This cleanup runs on success and on failure alike, before any exception is rethrown.
			file=file0;
			if (prt!=null) {
				prt.flush();
			}
			if (pw!=null) {
				pw.close();
				pw=null;
			}
			if (exc!=null) {
				throw exc;
			}
		ss.clearDataLine();
		return false;
	}
	/**
	 * Non-printing procedures return before any output file is opened, so for them `file` is only
	 * an input.
	 */
	void execute1() throws Exception {
		switch (index) {
		case I_login:
			login(); return;
		case I_readTable:
			new InTable(this).read();
			return;
		case I_readXmlDocument:
			readXmlDocument(); return;
		case I_readXmlKnowledge:
			readXmlKnowledge(); return;

		case I_mapState:
			mapState(); return;

		case I_renameAttribute:
			renameAttribute(); return;
		case I_addAttribute:
			addAttribute(); return;
		case I_deleteAttribute:
			deleteAttribute(); return;
		}
		if (file!=null) {
			// a name without extension is an output directory for table and xml printing
			if (file.getName().indexOf('.')<0 && index>=I_printTable) {
				// Example: "out" gives a directory for printTable but a file for printObject,
				// because index 2 is below `I_printTable`; "out.xml" is always a file.
				isDir=true;
				file.mkdirs();
				pw=null;
				// With a directory both printers are null; the directory variants of the writers
				// receive `file` instead of a stream.
				prt=null;
			}
			else {
				isDir=false;
				{
				String dir=file.getParent();
				if (dir!=null) {
					File dirFile=new File(dir);
					dirFile.mkdirs();
				}
				}
				// Parent directories are created first; the file is replaced and written in
				// `ZC.charset` through a 64 KiB buffer, and `prt` is redirected to it.
				pw=new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file),ZC.charset),65536));
				prt=new WPrinter(pw);
			}
		}
		// A fresh buffer and line counter are set for each run.
		sb=new StringBuffer();
		iLine=1;
		switch (index) {
		case I_printLine:
			print(false); return;
		case I_printObject:
			print(true); return;
		case I_printClass:
			printClass(); return;
		case I_printRelation:
			printRelation(); return;

		case I_printTable:
			new OutTable(this).printHeadRows(); return;
		case I_printTableHead:
			new OutTable(this).printHead(); return;
		case I_printTableRows:
			new OutTable(this).printRows(); return;

		case I_printXmlDocument:
			printXmlDocument(); return;
		case I_printXmlKnowledge:
			printXmlKnowledge(); return;
		}
	}

	/**
	 * The quoted arguments fill the user's name, password and service, and the session is logged
	 * in with them.
	 */
	void login() throws IOException {
		// The first three arguments fill user, password and service in order; unfilled slots stay
		// null.
		String[] args=new String[3];
		Expression e=(Expression)attrList.getFirst();
		for (int i=0; e!=null && i<args.length; i++, e=(Expression)attrList.getNext()) {
			args[i]=Name.toTerm(e.cnc.toString());
		}
		User user=new User(args[0],args[1]);
		// The user keeps whatever service it was constructed with unless a third argument was
		// given.
		if (args[2]!=null) user.service=args[2];
		ss.login(user);
	}

	/**
	 * `newLine` true (print, printObject) puts each argument and each element on its own line;
	 * false (printLine) joins elements with ", " and writes no separator between arguments.
	 */
	void print(boolean newLine) throws IOException {
		Long1 oMem=Memory.init();
		boolean initiate=true;
		// Without arguments the whole base is printed.
		if (attrList.isEmpty()) {
				print(base,newLine); 
				initiate=false;
		}
		else {
			Expression e=(Expression)attrList.getFirst(); 
			while (e!=null) {
				if (initiate) {
					initiate=false;
				}
				else if (newLine) {
					printNewLine();
				}
				// Quote arguments print their text with the first and last characters, the quote
				// marks, cut off.
				if (e.index==3 || e.index==4) {
					sb.append(e.text.substring(e.begin+1,e.end-1));
				}
				else if (e.execute(null)) {
					print(e.ass,newLine); 
					e.ass=null;
					Memory.control(oMem,base);
				}
				e=(Expression)attrList.getNext(); 
			}
		}
		if (!initiate || newLine) {
			printNewLine();
		}
	}
	/**
	 * Appends the elements of `ass` read through sense 56, stopping early when the session's
	 * command is switched off.
	 */
	void print(Association ass,boolean newLine) throws IOException {
		String name; 
		boolean initiate=true;
		Long1 oMem=Memory.init();
		if (equality && ass.power()>1) {
			sb.append("[");
		}
		Concept con=ass.getFirst(56);
		// A leading none concept is skipped and not printed.
		if (con!=null && con.isNone()) {
			con=ass.getNext(56);
		}
		while (con!=null && !ss.comm.isOff()) {
			// When printing the base itself, specific concepts are left out.
			if (ass!=base || !con.isSpecific()) {
				if (initiate) {
					initiate=false;
				}
				else if (newLine) {
					printNewLine();
				}
				else {
					sb.append(", ");
				}
				name=con.toString();
				sb.append(name);
				Memory.control(oMem,ass);
			}
			con=ass.getNext(56);
		}
		if (equality && ass.power()>1) {
			sb.append("]");
		}
	}
	/**
	 * The data line number is set before writing, for error reporting. An empty buffer is printed
	 * as ";" unless ss.isEmptyEndResult() holds.
	 */
	void printNewLine() throws IOException {
		ss.setDataLine(iLine++);
		try {
		String s=sb.toString();
		if (s.length()>0) {
			prt.println(s);
		}
		else if (!ss.isEmptyEndResult()){
			prt.println(";");
		}
		}catch(Exception exc) {
			exc.printStackTrace();
			ss.clearDataLine();
			expr.freeInnerExpression();
			new Error(exc,expr.stm,expr.begin);
			sb.delete(0,sb.length());
			throw new ZException(exc.toString());
		}
		// The buffer is cleared only after the write succeeds; on failure it is cleared in the
		// catch before throwing.
		sb.delete(0,sb.length());
	}
	/**
	 * Same as `printNewLine` but without a line terminator; it is used for the last line when the
	 * session wants no empty end result.
	 */
	void printLine() throws IOException {
		ss.setDataLine(iLine++);
		try {
		String s=sb.toString();
		if (s.length()>0) {
			prt.print(s);
		}
		else if (!ss.isEmptyEndResult()){
			prt.print(";");
		}
		}catch(Exception exc) {
			exc.printStackTrace();
			ss.clearDataLine();
			expr.freeInnerExpression();
			new Error(exc,expr.stm,expr.begin);
			sb.delete(0,sb.length());
			throw new ZException(exc.toString());
		}
		sb.delete(0,sb.length());
	}

	/**
	 * Prints the class tree of the base, without specific concepts, or of the first argument's
	 * result, then ends the output with ";" and a new line, or with no terminator.
	 */
	void printClass() throws IOException {
		Expression e=(Expression)attrList.getFirst(); 
		if (equality && e!=null) {
			Expression e1=(Expression)e.list.getLast();
			if (e!=null && e1.index==-10) {
				e=null;
			}
		}
		if (e==null) {
			printClass1(base,0,false,false);
		}
		else if (e.execute(null)) {
			printClass1(e.ass,0,false,true);
			e.ass=null;
		}
		if (ss.isEmptyEndResult()) {
			printLine();
		}
		else {
			sb.append(";");
			printNewLine();
		}
	}
	/**
	 * Prints `ass` as a tree: each concept name, and for one with a 56 connection, ":" and its
	 * sub-level, recursively.
	 */
	void printClass1(Association ass,int indent,boolean braced,boolean specified) throws IOException {
		String name; 
		Concept con; int j;	long power=0;
		boolean initiate=true;
		// A braced level with more than one concept opens "[" and indents by two; the "]" is
		// written on a new line two columns to the left.
		if (braced) {
			power=ass.power(45);
			if (power>1) {
				sb.append("[");
				indent+=2;
				printLineSpace(indent);
			}
		}
		Long1 oMem=Memory.init();
		con=ass.getFirst(45);
		if (con!=null && con.isNone()) {
			con=ass.getNext(45);
		}
		while (con!=null && !ss.comm.isOff()) {
			if (!specified && con.isSpecific()) {
				con=ass.getNext(45);
				continue;
			}
			// Every `con` made for a concept is undone before moving on, so `ass` is back at this
			// level when `getNext(45)` is called.
			ass.con();
			if (initiate) {
				initiate=false;
			}
			else {
				sb.append(","); 
				printLineSpace(indent);
			}
			name=con.toString();
			sb.append(name); 
				// `j` is the column after the name; e.g. "Car" at indent 0 gives 3, "Car():"
				// raises it to 5, and the sub-level starts at `j+1`, right after the colon.
				j=indent+name.length();
			if (ass.hasConnect(56)) {
				if (ass.hasCriterion()) {
					sb.append("()");
					j+=2;
				}
				ass.con(56);
				sb.append(":"); 
				printClass1(ass,j+1,true,true);
				ass.uncon();
			}
			ass.uncon();
			Memory.control(oMem,ass);
			con=ass.getNext(45);
		}
		if (braced && power>1) {
			printLineSpace(indent-2);
			sb.append("]"); 
		}
	}

	/**
	 * Prints the relations of each argument that executes, separated by "," and a line break, or
	 * those of the base when there are no arguments.
	 */
	void printRelation() throws IOException {
		boolean initiate=true;
		Long1 oMem=Memory.init();
		if (attrList.isEmpty()) {
			// `printRelation1` reports whether it printed anything; `initiate` stays true when the
			// base has nothing.
			initiate=!printRelation1(base,0,false,false,true);
		}
		else {
			Expression e=(Expression)attrList.getFirst(); 
			while (e!=null && !ss.comm.isOff()) {
				if (e.execute(null)) {
					if (initiate) {
						initiate=false;
					}
					else {
						sb.append(",");
						printNewLine();
					}
					printRelation1(e.ass,0,false,true,true);
					e.ass=null;
					Memory.control(oMem,base);
				}
				e=(Expression)attrList.getNext(); 
			}
		}
		if (ss.isEmptyEndResult()) {
			printLine();
		}
		else {
			sb.append(";");
			printNewLine();
		}
	}
	/**
	 * Prints a relation tree, keeping `base` on the same concept as `ass` so sub-levels (56) and
	 * relation arguments (57) are read from the base; returns true if at least one concept was
	 * printed.
	 */
	boolean printRelation1(Association ass,int indent,boolean braced,boolean specified,boolean emptyRel) throws IOException {
		String name; 
		Concept con=null; int j;	long power=0;
		boolean initiate=true;
		if (braced) {
			power=ass.power(45);
			if (power>1) {
				sb.append("[");
				indent+=2;
				printLineSpace(indent);
			}
		}
		Long1 oMem=Memory.init();
		con=ass.getFirst(45);
		if (con!=null && con.isNone()) {
			con=ass.getNext(45);
		}
		while (con!=null && !ss.comm.isOff()) {
			// Concepts absent from the base at this level are skipped; the base's `con` is undone
			// before moving on.
			if (specified || !con.isSpecific()) {
				base.con(con);
				if (!base.hasConcept(45)) {
					base.uncon();
					Memory.control(oMem,base,ass);
					con=ass.getNext(45);
					continue;
				}
				else if (ass!=base) {
					ass.con();
				}
				if (initiate) {
					initiate=false;
				}
				else {
					sb.append(","); 
					printLineSpace(indent);
				}
				name=con.toString();
				sb.append(name); 
				j=indent+name.length();
				// For a criterion, `printRel` writes the relation arguments; the flag makes it
				// write "()" when there are none but a sub-level follows.
				if (ass.hasCriterion()) {
					j=printRel(j,base.hasConnect(56));
				}
				if (base.hasConnect(56)) {
					base.con(56);
					if (ass!=base) {
						ass.con(56);
						if (ass.has()) { //czy ma sense 'mark'
							sb.append(":");
							printRelation1(ass,j+1,true,true,emptyRel);
						}
						else if (ass.getSense1()==56) { //czy to jest sense 'mark'
							sb.append(":");
							printRelation1(base,j+1,true,true,emptyRel);
						}
						ass.uncon();
					}
					else {
						sb.append(":");
						printRelation1(base,j+1,true,true,emptyRel);
					}
					base.uncon();
				}
				base.uncon();
				if (ass!=base) {
					ass.uncon();
				}
				Memory.control(oMem,base,ass);
			}
			con=ass.getNext(45);
		}
		if (braced && power>1) {
			printLineSpace(indent-2);
			sb.append("]"); 
		}
		return !initiate;
	}
	/**
	 * Same as the two-argument `printRel`, except that "()" is also written when `notfinal` holds.
	 */
	int printRel(int indent,boolean notfinal,boolean emptyRel) throws IOException {
		base.con(57);
		if (base.has()) {
			sb.append("(");
			indent++;
			sb.append(" ");
			printRelation1(base,indent+1,false,true,false);
			printLineSpace(indent-1);
			sb.append(")");
			base.uncon();
			return indent;
		}
		else {
			if (emptyRel || notfinal) {
				sb.append("()");
				indent+=2;
			}
			base.uncon();
			return indent;
		}
	}
	/**
	 * Enters the base's relation arguments (57); if there are any they are printed inside "( … )"
	 * with the ")" under the "(".
	 */
	int printRel(int indent,boolean emptyRel) throws IOException {
		base.con(57);
		if (base.has()) {
			sb.append("(");
			// Example: at column 5, "(" and a space take columns 5 and 6, arguments start at 7,
			// and the ")" goes back to column 5; the returned column is 6.
			indent++;
			sb.append(" ");
			printRelation1(base,indent+1,false,true,false);
			printLineSpace(indent-1);
			sb.append(")");
			base.uncon();
			return indent;
		}
		else {
			if (emptyRel) {
				sb.append("()");
				indent+=2;
			}
			base.uncon();
			return indent;
		}
	}
	/**
	 * Generic tree printer: brackets are set only when `ass` has more than one concept, and
	 * sub-levels are followed only when `category` is 56.
	 */
	void printAss(Association ass,int category,int indent,boolean newLine,boolean braceSet) throws IOException {
		String name; 
		Concept con;
		boolean initiate=true; 
		int indent0=indent;
		Concept cnc1=null;
		cnc1=ass.getIfOne(45);
		if (braceSet && cnc1==null) {
			sb.append("[");
			indent+=2;
			printLineSpace(indent);
		}
		Long1 oMem=Memory.init();
		con=ass.getFirst(45);
		while (con!=null) {
			ass.con();
			if (initiate) {
				initiate=false;
			}
			else {
				sb.append(","); 
				// With `newLine` false, separators and bracket closings become single spaces, so
				// the whole tree stays on one line.
				printLineSpace(indent,newLine);
			}
			name=con.toString();
			sb.append(name); 
			if (category==56 && ass.hasConnect(56)) {
				ass.con(56);
				sb.append(":"); 
				printAss(ass,category,indent+name.length()+2,newLine,true);
				ass.uncon();
			}
			ass.uncon();
			Memory.control(oMem,ass);
			con=ass.getNext(45);
		}
		if (braceSet && cnc1==null) {
			printLineSpace(indent-2,newLine);
			sb.append("]"); 
		}
		// The outermost call (indent 0) ends the line when printing across lines.
		if (newLine && indent0==0) {
			printNewLine();
		}
	}
	/**
	 * Either starts a new line indented by `i` spaces, or appends one space.
	 */
	void printLineSpace(int i,boolean newLine) throws IOException {
		if (newLine) {
			printNewLine();
			for (int k=0;k<i;k++) {
				sb.append(" ");
			}
		}
		else {
			sb.append(" ");
		}
	}
	/**
	 * Always starts a new line, then indents by `i` spaces.
	 */
	void printLineSpace(int i) throws IOException {
		printNewLine();
		for (int k=0;k<i;k++) {
			sb.append(" ");
		}
	}
//............................................................................. xml
	void readXmlDocument() throws IOException {
		Expression e=(Expression)attrList.getFirst();
		String root=defRoot(e);
		XReader xr=new XReader(ss);
		xr.setRoot(root);
		try {
			xr.readDocum(file);
		} catch (Exception exc) {
			if (X.debug) {
				exc.printStackTrace();
			}
			expr.freeInnerExpression();
			new Failure(exc,expr.stm,expr.begin);
			throw new ZException();
		}
	}
	/**
	 * Executes the root argument and takes its name from `getIfOne(56)`; no argument gives a null
	 * root.
	 */
	String defRoot(Expression e) throws IOException {
		Concept cnc0; 
		String root=null;
		if (e==null) {
			return root;
		}
		if (e.execute(null)) {
			cnc0=e.ass.getIfOne(56);
			if (cnc0!=null) {
				root=cnc0.toString();
			}
		}
		// An argument that doesn't execute or yields no concept is marked failed and stops the
		// procedure.
		if (root==null) {
			e.index=-10;
			e.ass=null;
			e.warnFail("Indefinitude root");
			throw new ZException();
		}
		return root;
	}
	/**
	 * Like `readXmlDocument`, but reads knowledge with `readKnowl`.
	 */
	void readXmlKnowledge() throws IOException {
		Expression e=(Expression)attrList.getFirst();
		String root=defRoot(e);
		XReader xr=new XReader(ss);
		xr.setRoot(root);
		try {
			xr.readKnowl(file);
		} catch (Exception exc) {
			if (X.debug) {
				exc.printStackTrace();
			}
			expr.freeInnerExpression();
			new Failure(exc,expr.stm,expr.begin);
			throw new ZException();
		}
	}
	/**
	 * Writes `expr0`'s result as an XML document under the roots of the optional argument.
	 */
	void printXmlDocument() throws IOException {
		Expression e=(Expression)attrList.getFirst();
		Association roots=defRoots(e);
		XWriter xw=new XWriter(ss);
		xw.setRoots(roots);
		Association a=null;
		// If the data argument fails, nothing is written and no error is raised here.
		if (expr0!=null) {
			if (!expr0.execute(null)) {
				return;
			}
			a=expr0.ass;
		}
		// A directory target passes `file` to the writer; otherwise it writes to `prt`, which is
		// the file printer or the report printer.
		if (isDir) {
			xw.writeDocum(file,a);
		}
		else {
			xw.writeDocum(prt,a);
		}
	}
	/**
	 * No argument gives an empty Association; an argument that doesn't execute is marked failed
	 * and throws.
	 */
	Association defRoots(Expression e) throws IOException {
		if (e==null) {
			return new Association();
		}
		if (e.execute(null)) {
			return e.ass;
		}
			e.index=-10;
			e.ass=null;
			e.warnFail("Indefinitude root");
			throw new ZException();
	}
	/**
	 * Same as `printXmlDocument`, but writes knowledge with `writeKnowl`.
	 */
	void printXmlKnowledge() throws IOException {
		Expression e=(Expression)attrList.getFirst();
		Association roots=defRoots(e);
		XWriter xw=new XWriter(ss);
		xw.setRoots(roots);
		Association a=null;
		if (expr0!=null) {
			if (!expr0.execute(null)) {
				return;
			}
			a=expr0.ass;
		}
		if (isDir) {
			xw.writeKnowl(file,a);
		}
		else {
			xw.writeKnowl(prt,a);
		}
	}
//............................................................................. map
	void mapState() throws IOException {
		int quote=0;
		Expression e;
		Expression modeExpr=null;
		// an optional last argument selects quoting: "quote" or "string"
		if (attrList.size()>1) {
			modeExpr=(Expression)attrList.getLast();
			// The mode word counts only when it is the last of at least two arguments and has
			// index 5; e.g. "ms(x, quote)" sets 4, "ms(x, string)" sets 3, and "ms(x, other)"
			// treats other as data.
			if (modeExpr.index==5) {
				if (modeExpr.string.equalsIgnoreCase("quote")) {
					quote=4;
				}
				else if (modeExpr.string.equalsIgnoreCase("string")) {
					quote=3;
				}
				else {
					modeExpr=null;
				}
			}
			else {
				modeExpr=null;
			}
		}
		e=(Expression)attrList.getFirst();
		// With no mode argument `modeExpr` is null, so the loop runs to the end of the list.
		while (e!=modeExpr) {
			if (e.execute(null)) {
				mapState(e.ass,quote);
			}
			e=(Expression)attrList.getNext();
		}
	}
	/**
	 * Walks `a` depth-first through its 56 sub-levels and, for each concept whose text starts with
	 * `PObject.MARK`, stores the object's state as key/value objects and as a relation.
	 */
	void mapState(Association a,int quote) throws IOException {
		String text; Concept c;
		Association classAss,keyAss;
		Long1 oMem=Memory.init();
		c=a.getFirst(45);
		while (c!=null && !ss.comm.isOff()) {
			a.con();
			text=c.toString();
			if (text.startsWith(PObject.MARK)) {
				keyAss=new Association();
				try {
					expr.stm.ss.pob.state(text,keyAss);
					// Quote mode 4 passes true to `ZFunction.quote` and mode 3 false; the quoted
					// result replaces `keyAss`.
					if (quote>0) {
						classAss=new Association();
						ZFunction.quote(keyAss,quote==4,classAss,true);
						keyAss=classAss;
					}
					// Each key concept is paired with each of its 56 values through
					// `db.insertObj`; the two `con` calls are undone before the next key.
					Concept keyCnc=keyAss.getFirst(45);
					while (keyCnc!=null) {
						keyAss.con();
						keyAss.con(56);
						Concept valueCnc=keyAss.getFirst(45);
						while (valueCnc!=null) {
							db.insertObj(keyCnc,valueCnc);
							valueCnc=keyAss.getNext(45);
						}
						keyAss.uncon();
						keyAss.uncon();
						keyCnc=keyAss.getNext(45);
					}
					// Stored as a statement stores a relation: with its attributes registered.
					Association ao=new Association();
					ao.set(a.getCon());
					DataList lAss=new DataList(),lAss0=new DataList();
					lAss.add(57,keyAss);
					db.insertRelation(ao,lAss);
					db.insertAttributes(db.attrsOfInsert(ao,lAss,lAss0),lAss0);
				} catch (Exception exc) {
					expr.warnFail0(exc.toString());
				}
			}
			if (a.hasConnect(56)) {
				a.con(56);
				mapState(a,quote);
				a.uncon();
			}
			a.uncon();
			Memory.control(oMem,a);
			c=a.getNext(45);
		}
	}
	/**
	 * Executes the class, the position attribute (`type`) and the new attribute (`column`), then
	 * adds every column to every class after every type.
	 */
	void addAttribute() throws IOException {
		Association classAss=null;
		Association typeAss=null;
		Association columnAss=null;
		Expression classExpr=(Expression)attrList.getFirst();
		if (classExpr.execute()) {
			classAss=classExpr.ass;
		}
		Expression typeExpr=(Expression)attrList.getNext();
		if (typeExpr.execute()) {
			typeAss=typeExpr.ass;
		}
		Expression columnExpr=(Expression)attrList.getNext();
		if (columnExpr.execute()) {
			columnAss=columnExpr.ass;
		}
		// Any argument that didn't execute ends the procedure quietly.
		if (classAss==null || typeAss==null || columnAss==null) {
			return;
		}
		// `type` marks a single insertion point, so it must hold at most one value.
		if (typeAss.power()>1) {
			typeExpr.warnFail("Multivalued attribute");
			return;
		}
		// The new attribute may not include the position attribute or the class itself.
		if (columnAss.has(typeAss) || columnAss.has(classAss)) {
			columnExpr.warnFail("Duplicate attribute");
			return;
		}
		Concept cc=classAss.getFirst(56);
		while (cc!=null) {
			Concept typeCnc=typeAss.getFirst(56);
			while (typeCnc!=null) {
				Concept columnCnc=columnAss.getFirst(56);
				while (columnCnc!=null) {
					addAttribute1(cc,typeCnc,columnCnc);
					columnCnc=columnAss.getNext(56);
				}
				typeCnc=typeAss.getNext(56);
			}
			cc=classAss.getNext(56);
		}
	}
	/**
	 * Adds `columnCnc` to the class's attribute set and numbers it right after `typeCnc` in the
	 * `$Column` order, or moves it there if it is already numbered.
	 */
	void addAttribute1(Concept cc,Concept typeCnc,Concept columnCnc) throws IOException {
		Concept cn;
		base.con("$Content");
		base.setConnect(57,"$Attribute");
// ................................................................................ class
		base.con(56);
		base.con(cc).con(57);
		base.con("$Attribute").con(56);
		// Nothing is done when the new column is the class itself, or when `typeCnc` is neither an
		// attribute of the class nor the class.
		if (cc.equals(columnCnc) || !base.has(typeCnc) && !cc.equals(typeCnc)) {
			base.regain();
			return;
		}
		base.set(columnCnc);
		base.regain();
// ................................................................................ type
		base.con("$Column");
		base.setConcept();
		base.con(56);
		base.con(cc.getName()).con(56);
		// An already numbered column is only reordered.
		if (base.has(columnCnc)) {
			base.regain();
			addAttribute2(cc,typeCnc,columnCnc);
			return;
		}
		// `num` is the position of `typeCnc`; the class itself has no number, so `num` stays 0 and
		// the new column goes first.
		int num=0;
		base.con(typeCnc).con(57);
		cn=base.getFirst(45);
		base.uncon().uncon();
		if (cn!=null) {
			String sn=cn.toString();
			num=Integer.parseInt(sn);
		}
		// shift the column numbers placed after the new column
		Concept cnc=base.getFirst(56);
		while (cnc!=null) {
			base.con(cnc).con(57);
			cn=base.getFirst(45);
			int nm=0;
			if (cn!=null) {
				String sn=cn.toString();
				nm=Integer.parseInt(sn);
			}
			// Example: a=1, b=2, c=3, inserted after a: b becomes 3, c becomes 4, and the new
			// column takes 2.
			if (nm>num) {
				base.clear();
				cn=new Concept(++nm);
				base.set(cn);
			}
			base.uncon().uncon();
			cnc=base.getNext(56);
		}
		base.con(columnCnc).con(57);
		cn=new Concept(++num);
		base.set(cn);
		base.regain();
// ................................................................................ column
		base.con("$Column").con(56);
		base.con(cc.getName()).con(57);
		cn=base.getFirst(45);
		num=0;
		if (cn!=null) {
			String sn=cn.toString();
			num=Integer.parseInt(sn);
		}
		cn=new Concept(++num);
		base.clear();
		base.set(cn);
		base.regain();
	}
	/**
	 * Moves an already numbered `columnCnc` to follow `typeCnc` and renumbers all columns from 1.
	 */
	void addAttribute2(Concept cc,Concept typeCnc,Concept columnCnc) throws IOException {
		int p0;	
		int typePos,columnPos;	Concept cnc,cn;
		Concept[] cncs=db.columns(cc);
		Vector v=new Vector();
		typePos=-1;
		columnPos=-1;
		// When the position is the class itself, the column goes first.
		if (cc.equals(typeCnc)) {
			typePos=0;
			v.add(columnCnc);
		}
		// Positions are 1-based; the column is left out at its old place and inserted after
		// `typeCnc`.
		for (int i=0;i<cncs.length;i++) {
			p0=i+1;
			if (cncs[i].equals(columnCnc)) {
				columnPos=p0;
				continue;
			}
			v.add(cncs[i]);
			if (cncs[i].equals(typeCnc)) {
				typePos=p0;
				v.add(columnCnc);
			}
		}
		// Example: columns a, b, x, c with type a give a, x, b, c; with type b, x already follows,
		// so nothing changes; an unknown type also returns.
		if (typePos+1==columnPos || typePos<0) {
			return;
		}
		// renumber all columns in the new order
		base.con("$Column").con(56);
		base.con(cc.getName());
		// The old numbering is removed entirely before the new one is written.
		base.clearConnect(56);
		base.con(56);
		for (int i=0;i<v.size();i++) {
			cnc=(Concept)v.get(i);
			cn=new Concept(i+1);
			base.con(cnc);
			base.setConnect(57,cn);
			base.uncon();
		}
		base.regain(); 
	}

	/**
	 * Executes class, old and new attribute arguments and renames each old attribute to each new
	 * one in each class, carrying over the attribute type.
	 */
	void renameAttribute() throws IOException {
		Association classAss=null,oldAss=null,newAss=null; 
		Concept cc,oldCnc,newCnc;
		Expression classExpr=(Expression)attrList.getFirst();
		if (classExpr.execute()) {
			classAss=classExpr.ass;
		}
		Expression oldExpr=(Expression)attrList.getNext();
		if (oldExpr.execute()) {
			oldAss=oldExpr.ass;
		}
		Expression newExpr=(Expression)attrList.getNext();
		if (newExpr.execute()) {
			newAss=newExpr.ass;
		}
		if (classAss==null || oldAss==null || newAss==null) {
			return;
		}
		// A designation cannot be renamed to a denotation, nor the reverse.
		if ((oldAss.hasDesignation() && newAss.hasDenotation())
		|| (newAss.hasDesignation() && oldAss.hasDenotation())) 
			{
			oldExpr.warnFail("Different attribute type");return;
		}
		if (newAss.power()>1) {
			newExpr.warnFail("Multivalued attribute");return;
		}
		cc=classAss.getFirst(56);
		while (cc!=null) {
			oldCnc=oldAss.getFirst(56);
			while (oldCnc!=null) {
				newCnc=newAss.getFirst(56);
				while (newCnc!=null) {
					// The type is read under the old name before the rename, then stored under the
					// new name.
					String type=ss.base().be().attrType(cc.toString(),oldCnc.toString());
					renameAttribute1(cc,oldCnc,newCnc);
					ss.base().be().setAttrType(cc.toString(),newCnc.toString(),type);
					newCnc=newAss.getNext(56);
				}
				oldCnc=oldAss.getNext(56);
			}
			cc=classAss.getNext(56);
		}
	}
	/**
	 * Replaces `oldCnc` with `newCnc` in the class's attribute set and column order, then moves
	 * the class's reverse connections and relation data to the new name.
	 */
	void renameAttribute1(Concept cc,Concept oldCnc,Concept newCnc) throws IOException {
		Concept cn; 
		Association ass=null;
		base.con("$Content").con(56);
		base.con(cc).con(57);
// ................................................................................ class
		base.con("$Attribute").con(56);
		// A class without the old attribute, or a new name equal to the class, is skipped.
		if (!base.has(oldCnc) || newCnc.equals(cc)) {
			base.regain();
			return;
		}
		base.set(newCnc);
		base.clear(oldCnc);
		base.regain();
// ................................................................................ type
		base.con("$Column").con(56);
		base.con(cc.getName()).con(56);
		// The column number of the old name is copied to the new name before the old entry is
		// cleared.
		base.con(oldCnc).con(57);
		cn=base.getFirst(45);
		base.uncon().uncon();
		base.con(newCnc).con(57);
		base.set(cn);
		base.uncon().uncon();
		base.clear(oldCnc);
		base.regain();
		base.con(cc);
		base.changeRConnection(oldCnc,newCnc,true);
		base.regain();
		// The old attribute's reverse connections for this class are copied under the new name,
		// stored as a class, and pasted back only for a non-designation.
		ass=new Association();
		base.con(oldCnc); ass.con(newCnc);
		base.copyRConnection(cc,cc,ass,true);
		base.regain();
		ass.regain();
		db.insertClass(ass);
		if (!newCnc.isDesignation()) {
			base.pasteRConnection(ass,false);
		}
		db.deleteRelation(cc,oldCnc);
		// As in deleteAttribute1, the old denotation loses its reverse link to the class.
		if (oldCnc.isDenotation()) {
			base.con(oldCnc);
			base.clearRConnection(cc,true);
			base.regain();
		}
	}
	/**
	 * Executes the class and attribute arguments and deletes every attribute from every class.
	 */
	void deleteAttribute() throws IOException {
		Association classAss=null,attrAss=null; 
		Concept cc,attr; 
		Expression classExpr=(Expression)attrList.getFirst();
		if (classExpr.execute()) {
			classAss=classExpr.ass;
		}
		Expression attrExpr=(Expression)attrList.getNext();
		if (attrExpr.execute()) {
			attrAss=attrExpr.ass;
		}
		if (classAss==null || attrAss==null) {
			return;
		}
		cc=classAss.getFirst(56);
		while (cc!=null) {
			attr=attrAss.getFirst(56);
			while (attr!=null) {
				deleteAttribute1(cc,attr);
				attr=attrAss.getNext(56);
			}
			cc=classAss.getNext(56);
		}
	}
	/**
	 * Removes the attribute in the database and the class's reverse link to it; a denotation also
	 * loses its link back to the class.
	 */
	void deleteAttribute1(Concept cc,Concept attr) throws IOException {
		db.deleteAttribute(cc,attr);
		base.con(cc);
		base.clearRConnection(attr,true);
		base.regain();
		if (!attr.isDenotation()) {
			return;
		}
		base.con(attr);
		base.clearRConnection(cc,true);
		base.regain();
	}

}
