/*
 * Loads an XML file or folder into the database named on the command line, in either knowledge or
 * document mode. Each read call first parses the XML into a Planer (KPlaner or DPlaner) built over
 * a table folder, then runs a script over that folder through the shared Session. When no table
 * folder was set, a temporary file location is used and dropped after the script runs. The root,
 * if any, must be set before parsing because makePlaner and defNum both read it.
 */
package sav.z;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import sav.outfit.Fielder;

class XReader {
	Session ss;

	Planer pl;

	File folder;

	boolean isDocum;

	Concept root;

	/*
	 * Reads an XML file or folder into a database.
	 */
	public static void main(String[] args) throws Exception {
		// A database and an input path are always needed; with a leading flag, three arguments are
		// needed.
		if (args.length < 2)
			exit();
		int optn = 0;
		String flag = args[optn];
		// -d means "document"
		boolean docum = false;
		// A flag shifts the other arguments by one; "-d" selects document mode, "-k" knowledge
		// mode, and any other flag ends the program.
		if (flag.startsWith("-")) {
			if (args.length < 3)
				exit();
			optn++;
			if (flag.startsWith("-d"))
				docum = true;
			else if (!flag.startsWith("-k"))
				exit();
		}
		Session ss = new Session();
		ss.z("$base \"" + args[optn + 0] + "\"");
		Status st = new ConsoleStatus();
		ss.setProcessStatus(st);

		LineStatus sl = new ConsoleLineStatus(100);
		ss.setDataLineStatus(sl);

		XReader r = new XReader(ss);
		File in = new File(args[optn + 1]);
		String root = null;
		if (args.length > optn + 2)
			root = args[optn + 2];
		// Checked before setRoot, so a root with an inadmissible symbol throws here and nothing is
		// read.
		root = X.testRoot(root);
		r.setRoot(root);
		if (args.length > optn + 3)
			r.setTableFolder(new File(args[optn + 3]));
		Date beginDate = Calendar.getInstance().getTime();
		long beginTime = beginDate.getTime();
		System.out.println("BEGIN: " + beginDate);
		try {
			if (docum)
				r.readDocum(in);
			else
				r.readKnowl(in);
		} catch (SAXException e) {
			Exception ex = e;
			// Prints the wrapped cause when the SAXException carries one, since that holds the
			// real failure.
			if (e.getException() != null)
				ex = e.getException();
			ex.printStackTrace();
			System.exit(1);
		}
		if (ss.hasWarnings()) {
			Warning[] w = ss.warnings();
			for (int i = 0; i < w.length; i++)
				System.out.println(w[i]);
		}
		// Success needs both no errors and no statement still current in the session.
		if (!ss.hasErrors() && ss.curStatement() == null)
			System.out.println("Execution successful!");
		else
			System.out.println("Execution unsuccessful!");
		Date endDate = Calendar.getInstance().getTime();
		System.out.println("END: " + endDate);
		long duration = endDate.getTime() - beginTime;
		System.out.println("DURATION: " + duration + " ms");
	}

	static void exit() {
		System.err.println("Usage: java Sav.X.XReader [-k|-d] <database> {<xml file>|<xml folder>} [<root>] [<table folder>]");
		System.err.println("Example: java Sav.X.XReader -k proj.ass proj_xml proj_tab");
		System.exit(1);
	}

	XReader(Session ss) throws IOException {
		this.ss = ss;
	}

	/**
	 * Splits the root on ':' and nests the parts left to right with 56, so "a:b:c" becomes
	 * Concept(Concept(a, 56, b), 56, c); a null root clears it.
	 */
	void setRoot(String root) {
		this.root = null;
		if (root == null)
			return;
		Fielder fl = new Fielder(root, ':');
		Concept c = null;
		while (fl.hasNext()) {
			String s = fl.nextField();
			Concept c1 = new Concept(s);
			if (c == null)
				c = c1;
			else
				c = new Concept(c, 56, c1);
		}
		this.root = c;
	}

	void readKnowl(File f) throws SAXException, ParserConfigurationException, IOException {
		parseKnowl(f);
		readPlanes();
	}

	void parseKnowl(File f) throws SAXException, ParserConfigurationException, IOException {
		isDocum = false;
		makePlaner();
		pl.parse(f);
	}

	void readKnowl(Reader r) throws SAXException, ParserConfigurationException, IOException {
		parseKnowl(r);
		readPlanes();
	}

	void parseKnowl(Reader r) throws SAXException, ParserConfigurationException, IOException {
		isDocum = false;
		makePlaner();
		pl.parse(r);
	}

	void readDocum(File f) throws SAXException, ParserConfigurationException, IOException {
		parseDocum(f);
		readPlanes();
	}

	void parseDocum(File f) throws SAXException, ParserConfigurationException, IOException {
		isDocum = true;
		makePlaner();
		int num = defNum();
		((DPlaner)pl).parse(f, num);
	}

	/**
	 * Returns one more than the integer value of the last 45 concept seen under 37, so a last
	 * value of 7 gives 8; with none it returns X.STEP.
	 */
	int defNum() throws IOException {
		int num = X.STEP;
		Association base = ss.base().ass();
		if (root != null)
			base.con(root).con(56);
		base.see(37);
		Concept c = base.getLast(45);
		if (c != null) {
			num = c.toInteger();
			num++;
		}
		// Pairs with the see(37) call above; getLast runs between the two.
		base.regain();
		return num;
	}

	void readDocum(Reader r) throws SAXException, ParserConfigurationException, IOException {
		parseDocum(r);
		readPlanes();
	}

	void parseDocum(Reader r) throws SAXException, ParserConfigurationException, IOException {
		isDocum = true;
		makePlaner();
		int num = defNum();
		((DPlaner)pl).parse(r, num);
	}

	void makePlaner() throws SAXException, ParserConfigurationException, IOException {
		File f;
		// Without a table folder, the name is "s" plus the session hash in the system temp
		// directory, or under PN.rootPath + "$temp" if that property is unavailable.
		if (folder == null) {
			String sdir = null;
			try {
				sdir = System.getProperty("java.io.tmpdir");
			} catch (Exception e) {
			}
			String dir;
			if (sdir == null)
				dir = PN.rootPath + "$temp";
			else
				dir = sdir;
			int n = ss.hashCode();
			String file = "s" + n;
			f = new File(dir, file);
			if (sdir == null)
				f.deleteOnExit();
		} else
			f = folder;
		if (isDocum)
			pl = new DPlaner(f);
		else
			pl = new KPlaner(f);
		// Cleared on every call, so data from an earlier parse in the same folder is not kept.
		pl.clear();
		if (root != null)
			pl.setRoot(root.toString());
		Status ps = ss.getProcessStatus();
		pl.setProcessStatus(ps);
		LineStatus ls = ss.getDataLineStatus();
		pl.setLineStatus(ls);
	}

	/**
	 * Needs a prior parse call to have set pl; a folder given through setTableFolder is kept,
	 * otherwise it is dropped.
	 */
	void readPlanes() {
		String folderPath = pl.folder().getPath();
		Script scr = new Script("$rt($file \"" + folderPath + "\");");
		ss.hideScriptStatus(true);
			ss.execute(scr);
		ss.hideScriptStatus(false);
		if (folder == null)
			pl.drop();
	}

	Session session() {
		return ss;
	}

	void setTableFolder(File folder) {
		this.folder = folder;
	}

	File getTableFolder() {
		return folder;
	}

}
