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
    assertTrue(run("= $base \"geo.ass\"; = country:;").contains("Spain"));
  }

  @Test public void printProcedures() throws Exception {
    run("country: [France, Spain]; city: Paris;");
    assertEquals("city:Paris|city", run("$po(city:, city);").trim().replace('\n', '|'));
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
    ss.setEmptyEndResult(false);
    assertEquals("country\ncountry:France\ncountry:Spain\nx\nx:1\n", run("$p();"));
    assertEquals("country:[\n          France,\n          Spain\n        ];\n", run("$pr(country:);"));
  }
}
