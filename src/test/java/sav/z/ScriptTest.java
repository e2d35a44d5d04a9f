/*
 * Runs scripts as text through Session.z against geo.ass in a temporary folder and checks the
 * exact text each one reports. run returns the report straight after its own z call, and the exact
 * comparisons show that the report holds only that call's output. Tests that close the session
 * assign a new one to ss, so the @After close still finds a session.
 */
package sav.z;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scripts run through Session.z over a file base, as an embedding program runs them.
 */
public class ScriptTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  Session ss;

  @Before public void open() throws Exception {
    ss = new Session(tmp.getRoot().getPath());
    ss.z("$base \"geo.ass\"");
  }

  @After public void close() throws Exception {
    ss.close();
  }

  String run(String text) {
    ss.z(text);
    return ss.report();
  }

  @Test public void storesAndPrintsKnowledge() throws Exception {
    run("country: [France, Spain];");
    assertEquals("country:France, country:Spain", run("$pl(country:);").trim());
    ss.close();
    assertTrue(new File(tmp.getRoot(), "geo.ass").length() > 0);
    ss = new Session(tmp.getRoot().getPath());
    // A new session must name the base again; the earlier facts are read back from the file
    // written on close.
    assertTrue(run("= $base \"geo.ass\"; = country:;").contains("Spain"));
  }

  @Test public void printProcedures() throws Exception {
    run("country: [France, Spain]; city: Paris;");
    assertEquals("city:Paris|city", run("$po(city:, city);").trim().replace('\n', '|'));
    // $pc lays out a class's members on their own indented lines with no trailing newline, and $pr
    // joins several such blocks with a comma and a newline.
    assertEquals("country:[\n          France,\n          Spain\n        ]", run("$pc(country:);"));
    assertEquals("country:[\n          France,\n          Spain\n        ],\ncity:Paris",
      run("$pr(country:, city:);"));
    run("$pl($file \"out.txt\", country:);");
    assertEquals("country:France, country:Spain", ToolsTest.read(tmp.getRoot() + "/out.txt").trim());
  }

  @Test public void printsOneCharacterLinesAndTheWholeBase() throws Exception {
    run("country: [France, Spain]; x: 1;");
    assertEquals("a\n", run("$pl(a);"));
    assertEquals("2\n", run("$pl($c(country:));"));
    assertEquals("country\ncountry:France\ncountry:Spain\nx\nx:1\n", run("$p();"));
    assertEquals("country, country:France, country:Spain, x, x:1\n", run("$pl();"));
    // With this flag false, $p output is unchanged, but $pr output ends with a semicolon and a
    // newline.
    ss.setEmptyEndResult(false);
    assertEquals("country\ncountry:France\ncountry:Spain\nx\nx:1\n", run("$p();"));
    assertEquals("country:[\n          France,\n          Spain\n        ];\n", run("$pr(country:);"));
  }

  @Test public void knowledgeIsStoredQueriedDeclaredAndDeleted() throws Exception {
    run("country: [France, Greece, Spain]; person: John (age: 30); Italy =; n: [1, 2, 3, 4, 5, 6];");
    // Names list in character order, so Italy, declared with =, comes before the lower-case names.
    assertEquals("Italy,\nage,\ncountry,\nn,\nperson", run("= *;"));
    run("country: Greece ~;");
    assertEquals("country:[\n          France,\n          Spain\n        ]", run("= country:;"));
    assertEquals("person:John( age:30\n           )", run("$pr(person:);"));
    assertEquals("n:2, n:3, n:4, n:5\n", run("$pl(n: 2^5);"));
    assertEquals("country:France", run("~ country: France;"));
    // Executed directly, the Script keeps its statements, whose right expressions print with
    // normalised spacing.
    Script scr = new Script("q: r: = a: b: ; q: r: ~ a: b: ;");
    ss.execute(scr);
    assertEquals("q:r: = a:b:", scr.statements()[0].rightExpression().toString());
    assertEquals("q:r: ~ a:b:", scr.statements()[1].rightExpression().toString());
  }

  @Test public void variables() throws Exception {
    run("country: [France, Spain]; $x = country:;");
    assertEquals("country:France, country:Spain\n", run("$pl($x);"));
    run("$var y; $y = country: Spain;");
    assertEquals("country:Spain\n", run("$pl($y);"));
    run("$x ~;");
    // z returns 0 here; an error makes it return -1, as later tests show.
    assertEquals(0, ss.z("$pl(country:);"));
  }

  @Test public void functions() throws Exception {
    run("country: [France, Greece, Spain];");
    assertEquals("3|3|country:Spain|country:France|country:Spain",
      run("$po($c(country:), $number(country:), $o(country: Spain), $f(country:), $last(country:));").trim().replace('\n', '|'));
    // $m evaluates quoted text as an expression, and $ evaluates quoted text to its value, here
    // the count 3.
    assertEquals("country:France|country:Greece|country:Spain|3",
      run("$po($m('country:'), $('$c(country:)'));").trim().replace('\n', '|'));
    assertEquals("'ab'|ab", run("$po($q(ab), $uq('ab'));").trim().replace('\n', '|'));
  }

  @Test public void meaningIsEvaluatedAfterAnEarlierError() throws Exception {
    run("country: [France, Spain];");
    ss.setErrExcepted(false);
    // With errors not thrown, z returns -1 and the session stays usable for the next call.
    assertEquals(-1, ss.z("zz zz ::;"));
    assertEquals("country:France, country:Spain\n", run("$pl($m('country:'));"));
  }

  @Test public void quoteFunctionsByTypeAndDoubleQuotedStrings() throws Exception {
    // Functions can also be named through $func, and quo* gives the same result as quote.
    assertEquals("'ab'|ab|'ab'", run("$po($func quote(ab), $func uq('ab'), $func quo*(ab));").trim().replace('\n', '|'));
    assertEquals("\"ab\"|ab", run("$po($q(\"ab\"), $uq(\"ab\", string));").trim().replace('\n', '|'));
  }

  @Test public void rangesOfWordsAndOfNumbers() throws Exception {
    run("country: [France, Greece, Italy, Spain]; n: [3, 5, 13, 40];");
    assertEquals("country:France, country:Greece, country:Italy\n", run("$pl(country: France^Italy);"));
    assertEquals("country:France, country:Greece\n", run("$pl(country: ^Greece);"));
    // Numbers compare by value, not as text: 3^13 includes 5 even though "5" sorts after "13" as
    // text.
    assertEquals("n:3, n:5, n:13\n", run("$pl(n: 3^13);"));
    // Bounds need not be stored values: 4^39 takes the members that lie between them.
    assertEquals("n:5, n:13\n", run("$pl(n: 4^39);"));
    assertEquals("n:13, n:40\n", run("$pl(n: 13^);"));
    run("m: [1.5, 2, 2.5, 3.25, 4, 10];");
    assertEquals("m:2, m:2.5, m:3.25, m:4\n", run("$pl(m: 2^4);"));
    assertEquals("m:1.5, m:2, m:2.5\n", run("$pl(m: 1.5^3);"));
    assertEquals("m:1.5, m:2, m:2.5, m:3.25\n", run("$pl(m: ^3.25);"));
    run("v: [7, 9.75, 10.25, 100]; country: France (capital: Paris); $lo = 5; $hi = 13;");
    // 9.75 is below 9.8, so it is left out, while 10.25 is included even though as text it sorts
    // before 9.8.
    assertEquals("v:10.25, v:100\n", run("$pl(v: 9.8^100);"));
    // Francea is not stored and sorts after France, so the range starts at Greece.
    assertEquals("country:Greece, country:Italy\n", run("$pl(country: Francea^Italy);"));
    assertEquals("n:5, n:13\n", run("$pl(n: $lo^$hi);"));
  }

  @Test public void hiddenStatusReadOnlyDeletionsMappedStatesAndFileNames() throws Exception {
    ss.hideScriptStatus(true);
    run("n: 1;\n\n$pl(nothing:); $rt($file \"none.tab\");");
    // The two newlines put $pl on the third line, which is the failure's first number.
    assertEquals("Failure: (3, 13): nothing:", ss.failures()[0].toString());
    assertTrue(ss.failures()[1].toString().endsWith(": $file \"none.tab\" - is not found"));
    run("shelf: @po java awt Point.new(3,4); $ms(shelf:);");
    assertEquals("shelf; location; x; y\n@po java awt Point #1; java.awt.Point[x=3,y=4]; 3; 4\n",
      run("$pt(shelf:);"));
    ss.setErrExcepted(false);
    run("= $base \"geo.ass\";");
    // After the base is reopened with =, both deletions fail with -1, and n:1 is still there.
    assertEquals(-1, ss.z("n: 1 ~;"));
    assertEquals(-1, ss.z("n: ~ n: 1;"));
    assertEquals("n:1", run("$pl(n:);").trim());
  }

  @Test public void renamedAttributeLeavesNoLinksUnderItsOldName() throws Exception {
    run("person: Bob (age: 30, city: Oslo); person: Ann (age: 25, city: Rome); pet: Rex (age: 30);");
    // Renaming age to years applies only to person: pet keeps age, and the age class no longer
    // links any person.
    run("$ra(person, age, years);");
    assertEquals("person:Bob\n", run("$pl(person: (years: 30));"));
    assertEquals("pet:Rex\n", run("$pl(pet: (age: 30));"));
    assertFalse(run("$pr(age:);").contains("person"));
    // With failures not thrown, a query that uses the old name gives an empty report.
    ss.setFailExcepted(false);
    assertEquals("", run("$pl(person: (age: 30));"));
  }

  @Test(timeout = 60000) public void sameResultsWhenEveryMemoryCheckStores() throws Exception {
    // These static fields are shared by every test in the JVM, so they are saved and put back in
    // finally even when an assertion fails; with both at 0, the same queries must still give the
    // same answers.
    long out = PN.OUT_EXTENSION, in = PN.IN_EXTENSION;
    PN.OUT_EXTENSION = 0;
    PN.IN_EXTENSION = 0;
    try {
      run("person: John (city: Rome, x: 3); person: Ann (city: Oslo, x: 5); n: [7, 12, 20, 33, 100];");
      // Rows come out sorted by member, not in the order they were stored.
      assertEquals("person; city; x\nAnn; Oslo; 5\nJohn; Rome; 3\n", run("$pt(person:);"));
      assertEquals("person:John", run("$pl(person: (city: Rome));").trim());
      run("n: 12^33 ~;");
      assertEquals("n:7, n:100", run("$pl(n:);").trim());
    } finally {
      PN.OUT_EXTENSION = out;
      PN.IN_EXTENSION = in;
    }
  }

  @Test public void aCopiedClassCountsEachValueOnce() throws Exception {
    run("country: [France, Greece, Spain]; $x = country:;");
    // Copying a class into a variable keeps three values, and $c, array and values each count them
    // once.
    assertEquals("3\n", run("$pl($c($x));"));
    assertEquals(3, ss.var("x").array().length);
    assertEquals(3, ss.var("x").values().size());
  }

  @Test public void failuresNameAFunctionOnce() throws Exception {
    ss.setFailExcepted(false);
    Script scr = new Script("$x = $f(zz:);");
    ss.execute(scr);
    // The function appears only once, at the end of both the statement's text and the failure's
    // text.
    assertTrue(scr.statements()[0].rightExpression().toString().endsWith(" = $f(zz:)"));
    assertTrue(ss.failures()[0].toString(), ss.failures()[0].toString().endsWith(": $f(zz:)"));
  }

  @Test public void loginChecksTheUserKeptInTheBase() throws Exception {
    run("User: 'john' (Password: 'secret', Role: 'read');");
    run("$login('john', 'secret');");
    // The user and the role are read from the User class stored in the base. A wrong password
    // given through $l leaves NOPASSW, and login with a User object returns the access level
    // directly.
    assertEquals("john", ss.user().name());
    assertEquals(User.READ, ss.user().access());
    run("$l('john', 'wrong');");
    assertEquals(User.NOPASSW, ss.user().access());
    assertEquals(User.READ, ss.login(new User("john", "secret")));
  }

  @Test public void persistentObjects() throws Exception {
    run("$x = @po pobj Counter.new(4);");
    assertEquals("4\n", run("$pl($x.count);"));
    // Fields and methods are reached through the variable; add changes the object, so count goes
    // from 4 to 7.
    assertEquals("7\n", run("$pl($x.add(3));"));
    // With a list as the first argument, $c counts 2.
    assertEquals("2\n", run("$z = @po java awt Point.new([1, 2], 5); $pl($c($z));"));
    run("box: $x;");
    ss.close();
    File dir = new File(tmp.getRoot(), "po/pobj/Counter");
    // On close, the object is written under po/pobj/Counter as reg.ipo and 1.po, and a new session
    // reads back its state with count at 7.
    assertTrue(new File(dir, "reg.ipo").exists());
    assertTrue(new File(dir, "1.po").exists());
    ss = new Session(tmp.getRoot().getPath());
    assertEquals("count:7\n", run("= $base \"geo.ass\"; $pl($state(box:));"));
  }
}
