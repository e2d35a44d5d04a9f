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
}
