/*
 * Drives a Session from outside its package, the way an embedding program would. Each test opens a
 * fresh session on a temporary folder with api.ass open for modification, and the @After close
 * releases it. Scripts go in as Script objects passed to analyse and execute, or as text passed to
 * z. Results are read back through report sinks, variables and the Base accessors. Tests that
 * close the session part-way assign a new one to ss, so the closing step still has a session to
 * close.
 */
package api;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sav.z.Base;
import sav.z.Printer;
import sav.z.Script;
import sav.z.Session;
import sav.z.Status;
import sav.z.Variable;

/**
 * The Java API as an embedding program calls it, from outside the package.
 */
public class ApiTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  Session ss;

  /** Keeps what it is given, as a program's own report or status sink would. */
  static class Sink extends Status {
    /**
     * Collects everything printed, so a test can compare the whole output with one string; flush
     * has nothing to push.
     */
    StringBuffer text = new StringBuffer();
    public void println(String s) { text.append(s).append('\n'); }
    public void print(String s) { text.append(s); }
    public void flush() {}
  }

  @Before public void open() throws Exception {
    ss = new Session(tmp.getRoot().getPath());
    ss.modifyBase("api.ass");
  }

  @After public void close() throws Exception {
    ss.close();
  }

  @Test public void sessionRunsScriptsIntoItsSinks() throws Exception {
    Sink report = new Sink(), process = new Sink();
    // Both sinks are set before the script runs: the report sink receives the $pl line, and the
    // process sink receives progress text that begins with SCRIPT:.
    ss.setReportPrinter(report);
    ss.setProcessStatus(process);
    Script scr = new Script("country: [France, Spain]; $pl(country:);");
    ss.analyse(scr);
    assertEquals(2, scr.countStatements());
    ss.execute(scr);
    assertFalse(scr.hasWarnings());
    assertEquals("country:France, country:Spain\n", report.text.toString());
    assertTrue(process.text.toString(), process.text.toString().startsWith("SCRIPT: country:"));
    // With the commutator off, the next script changes neither the report nor the stored base.
    // When the base is reopened below, country still has 2 members, so Italy was never added.
    ss.getCommutator().setOff(true);
    ss.z("country: Italy; $pl(country:);");
    assertEquals("country:France, country:Spain\n", report.text.toString());
    ss.close();
    ss = new Session(tmp.getRoot().getPath());
    // exploreBase opens the base without modification rights, as isModifiable shows.
    Base b = ss.exploreBase("api.ass");
    assertFalse(b.isModifiable());
    assertEquals(2, b.be().size("country", 0));
  }

  @Test public void anotherWriterWaitsWhileTheBaseIsStillHeld() throws Exception {
    final String root = tmp.getRoot().getPath();
    ss.z("x: 1;");
    assertEquals(1, ss.base().be().size("x", 0));
    // A second session in this same thread opens, writes to and closes the base while ss still
    // holds it, unlike the session in the thread started below.
    Session inner = new Session(root);
    inner.modifyBase("api.ass");
    inner.z("y: 1;");
    inner.close();
    Thread other = new Thread() {
      public void run() {
        try {
          Session s = new Session(root);
          s.modifyBase("api.ass");
          s.close();
        } catch (Exception e) {}
      }
    };
    // Daemon, so a thread still blocked after a failed assertion cannot keep the JVM running.
    other.setDaemon(true);
    other.start();
    // After 500 ms the other thread must still be waiting in modifyBase; closing ss must then let
    // it finish within 10 s.
    other.join(500);
    assertTrue(other.isAlive());
    ss.close();
    other.join(10000);
    assertFalse(other.isAlive());
    ss = new Session(root);
  }

  @Test public void analysedScriptIsNotAnalysedAgain() throws Exception {
    // Errors are counted instead of thrown, so execute returns, and a count of 1 shows that
    // analysing and then executing recorded the one error only once.
    ss.setErrExcepted(false);
    Script scr = new Script("zz zz ::;");
    ss.analyse(scr);
    ss.execute(scr);
    assertTrue(scr.hasErrors());
    assertEquals(1, ss.countErrors());
  }

  @Test public void variables() throws Exception {
    ss.z("$v = ['Lepidium sativum', 'Lactuca sativa'];");
    Variable v = ss.var("v");
    // Values come back sorted and keep their quotes, so 'Lactuca sativa' precedes 'Lepidium
    // sativum', and next after the first gives the second.
    assertEquals("['Lactuca sativa', 'Lepidium sativum']", Arrays.asList(v.array()).toString());
    assertEquals("'Lepidium sativum'", v.next(v.first()));
    v.add("x");
    assertTrue(v.has("x"));
    // symbols lists the characters that follow a prefix among the values: after 'L come a and e,
    // from the two plant names; the added x does not start with 'L; and 'Lepid leaves only i.
    assertEquals(Arrays.asList(new String[] {"a", "e"}), v.ve().symbols("'L"));
    assertEquals(Arrays.asList(new String[] {"i"}), v.ve().symbols("'Lepid"));
  }

  @Test public void baseHeadersRowsAndAttributes() throws Exception {
    ss.z("country: France (language: [Breton, French, Occitan], capital: Paris);");
    Base b = ss.base();
    String[] header = b.header("country");
    assertEquals(3, header.length);
    assertEquals(3, b.headerSize("country"));
    // The three language values are walked in order with first, next, back and last, and next past
    // the last value gives null.
    assertEquals("Breton", b.attrFirst("country: France", "language"));
    assertEquals("French", b.attrNext("country: France", "language", "Breton"));
    assertEquals("Breton", b.attrBack("country: France", "language", "French"));
    assertEquals("Occitan", b.attrLast("country: France", "language"));
    assertNull(b.attrNext("country: France", "language", "Occitan"));
    assertEquals("Paris", b.attrValue("country: France", "capital"));
  }

  @Test public void reopeningDenotationsMiddlePicksAndCategories() throws Exception {
    ss.z("a: 1;");
    ss.openBase("p.ass");
    ss.openBase("api.ass");
    ss.z("$pl(a:);");
    assertEquals("a:1", ss.report().trim());
    ss.z("fruit: [apple, banana, cherry]; $x = fruit:; o: x (at: [c1, c2, c3]);");
    // The variable x holds the three fruit denotations, and the at list is read back from the
    // denotation written as o: x.
    assertEquals("[fruit:apple, fruit:banana, fruit:cherry]", ss.var("x").ve().denotations().toString());
    assertEquals(0, ss.var("x").ve().size(37));
    assertEquals("[c1, c2, c3]", Arrays.asList(ss.base().be().attrArray2("o: x", "at", 1)).toString());
    assertEquals("o", ss.base(45).be().lastN(39));
    assertEquals("o:x", ss.base().be().lastN(39));
  }

  @Test public void baseSymbols() throws Exception {
    ss.z("plant: ['Lepidium sativum', 'Lactuca sativa'];");
    // The same prefix lookup as on a variable, here over the members of the plant class.
    Vector after = ss.base().be().symbols("plant", "'L");
    assertEquals(Arrays.asList(new String[] {"a", "e"}), after);
    assertEquals(Arrays.asList(new String[] {"i"}), ss.base().be().symbols("plant", "'Lepid"));
  }
}
