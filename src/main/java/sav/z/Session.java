/*
 * Holds the state of one script-running session: a root directory, the current database and a
 * cache of open ones, a keyword association filled with built-in names, script variables, error
 * and failure lists, and optional printers and status sinks. Scripts run through z, analyse or
 * execute, which hand this session to the Script so it can record warnings, print and switch
 * bases. Relative files resolve against rootPath, and sessions with the same rootPath share one
 * POBase from a static table. Each open, explore, modify and clear method replaces db with what
 * the DBHash returns, then pushes the path to the database status if one is attached. close is
 * meant to come last: it closes bases, keeps or restores the association and variables depending
 * on recorded errors, and only then clears the warnings.
 */
package sav.z;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import sav.exception.NonRecognizableNumberException;
import sav.outfit.DataList;
import sav.outfit.Fielder;
import sav.outfit.Lexis;

public class Session implements Lexis {
  /**
   * Maps type words to the Lexis constants; both "var" and "mul" give VARIABLE, so two words lead
   * to one constant.
   */
  static final Hashtable hTypes = new Hashtable();
  /**
   * Only slots 1 to 6 are filled; slot 0 and slots 7 to 9 stay null, so an index there yields
   * null.
   */
  static final String types[] = new String[10];
  static {
    types[1] = "base";
    types[2] = "file";
    types[3] = "var";
    types[4] = "proc";
    types[5] = "func";
    types[6] = "cat";
    hTypes.put("base", new Integer(BASE));
    hTypes.put("file", new Integer(FILE));
    hTypes.put("var", new Integer(VARIABLE));
    hTypes.put("mul", new Integer(VARIABLE));
    hTypes.put("proc", new Integer(PROCEDURE));
    hTypes.put("func", new Integer(FUNCTION));
    hTypes.put("cat", new Integer(CATEGORY));
  }

  // Converts foreign path separators to the platform separator
  static File correctFile(File file) {
    char c = File.separatorChar;
    String path = file.getPath();
    int p;
    // Only the separator foreign to this platform is searched for: on a '/' platform the path
    // "data\in.txt" has a backslash at index 4, so p is 4 and every backslash is then replaced,
    // giving "data/in.txt".
    if (c == '/') {
      p = path.lastIndexOf('\\');
    } else {
      p = path.lastIndexOf('/');
    }
    if (p >= 0) {
      if (c == '/') {
        path = path.replace('\\', c);
      } else {
        path = path.replace('/', c);
      }
      // A new File is built only when a foreign separator was found; otherwise the caller's own
      // object is returned.
      file = new File(path);
    }
    return file;
  }

  /**
   * Builds a Concept from a name: ':' splits it into parts joined left to right with connector 56,
   * and each part is either a number or space-separated words joined left to right with connector
   * 33. For "a b:7", if "7" is accepted as a number, the result is Concept(Concept(a, 33, b), 56,
   * 7). If the splitter yields no part, null is returned.
   */
  static Concept cnc(String name) {
    Concept cnc = null;
    Fielder fc = new Fielder(name, ':');
    while (fc.hasNext()) {
      String cname = fc.next();
      // A part counts as a number only when cncn returns non-null; otherwise it is split again on
      // spaces and each word becomes a non-numeric Concept.
      Concept ccnc = cncn(cname);
      if (ccnc == null) {
        Fielder fs = new Fielder(cname, ' ');
        while (fs.hasNext()) {
          String sname = fs.next();
          Concept scnc = new Concept(sname, false);
          if (ccnc == null) {
            ccnc = scnc;
          } else {
            ccnc = new Concept(ccnc, 33, scnc);
          }
        }
      }
      if (cnc == null) {
        cnc = ccnc;
      } else {
        cnc = new Concept(cnc, 56, ccnc);
      }
    }
    return cnc;
  }

  /**
   * Returns null instead of throwing when the text is not a recognizable number; any other
   * exception from the Concept constructor still propagates.
   */
  static Concept cncn(String number) {
    Concept cnc = null;
    try {
      cnc = new Concept(number, true);
    } catch (NonRecognizableNumberException exc) {}
    return cnc;
  }

  static Concept cnc(int number) {
    return new Concept(number);
  }

  Commutator comm = new Commutator();

  PromptAssociation spec;
  VarHash vh;
  LineStatus stLine;
  LineStatus stDataLine;
  Status stProcess;
  Status stDataBase;
  Printer prtMessage;
  Printer prtReport;
  StringWriter sw;
  Statement curStm;
  /**
   * Errors and failures accumulate here across scripts; z never clears them, only clearWarnings,
   * clearErrors, clearFailures and close do.
   */
  DataList errList;
  DataList failList;
  boolean scriptModify;
  String rootPath;
  Object context;
  boolean hideScriptStatus;
  POBase pob;

  DBHash dbh;
  DataBase db;

  boolean spaceName = true;
  boolean emptyEndResult = true;
  /**
   * By default errors make z throw while failures only make it return 0; the setters below change
   * this.
   */
  boolean errExcepted = true;
  boolean failExcepted;
  User user;

  public Session() {
    // rootPath is still null while construct runs, so nothing built there can rely on it.
    construct();
    File f = new File(".");
    try {
      rootPath = f.getCanonicalPath();
    } catch (IOException exc) {
      rootPath = f.getAbsolutePath();
    }
    // pobase is keyed by rootPath, so it has to run after rootPath is set.
    pob = pobase();
  }
  
  public Session(String rootPath) throws IOException {
    construct();
    File f = new File(rootPath);
    // A missing directory is refused with an IOException naming the path, before any root is
    // stored.
    if (!f.exists()) {
      throw new IOException(new StringBuffer(f.toString()).append(" - is not found").toString());
    }
    rootPath = f.getCanonicalPath();
    // On Windows the canonical path is stored with forward slashes, so C:\work becomes C:/work;
    // the no-argument constructor keeps the platform form.
    if (File.separatorChar == '\\') {
      rootPath = rootPath.replace('\\', '/');
    }
    this.rootPath = rootPath;
    pob = pobase();
  }

  public String rootPath() {
    return rootPath;
  }
 
  /**
   * Creates the per-session collaborators for both constructors. initSpec runs while vh is still
   * null, so its clearing step is skipped here, and the report buffer sw starts empty with
   * prtReport writing into it.
   */
  void construct() {
    dbh = new DBHash();
    db = new DataBase(this);
    try {
      initSpec();
    } catch (IOException exc) {
      // it never will produce an exception!
    }
    vh = new VarHash();
    errList = new DataList();
    failList = new DataList();
    sw = new StringWriter();
    prtReport = new WPrinter(new PrintWriter(sw));
  }

  /**
   * Rebuilds the keyword association from scratch, and a later call also empties the variables
   * held in vh. Any exception inside prints its trace and ends the process through System.exit(0),
   * so the declared IOException does not escape from this body.
   */
  public void initSpec() throws IOException {
    if (vh != null) {
      vh.clear();
    }
    spec = new PromptAssociation();
    try {
      // For each name the same steps repeat: con(name), setConnect(58, cType), uncon; then, after
      // regain, con(56) and con(cType).con(56) open a section where set registers the names. The
      // blocks under Concept(5) and Concept(6) follow the same pattern.
      Concept cType = new Concept(4);
      spec.con(58);
      spec.con("login");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("l");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printLine");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pl");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("print");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("p");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printObject");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("po");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printClass");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pc");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printRelation");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pr");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printTable");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pt");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printTableHead");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pth");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printTableRows");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printTableRow");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("ptr");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("readTable");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("rt");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printXmlKnowledge");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pxk");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pk");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("printXmlDocument");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pxd");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("pd");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("readXmlKnowledge");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("rxk");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("rk");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("readXmlDocument");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("rxd");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("rd");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("mapState");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("ms");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("renameAttribute");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("ra");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("addAttribute");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("aa");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("deleteAttribute");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("da");
      spec.setConnect(58, cType);
      spec.regain();
      spec.con(56);
      spec.con(cType).con(56);
      spec.set("login");
      spec.set("l");
      spec.set("printLine");
      spec.set("pl");
      spec.set("print");
      spec.set("p");
      spec.set("printObject");
      spec.set("po");
      spec.set("printClass");
      spec.set("pc");
      spec.set("printRelation");
      spec.set("pr");
      spec.set("printTable");
      spec.set("pt");
      spec.set("printTableHead");
      spec.set("pth");
      spec.set("printTableRows");
      spec.set("printTableRow");
      spec.set("ptr");
      spec.set("readTable");
      spec.set("rt");
      spec.set("printXmlKnowledge");
      spec.set("pxk");
      spec.set("pk");
      spec.set("readXmlKnowledge");
      spec.set("rxk");
      spec.set("rk");
      spec.set("printXmlDocument");
      spec.set("pxd");
      spec.set("pd");
      spec.set("readXmlDocument");
      spec.set("rxd");
      spec.set("rd");
      spec.set("mapState");
      spec.set("ms");
      spec.set("renameAttribute");
      spec.set("ra");
      spec.set("addAttribute");
      spec.set("aa");
      spec.set("deleteAttribute");
      spec.set("da");
      spec.regain();
      // Function
      cType = new Concept(5);
      spec.con(58);
      spec.con("count");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("c");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("number");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("n");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("one");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("o");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("first");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("f");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("last");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("meaning");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("m");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("state");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("s");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("quote");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("q");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("unquote");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("uq");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.regain();
      spec.con(56);
      spec.con(cType).con(56);
      spec.set("count");
      spec.set("c");
      spec.set("number");
      spec.set("n");
      spec.set("one");
      spec.set("o");
      spec.set("first");
      spec.set("f");
      spec.set("last");
      spec.set("meaning");
      spec.set("m");
      spec.set("");
      spec.set("state");
      spec.set("s");
      spec.set("quote");
      spec.set("q");
      spec.set("unquote");
      spec.set("uq");
      // Attribute
      cType = new Concept(6);
      spec.con(58);
      spec.con("Content");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("Attribute");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("Type");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("Column");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("HRef");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("WebPage");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("User");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("Password");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("Role");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("Service");
      spec.setConnect(58, cType);
      spec.uncon();
      spec.con("Group");
      spec.setConnect(58, cType);
      spec.regain();
      spec.con(56);
      spec.con(cType).con(56);
      spec.set("Content");
      spec.set("Attribute");
      spec.set("Type");
      spec.set("Column");
      spec.set("HRef");
      spec.set("WebPage");
      spec.set("User");
      spec.set("Password");
      spec.set("Role");
      spec.set("Service");
      spec.set("Group");
      spec.regain();
      // store is called once all three blocks are in place; close later calls store or restore on
      // this association.
      spec.store();
    } catch (Exception exc) {
      exc.printStackTrace();
      System.exit(0);
    }
  }

  /**
   * Runs the text as a new Script and returns the outcome as a number: errors are checked first
   * and give -1, failures give 0, a clean run gives 1. When errExcepted (true by default) or
   * failExcepted (false by default) is set, that case throws a ZException holding the text and the
   * whole session list instead; since the lists are not cleared here, that list may also hold
   * entries from earlier scripts.
   */
  public int z(String text) {
    Script scr = new Script(text);
    scr.execute(this);
    if (scr.hasErrors()) {
      if (isErrExcepted()) {
        throw new ZException("\n" + text + "\n" + errList.toString());
      }
      return -1;
    }
    if (scr.hasFailures()) {
      if (isFailExcepted()) {
        throw new ZException("\n" + text + "\n" + failList.toString());
      }
      return 0;
    }
    return 1;
  }

  public void analyse(Script scr) {
    scr.analyse(this);
  }

  public void execute(Script scr) {
    scr.execute(this);
  }

  /**
   * Returns the text printed into sw since the last call and empties the buffer, so each call
   * yields only new output. After setReportPrinter, printing goes to the new printer, and only
   * what still reaches sw is returned here.
   */
  public String report() {
    String s = sw.toString();
    if (s.length() != 0) {
      StringBuffer sb = sw.getBuffer();
      sb.setLength(0);
    }
    return s;
  }

  /**
   * Concatenates errors then failures into one array sized by countWarnings, so 2 errors and 1
   * failure give [e0, e1, f0].
   */
  public Warning[] warnings() {
    int i;
    int j = 0;
    int size = countWarnings();
    Warning[] warnings = new Warning[size];
    Error[] errors = errors();
    int size1 = errors.length;
    for (i = 0; i < size1; i++) {
      warnings[j++] = errors[i];
    }
    Failure[] failures = failures();
    size1 = failures.length;
    for (i = 0; i < size1; i++) {
      warnings[j++] = failures[i];
    }
    return warnings;
  }

  public Error[] errors() {
    // Walks the list through its getFirst/getNext cursor exactly size times into a new array, so
    // later changes to errList do not alter the returned array.
    int i, size = errList.size();
    Error[] errors = new Error[size];
    Error w = (Error) errList.getFirst();
    for (i = 0; i < size; i++) {
      errors[i] = w;
      w = (Error) errList.getNext();
    }
    return errors;
  }
  
  public Failure[] failures() {
    int i, size = failList.size();
    Failure[] failures = new Failure[size];
    Failure w = (Failure) failList.getFirst();
    for (i = 0; i < size; i++) {
      failures[i] = w;
      w = (Failure) failList.getNext();
    }
    return failures;
  }

  public boolean hasWarnings() {
    if ((!hasErrors()) && (!hasFailures())) {
      return false;
    }
    return true;
  }

  public boolean hasErrors() {
    return !errList.isEmpty();
  }

  public boolean hasFailures() {
    return !failList.isEmpty();
  }

  public int countWarnings() {
    return countErrors() + countFailures();
  }

  public int countErrors() {
    return errList.size();
  }

  public int countFailures() {
    return failList.size();
  }

  /**
   * Swaps in new empty lists, which makes the counts 0 and hasWarnings false.
   */
  public void clearWarnings() {
    errList = new DataList();
    failList = new DataList();
  }

  public void clearErrors() {
    errList = new DataList();
  }

  public void clearFailures() {
    failList = new DataList();
  }

  public Statement curStatement() {
    return curStm;
  }

  public void setReportPrinter(Printer prtReport) {
    this.prtReport = prtReport;
  }

  public Printer getReportPrinter() {
    return prtReport;
  }

  /**
   * Starts a new buffer and printer, dropping any text that report has not yet returned.
   */
  public void clearReportPrinter() {
    sw = new StringWriter();
    prtReport = new WPrinter(new PrintWriter(sw));
  }

  public void setMessagePrinter(Printer prtMessage) {
    this.prtMessage = prtMessage;
  }

  public Printer getMessagePrinter() {
    return prtMessage;
  }

  /**
   * With no message printer, printMessage and flushMessage do nothing.
   */
  public void clearMessagePrinter() {
    prtMessage = null;
  }
  
  public void setProcessStatus(Status stProcess) {
    this.stProcess = stProcess;
  }

  public Status getProcessStatus() {
    return stProcess;
  }

  public void clearProcessStatus() {
    stProcess = null;
  }

  public void setScriptLineStatus(LineStatus stLine) {
    this.stLine = stLine;
  }

  public LineStatus getScriptLineStatus() {
    return stLine;
  }

  public void clearScriptLineStatus() {
    stLine = null;
  }

  public void setDataLineStatus(LineStatus stDataLine) {
    this.stDataLine = stDataLine;
  }

  public LineStatus getDataLineStatus() {
    return stDataLine;
  }

  public void clearDataLineStatus() {
    stDataLine = null;
  }

  /**
   * The new status is set to the current database path at once, so a null argument throws
   * NullPointerException; clearDataBaseStatus is the way to detach it.
   */
  public void setDataBaseStatus(Status stDataBase) {
    this.stDataBase = stDataBase;
    stDataBase.set(db.getPath());
  }

  public Status getDataBaseStatus() {
    return stDataBase;
  }

  public void clearDataBaseStatus() {
    stDataBase = null;
  }

  /**
   * These helpers do nothing, or return null, when no status sink is attached, so scripts can run
   * without any.
   */
  void setProcess(String s) {
    if (stProcess != null) {
      stProcess.set(s);
    }
  }

  String getProcess() {
    if (stProcess != null) {
      return stProcess.get();
    }
    return null;
  }

  void clearProcess() {
    if (stProcess != null) {
      stProcess.clear();
    }
  }

  void setScriptLine(String s) {
    if (stLine != null) {
      stLine.set(s);
    }
  }

  public void setScriptLine(int number) {
    if (stLine != null) {
      stLine.set(number);
    }
  }

  /**
   * Returns 0 when no script line status is attached.
   */
  public int getScriptLine() {
    if (stLine != null) {
      return stLine.getNumber();
    }
    return 0;
  }

  public void clearScriptLine() {
    if (stLine != null) {
      stLine.clear();
    }
  }

  void setDataLine(String s) {
    if (stDataLine != null) {
      stDataLine.set(s);
    }
  }

  void setDataLine(int number) {
    if (stDataLine != null) {
      stDataLine.set(number);
    }
  }

  String getDataLine() {
    if (stDataLine != null) {
      return stDataLine.get();
    }
    return null;
  }

  void clearDataLine() {
    if (stDataLine != null) {
      stDataLine.clear();
    }
  }

  void printMessage(String s) {
    if (prtMessage != null) {
      prtMessage.println(s);
    }
  }

  void flushMessage() {
    if (prtMessage != null) {
      prtMessage.flush();
    }
  }

  void flushReport() {
    if (prtReport != null) {
      prtReport.flush();
    }
  }

  public void setCommutator(Commutator comm) {
    this.comm = comm;
  }

  public Commutator getCommutator() {
    return comm;
  }
  
  /**
   * Bases close first, then recorded errors decide between restoreSpec and storeSpec, and only
   * then are the warnings cleared; clearing earlier would make hasErrors false and always lead to
   * storeSpec. Printers are not flushed here.
   */
  public void close() throws IOException {
    db.close();
    dbh.close();
    if (hasErrors()) {
      restoreSpec();
    } else {
      storeSpec();
    }
    clearWarnings();
    curStm = null;
    clearScriptLine();
    clearDataLine();
  }

  void storeSpec() throws IOException {
    spec.store();
    vh.store();
  }

  void restoreSpec() throws IOException {
    spec.restore();
    vh.restore(spec);
  }

  /**
   * Unlike close, the variables are cleared rather than stored or restored, and both printers are
   * flushed.
   */
  protected void finalize() throws IOException {
    db.close();
    dbh.close();
    vh.clear();
    clearWarnings(); 
    curStm = null;
    clearScriptLine();
    clearDataLine();
    flushMessage();
    flushReport();
  }

  public void setContext(Object context) {
    this.context = context;
  }

  public Object getContext() {
    return context;
  }

  /**
   * Relative files resolve against rootPath, not the process working directory: "in.txt" with root
   * /work gives /work/in.txt.
   */
  File absoluteFile(File f) {
    if (f.isAbsolute()) {
      return f;
    }
    String path = f.getPath();
    return new File(rootPath, path);
  }

  public void hideScriptStatus(boolean yes) {
    hideScriptStatus = yes;
  }

  boolean hideScriptStatus() {
    return hideScriptStatus;
  }

  /**
   * An empty path reopens the current database's path. db is replaced by what DBHash hands back
   * for the root and path, opened, and the status, if attached, gets the path that was used.
   */
  public void openBase(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    db = dbh.open(this, rootPath, path);
    db.open();
    if (stDataBase != null) {
      stDataBase.set(path);
    }
  }

  public void openBase() throws IOException {
    openBase("");
  }

  /**
   * Same flow as openBase, but opens with openUse and returns a new Base over this session.
   */
  public Base exploreBase(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    db = dbh.open(this, rootPath, path);
    db.openUse();
    if (stDataBase != null) {
      stDataBase.set(path);
    }
    return base();
  }

  public Base exploreBase() throws IOException {
    return exploreBase("");
  }

  /**
   * Same flow as openBase, but opens with openModify.
   */
  public void modifyBase(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    db = dbh.open(this, rootPath, path);
    db.openModify();
    if (stDataBase != null) {
      stDataBase.set(path);
    }
  }

  public void modifyBase() throws IOException {
    modifyBase("");
  }

  /**
   * Opens for modification, reports the path, then calls openNew on the base.
   */
  public void clearBase(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    db = dbh.open(this, rootPath, path);
    db.openModify();
    if (stDataBase != null) {
      stDataBase.set(path);
    }
    db.openNew();
  }

  public void clearBase() throws IOException {
    clearBase("");
  }

  /**
   * Closes the current path in DBHash; db still refers to it, so a later empty path resolves to it
   * again.
   */
  public void closeBase() throws IOException {
    String path = db.getPath();
    dbh.close(rootPath, path);
  }

  public void closeBase(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    dbh.close(rootPath, path);
  }

  public void closeBases() throws IOException {
    dbh.closeNo(db);
  }

  /**
   * These internal variants follow the public ones but go through DBHash's openInternal and
   * closeInternal.
   */
  void exploreBaseInternal(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    db = dbh.openInternal(this, rootPath, path);
    db.openUse();
    if (stDataBase != null) {
      stDataBase.set(path);
    }
  }

  void modifyBaseInternal(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    db = dbh.openInternal(this, rootPath, path);
    db.openModify();
    if (stDataBase != null) {
      stDataBase.set(path);
    }
  }

  void clearBaseInternal(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    db = dbh.openInternal(this, rootPath, path);
    db.openModify();
    if (stDataBase != null) {
      stDataBase.set(path);
    }
    db.openNew();
  }

  void closeBaseInternal(String path) throws IOException {
    if (path.length() == 0) {
      path = db.getPath();
    }
    dbh.closeInternal(rootPath, path);
  }

  /**
   * Static and shared by every session in the process, keyed by rootPath.
   */
  static final Hashtable poHash = new Hashtable();

  POBase pobase() {
    // Locking on poHash makes the check and the insert one step, so two sessions built at once
    // with the same rootPath get the same POBase.
    synchronized (poHash) {
      POBase pob = (POBase)poHash.get(rootPath);
      if (pob == null) {
        pob = new POBase(rootPath);
        poHash.put(rootPath, pob);
      }
      return pob;
    }
  }

  public Variable var(String name) throws IOException {
    return new Variable(this, name);
  }

  /**
   * Builds the variable first, then sets its category.
   */
  public Variable var(String name, int category) throws IOException {
    Variable v = new Variable(this, name);
    v.setCategory(category);
    return v;
  }

  /**
   * A leading "$" is dropped, so "$x" and "x" name the same entry; set, get and association follow
   * the same rule.
   */
  public void closeVar(String name) throws IOException {
    if (name.startsWith("$")) {
      vh.h.remove(name.substring(1));
    } else {
      vh.h.remove(name);
    }
  }

  public Base base() {
    return new Base(this);
  }

  public Base base(int category) {
    Base b = new Base(this);
    b.setCategory(category);
    return b;
  }

  void switchSpaceName(boolean b) {
    spaceName = b;
  }
  
  public void setEmptyEndResult(boolean emptyEnd) {
    emptyEndResult = emptyEnd;
  }
  
  public boolean isEmptyEndResult() {
    return emptyEndResult;
  }

  void set(String var, String value) throws IOException {
    if (var.startsWith("$")) {
      vh.set(var.substring(1), value);
    } else {
      vh.set(var, value);
    }
  }

  void set(String var, String[] array) throws IOException {
    if (var.startsWith("$")) {
      vh.set(var.substring(1), array);
    } else {
      vh.set(var, array);
    }
  }

  /**
   * Reads with category 56 unless a category is given.
   */
  String[] get(String var) throws IOException {
    return get(var, 56);
  }

  String[] get(String var, int category) throws IOException {
    if (var.startsWith("$")) {
      return vh.getArray(var.substring(1), category);
    }
    return vh.getArray(var, category);
  }

  Association association(String var) throws IOException {
    if (var.startsWith("$")) {
      return (Association)vh.h.get(var.substring(1));
    } else {
      return (Association)vh.h.get(var);
    }
  }

  public void setErrExcepted(boolean excepted) {
    errExcepted = excepted;
  }
  
  public boolean isErrExcepted() {
    return errExcepted;
  }
  
  public void setFailExcepted(boolean excepted) {
    failExcepted = excepted;
  }
  
  public boolean isFailExcepted() {
    return failExcepted;
  }

  /**
   * The user is stored even when null, and then 0 is returned without touching the database;
   * otherwise the current database checks the name and password, and the user's access method
   * turns that into the result.
   */
  public int login(User user) throws IOException {
    this.user = user;
    if (user == null) {
      return 0;
    }
    return user.access(db.access(user.name(), user.password()));
  }

  public User user() {
    return user;
  }
}
