/*
 * Loads a table of attribute values into the session database, taking it either from the text
 * between '<' and '>' after the procedure's expression or from a file or a directory of ".tab"
 * files. The first non-blank line is the head: each selected column names an attribute, and one of
 * them is the key column. Each later line is a row whose key value is linked both ways with the
 * other column values through db.base. analyse() runs a checking pass in which errors are recorded
 * and parsing goes on. read() runs a second pass that executes the expressions and stores the
 * links. Both passes share the reader, the current line and position fields, list0 and eRow, so
 * nextLine, analyseHead and analyseLine must run in that order for each source.
 */
package sav.z;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Fielder;
import sav.outfit.Lexis;
import sav.outfit.Long1;
import sav.outfit.ZC;

class InTable implements Lexis {
	public static char FNC = '-';
	/**
	 * Used both as the reader's buffer size and as its mark limit.
	 */
	static int B_LENGTH = 0x20000;
	ZProcedure proc;
	Session ss;
	DataBase db;
	File file0, file;
	/**
	 * pData is the character offset of the current line in the source and advances by each line's
	 * length plus one.
	 */
	int pSource, pData0, pData;
	String sInput;
	Expression expr, expr0;
	String line;
	DataList list0, list;
	/**
	 * pos0 is the first non-blank position of the current line; iLine is one below the first line
	 * number until nextLine runs.
	 */
	int iLine0, iLine, pos0, pos; 
	int iCol0, colNum;
	/**
	 * Indexed by column number starting at 1; slot 0 is never used, so arrays have colNum = fields
	 * + 1 entries.
	 */
	boolean[] bCol;
	/**
	 * Slot 0 holds the key value of the current row and slot i the value of column i; entries
	 * survive from row to row so fitRow can reuse an already executed expression.
	 */
	Expression[] eRow;
	LineNumberReader lnr;
	/**
	 * While true, parse errors are only recorded; otherwise they throw ZException at once.
	 */
	boolean analysing;
	String[] types;
	String type0;
	/**
	 * Holds the declared types of the non-key head columns only, in column order, with "" for
	 * none; the key's type goes to type0.
	 */
	Vector vtypes;
	
	/**
	 * With a file, positions are taken from the expression and lines count from 1. Otherwise the
	 * inline table text and its starting line are located.
	 */
	InTable(ZProcedure proc) throws IOException {
		this.proc = proc;
		expr = proc.expr;
		ss = expr.stm.ss;
		
		if (proc.file != null) {
			file0 = proc.file0;
			file = file0;
			pSource = expr.begin;
			iLine0 = 1;
			return;
		}
		
		String text = expr.stm.text;
		int length = text.length(), p = 0, c = 0, begin, end;
		// Skips blanks, control characters and the non-breaking space (160) after the expression.
		for (p = expr.end; p < length; p++)
			if ((c = text.charAt(p)) > ' ' && c != 160) break;
		// Only a '<' opens an inline table; without one, begin equals end and the input is empty.
		if (c == '<') {
			begin = p + 1;
			p = Fielder.passComment(text, p, '>');
			// When no closing '>' is found, the text runs to the end of the statement.
			if (p < length) end = p - 1;
			else end = p;
		}
		else begin = end = p;
		
		// Counts the newlines between the statement start and the table text, so row errors report
		// source line numbers.
		iLine0 = expr.stm.getLineNumber();
		for (p = expr.stm.begin(); p < begin; p++) {
			c = text.charAt(p);
			if (c == '\n') iLine0++;
		}
		
		pData = pData0 = begin;
		sInput = text.substring(begin, end);
	}
	
	/**
	 * Checking pass over every source; throws ZException when the last source that was checked
	 * failed.
	 */
	void analyse() {
		analysing = true;
		String process0 = ss.getProcess();
		boolean analysed = false;
		
		if (file0 == null) {
			analysed = analyse1();
		}
		else {
			// A missing file is skipped here without error; read() reports it instead.
			if (!file0.exists()) return;
			
			if (file0.isDirectory()) {
				ss.setProcess("Analyzing tables...");
				String[] name = file0.list(new TableFilter());;
				for (int i = 0; i < name.length; i++) {
					file = new File(file0, name[i]);
					analysed = analyse1();
					// Stops at the first table file that fails.
					if (!analysed) break;
				}
			}
			else {
				ss.setProcess("Analyzing table...");
				analysed = analyse1();
			}
		}
		// The directory loop leaves file pointing at the last table, so it is reset to the
		// original path.
		file = file0;
		if (process0 != null) ss.setProcess(process0);
		analysing = false;
		if (!analysed) throw new ZException();
	}

	/**
	 * Returns false when any exception ended the pass. Other exceptions are first reported as an
	 * Error with the current line and 1-based column.
	 */
	boolean analyse1() {
		pData = pData0;
		pos = 0;
		Exception exc1 = null;
		// nextLine increments iLine before reading, so the first line read gets iLine0.
		iLine = iLine0 - 1;
		try {
			if (file == null)
				lnr = new LineNumberReader(new StringReader(sInput));
			else {
				lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(file), ZC.charset), 
						B_LENGTH);
				lnr.mark(B_LENGTH);
			}
			
			analyse2();
		} catch (ZException exc) { exc1 = exc; }
		catch (Exception exc) {
			exc.printStackTrace();
			new Error(ss, exc, pSource, file, pData, iLine, pos + 1);
			exc1 = exc;
		}
		
		// The reader is closed and the session's line and process markers are cleared whether or
		// not parsing failed.
		free();
		ss.clearDataLine();
		ss.clearProcess();
		if (exc1 == null) return true;
		else return false;
	}

	void analyse2() throws IOException {
		int errSize = ss.countErrors();
		analyseHead();
		int errSize1 = ss.countErrors();
		
		// No rows are checked when the head produced new errors.
		if (errSize1 > errSize) return;
		if (line == null) return;
		
		ss.setProcess("Analyzing table " + file + "...");
		nextLine();
		while (line != null) {
			ss.setDataLine(iLine);
			analyseLine();
			nextLine();
		}
	}
	
	/**
	 * Reads the head line and counts its fields. It then marks which columns to load, from the key
	 * attribute (default column 1) and the listed attributes.
	 */
	void analyseHead() throws IOException {
		nextLine();
		if (line == null) return;
		
		colNum = 1;
		Fielder fielder = new Fielder(line.substring(pos0));
		// For a head with three fields colNum becomes 4, so valid column numbers are 1 to 3.
		while (fielder.hasNext()) { fielder.nextPos(); colNum++; }
		bCol = new boolean[colNum];
		eRow = new Expression[colNum];
		types = new String[colNum];
		Expression eAttr;
		String tp = null;
		
		if (proc.eAttr0 != null) {
			// A non-numeric spec has the form "column.type", e.g. "2.int" selects column 2 with
			// type "int".
			if (!proc.eAttr0.cnc.isNumber()) {
				int p;
				String s = proc.eAttr0.cnc.toString();
				p = s.indexOf('.');
				iCol0 = Integer.parseInt(s.substring(0, p));
				tp = s.substring((p + 1));
			}
			else iCol0 = proc.eAttr0.cnc.toInteger();
			// Column 0 and columns past the head are rejected; in the checking pass the method
			// returns without parsing the head.
			if (iCol0 >= colNum || iCol0 == 0) {
				proc.eAttr0.warnErr0("Key attribute number is beyond");
				if (!analysing) throw new ZException();
				return;
		    } 
		}
		else iCol0 = 1;
		bCol[iCol0] = true;
		types[iCol0] = tp;

		eAttr = (Expression) proc.attrList.getFirst();
		// With neither a key nor listed attributes, every column is loaded.
		if (eAttr == null && proc.eAttr0 == null)
			for (int iCol = 1; iCol < colNum; iCol++)
				bCol[iCol] = true;
		while (eAttr != null) {
			int iCol, p;
			tp = null;
			if (!eAttr.cnc.isNumber()) {
				String s = eAttr.cnc.toString();
				p = s.indexOf('.');
				iCol = Integer.parseInt(s.substring(0, p));
				tp = s.substring(p + 1);
			}
			else iCol = eAttr.cnc.toInteger();
						
			// A listed attribute may not repeat the key column.
			if (iCol >= colNum || iCol == 0 || iCol == iCol0) {
				eAttr.warnErr0("Attribute number is beyond");
				if (!analysing) throw new ZException();
			}
			else {
				bCol[iCol] = true;
				types[iCol] = tp;
			}
			eAttr = (Expression) proc.attrList.getNext();
		}
				
		analyseLine0();
	}
	
	/**
	 * Parses the head line field by field into list0 with one entry per column, null for columns
	 * not loaded. Each statement ends where the next field starts.
	 */
	void analyseLine0() {
		int feature = 192;
		list0 = new DataList();
		vtypes =  new Vector();
		
		Statement stm;
		Expression exp0;
		int length = line.length();
		int iCol = 0;
		
		for (pos = pos0; pos < length;) {
			stm = new Statement(expr.stm, pSource, file, pData, iLine, line, pos);
			// Column numbering starts at 1, matching bCol and types.
			if (!bCol[++iCol]) { 
				list0.add(null);
				vtypes.add("");
			}
			else {
				stm.analyse(ss, null, feature);
				if (expr.stm.hasErrors() && !analysing) throw new ZException();
				exp0 = stm.expression;
		
				// The key column is always kept in list0, even when its head field has index -10.
				if (iCol == iCol0) {
					expr0 = exp0;
					list0.add(expr0);
					type0 = types[iCol];
					if (type0 == null) type0 = "";
				}
				else if (exp0.index == -10) {
					bCol[iCol] = false;
					list0.add(null);
					vtypes.add("");
				}
				else {
					list0.add(57, exp0);
					String tp = types[iCol];
					if (tp == null) vtypes.add("");
					else vtypes.add(tp);
				}
			}
			
			pos = stm.end();
		}
		// Finds the first non-null head entry; if none exists there is nothing to load.
		exp0 = (Expression)list0.getFirst();
		while (exp0 == null && list0.hasCurrent()) 
			exp0 = (Expression)list0.getNext();
		if (exp0 == null) {
			list0 = null;
			new Error(ss, pSource, file, pData, iLine, pos0, 
					"Missing attribute names");
			if (!analysing) throw new ZException();
		}
	}
	
	/**
	 * Loading pass over the file, each ".tab" file of a directory, or the inline text; restores
	 * the process message and rethrows the first ZException.
	 */
	void read() {
		db = expr.stm.ss.db;
		String process0 = ss.getProcess();
		ZException exc1 = null;
		try {
			if (file0 == null) read1();
			else {
				// A missing file is reported as a failure on the procedure's first expression, and
				// nothing is read.
				if (!file0.exists()) {
					Expression e = (Expression) expr.list.getFirst();
					  e.warnFail("is not found");
					  return;
				}
				
				if (file0.isDirectory()) {
					String[] name = file0.list(new TableFilter());;
					for (int i = 0; i < name.length; i++) {
						file = new File(file0, name[i]);
						file = new File(file0, name[i]);
						read1();
					}
					
				}
				else read1();
			}
		} catch (ZException exc) { exc1 = exc; }
		file = file0;
		file = file0;
		if (process0 != null) ss.setProcess(process0);
		if (exc1 != null) throw exc1;
	}
	
	/**
	 * Reads one source. Non-Z exceptions are reported as a Failure and rethrown as ZException
	 * after cleanup.
	 */
	void read1() {
		pData = pData0;
		pos = 0;
		Exception exc1 = null;
		ZException exc2 = null;
		iLine = iLine0 - 1;
		try {
			if (file != null)
				ss.setProcess("Reading table " + file + "...");
			else ss.setProcess("Reading table...");
			if (file == null)
				lnr = new LineNumberReader(new StringReader(sInput));
			else {
				lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(file), ZC.charset));
				lnr.mark(B_LENGTH);
			}
			
			readHead();
			// This return skips the cleanup below, so the reader is closed here.
			if (line == null) { free(); return; }
			read2();
		} catch (ZException exc) { exc2 = exc; }
		catch (Exception exc) {
			exc.printStackTrace();
			new Failure(ss, exc, pSource, file, pData, iLine, pos + 1);
			exc1 = exc;
		}
		
		free();
		ss.clearDataLine();
		ss.clearProcess();
		if (exc1 != null) throw new ZException(exc1.toString());
		if (exc2 != null) throw exc2;
	}

	/**
	 * Re-parses the head, then executes the key and attribute names so each resolves to exactly
	 * one concept. Their associations are then registered with the database.
	 */
	void readHead() throws IOException {
		int errSize = ss.countErrors();
		analyseHead();
		int errSize1 = ss.countErrors();
		if (errSize1 > errSize) throw new ZException();
		if (line == null) return;

		// A key head of index -10 has no attribute name; rows then link to the bare key value.
		if (expr0.index != -10) {
			expr0.virtual = false;
			if (!expr0.execute(null))
				throw new ZException();
			
			expr0.cnc = expr0.ass.getIfOne();
			if (expr0.cnc == null) {
				expr0.warnFail("Ambiguous key attribute name");
				throw new ZException();
			}
			expr0.ass.setSense(56);	
		}
		DataList lAss0 = new DataList();
		Expression exp0;
		int iCol = 0;

		exp0 = (Expression) list0.getFirst();
		while (list0.hasCurrent()) {
			iCol ++;
			// Null entries are unloaded columns and the key was handled above.
			if (exp0 != null && exp0 != expr0) {
				exp0.virtual = false;
				if (!exp0.execute(null))
					throw new ZException();
				
				if (exp0.cnc == null) {
					exp0.cnc = exp0.ass.getIfOne();
					if (exp0.cnc == null) {
						exp0.warnFail("Ambiguous attribute name");
						throw new ZException();
					}
				}
				exp0.ass.setSense(56);
					
				lAss0.add(57, exp0.ass);
			}
			exp0 = (Expression) list0.getNext();
		}
		
		// Registers the key attribute, the other attributes and their declared types before any
		// row is stored. An empty key column has no attribute to register.
		if (expr0.index != -10) db.insertAttributes(expr0.ass, lAss0, type0, vtypes);
	}
	
	/**
	 * Stores each row after it parses without new errors. Stops at the first row with errors or
	 * when ss.comm.isOff() reports true.
	 */
	void read2() throws IOException {
		int errSize;
		// The memory mark is checked against db.base after each stored row.
		Long1 oMem = Memory.init();
		nextLine();
		while (line != null) {
			ss.setDataLine(iLine);
			errSize = ss.countErrors();
			analyseLine();
			int errSize1 = ss.countErrors();

			if (ss.comm.isOff() || errSize1 > errSize) return;
			
			if (fitRow()) {
				Expression e = eRow[0];
				e.virtual = false;
				// An association already present means fitRow kept the previous row's executed
				// key, so execution is skipped.
				if (e.ass == null) {
					if (e.execute(expr0.ass)) {
						read3();
						read4();
						read5();
						Memory.control(oMem, db.base);
					}
				}
				else {
					read3();
					read4();
					read5();
					Memory.control(oMem, db.base);
				}
			}
			nextLine();
		}
	}
	
	/**
	 * Moves the parsed row into eRow, key in slot 0. Returns false for a skipped row or a row with
	 * no key value.
	 */
	boolean fitRow() throws IOException {
		if (list == null) return false;
		int iCol = 0;
		Expression exp0;
		Expression exp, e;

		list.init();
		exp0 = (Expression)list0.getFirst();
		while (list0.hasCurrent()) {
			exp = (Expression)list.getNext();
			iCol ++;
			
			if (exp0 == null) { exp0 = (Expression)list0.getNext(); continue; }

			int j;
			if (exp0 == expr0) j = 0;
			else j = iCol;

			if (exp == null) {
				// An empty key cell rejects the row, while an empty value cell only clears its
				// slot.
				if (j == 0) return false;
				else { eRow[j] = null; exp0 = (Expression)list0.getNext(); continue; }
			}
			
			// The previous expression is kept only when its index is 6 or less, its length and
			// index match, and both concepts are non-null and equal. E.g. key "a" repeated on
			// consecutive rows keeps the first row's executed expression.
			e = eRow[j];
			if (e == null) eRow[j] = exp;
			else if (e.index > 6) eRow[j] = exp;
			else if (e.index != exp.index || e.end - e.begin != exp.end - exp.begin)
				eRow[j] = exp;
			else if (e.cnc == null || exp.cnc == null || !e.cnc.equals(exp.cnc))
				eRow[j] = exp;
			exp0 = (Expression)list0.getNext();
		}
		return true;
	}
	
	/**
	 * Executes each column value against its head attribute's association unless it is already
	 * executed; index -3 values are executed every time.
	 */
	void read3() throws IOException {
		int iCol = 0;
		Expression exp0;
		Expression exp;
		for (exp0 = (Expression) list0.getFirst(); 
				list0.hasCurrent(); exp0 = (Expression) list0.getNext()) {
			iCol ++;
			exp = eRow[iCol];
			if (exp == null) continue;
			if (exp.ass == null || exp.index ==  -3)
				exp.execute(exp0.ass);
		}
	}
	
	/**
	 * Links each column value back to the row's key.
	 */
	void read4() throws IOException {
		Expression e = eRow[0];
		Association a = e.ass;
		DataList la = new DataList();
		la.add(57, a);
		Concept c = null;
		Expression exp0;
		Expression exp;
		// The key concept is qualified by the key attribute unless the key column has index -10.
		if (e.cnc != null) {
			if (expr0.index == -10) c = e.cnc;
			else  c = new Concept(expr0.cnc, 56, e.cnc);
		}
		
		int iCol = 0;
		for (exp0 = (Expression) list0.getFirst(); 
			list0.hasCurrent(); exp0 = (Expression) list0.getNext()) {
			iCol ++;
			exp = eRow[iCol];
			if (exp == null) continue;
			// Values whose association has no denotation are not linked.
			if (exp.ass == null || !exp.ass.hasDenotation()) continue;
					
			if (exp.cnc != null) { 
				db.base.con(exp0.cnc);
				db.base.con(56);
				db.base.con(exp.cnc);
				if (c != null) db.base.setConnect(57, c);
				else db.base.setConnect(57, a);
				db.base.regain();
			}
			else {
				// Values without a concept get the key association through a one-element list
				// typed 57.
				la.getFirst(); la.setType(57);
				db.base.setConnection(exp.ass, la);
			}
		}
		
		la = null;
	}
	
	/**
	 * Links the row's key to its column values.
	 */
	void read5() throws IOException {
		DataList lAss = null;
		Expression e = eRow[0];
		// Concept values are attached to the key's concept as attribute/value concepts. Values
		// that have only an association go through lAss below.
		if (e.cnc != null) {
			if (expr0.index != -10) {
				db.base.con(expr0.cnc);
				db.base.con(56);
			}
			db.base.con(e.cnc);
				
			int iCol = 0;
			for (Expression exp0 = (Expression) list0.getFirst(); 
					list0.hasCurrent(); exp0 = (Expression) list0.getNext()) {
				iCol ++;
				Expression exp = eRow[iCol];
				if (exp == null) continue;
				if (exp.ass == null) continue;
				if (exp.cnc != null) {
					Concept cnc = new Concept(exp0.cnc, 56, exp.cnc);
					db.base.setConnect(57, cnc);
				}
				else {
					// The list is created only when some value lacks a concept.
					if (lAss == null) lAss = new DataList();
				}
			}
				
			db.base.regain();
		}
		else lAss = new DataList();
	
		if (lAss != null) {
			int iCol = 0;
			Expression exp;
			for (Expression exp0 = (Expression) list0.getFirst(); 
			list0.hasCurrent(); exp0 = (Expression) list0.getNext()) {
				iCol ++;
				exp = eRow[iCol];
				if (exp == null) continue;
				if (exp.ass == null) continue;

				// A key without a concept takes every value association, while a key with one
				// takes only those without a concept.
				if (exp.cnc == null || e.cnc == null) 
				lAss.add(57, exp.ass);
			}
			db.base.setConnection(e.ass, lAss);
			lAss = null;
		}
	}
	
	/**
	 * Advances to the next non-blank line, updating pData, iLine and pos0; line becomes null at
	 * end of input.
	 */
	void nextLine() throws IOException {
		if (line != null) {
			// The extra one counts the line terminator.
			pData += line.length(); pData++;
			pos = 0;
		}
		iLine ++;
		
		line = lnr.readLine();
		if (line == null) return;
		Fielder fielder = new Fielder(line);
		pos0 = fielder.passSpace();
		pos = pos0;
		if (pos0 < line.length()) return;
		
		// Blank lines are skipped by recursion, each still counted in iLine.
		nextLine();
	}
	
	/**
	 * Parses the current row against list0, one statement per field. Sets list to null when the
	 * key cell has index -10 or every cell is empty.
	 */
	void analyseLine() {
		int feature = 192;
		list = new DataList();	
		list0.init();
		Statement stm;
		Expression exp0, exp;
		int length = line.length();
		int iCol = 0;
		
		for (pos = pos0; pos < length;) {
			exp0 = (Expression)list0.getNext(); iCol ++;
			
			stm = new Statement(expr.stm, pSource, file, pData, iLine, line, pos);
			
			// A row with more fields than the head has no attribute for the extra field.
			if (!list0.hasCurrent()) {
				new Error(stm, stm.begin(), "Indefinite attribute name");
				if (!analysing) throw new ZException();
			}
			else if (exp0 == null) {
				list.add(null);
			}
			else {
				stm.analyse(ss, exp0, feature);
				if (expr.stm.hasErrors() && !analysing) throw new ZException();
				exp = stm.expression;
				
				if (exp0 == expr0) {
					// A key cell of index -10 skips the whole row.
					if (exp.index == -10) { list = null; break; }
					list.add(exp);
				}
				else if (exp.index == -10) 
					list.add(null);
				else list.add(exp);
			}
			pos = stm.end();
		}
		if (list != null) {
			for (exp = (Expression) list.getFirst(); exp == null && list.hasNext();)
				exp = (Expression) list.getNext();
			if (exp == null) list = null;
		}
	}
	
	/**
	 * Close failures are ignored.
	 */
	void free() {
		try { lnr.close(); } catch (IOException e) {}
	}

	/**
	 * Accepts only names ending in ".tab".
	 */
	class TableFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if (name.endsWith(".tab")) return true;
			else return false;
		}
	}
}
