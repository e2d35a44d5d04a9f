/*
 * Runs the XML and table tools through their main methods on files written into a temporary
 * folder, then reads the output back as UTF-8 and checks it for expected fragments. XReader loads
 * XML into a base file and XWriter writes it out again, with -k or -d choosing the mode; the
 * planers write .tab files into a folder. Tests that use a session open lib.ass through the
 * session helper and close it themselves. read is static because ScriptTest uses it too.
 */
package sav.z;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line tools, each through its own main on XML files the test writes.
 */
public class ToolsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  File xml(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
    // The declaration names UTF-8, matching the writer's encoding, so the non-ASCII letters in
    // some tests are read back as written.
    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + text);
    w.close();
    return f;
  }

  String path(String name) {
    return new File(tmp.getRoot(), name).getPath();
  }

  static String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
  }

  static void contains(String out, String[] parts) {
    for (int i = 0; i < parts.length; i++)
      assertTrue(parts[i] + " in " + out, out.contains(parts[i]));
  }

  static int count(String out, String part) {
    int n = 0;
    // The search resumes one character after each match, so overlapping occurrences are each
    // counted.
    for (int p = out.indexOf(part); p >= 0; p = out.indexOf(part, p + 1)) n++;
    return n;
  }

  /** True while this process holds a file at or below path open. */
  static boolean isOpen(String path) {
    // Each entry in /proc/self/fd is a link to a file this process holds open, a directory found
    // on Linux; entries that vanish or can't be read are skipped.
    File[] fds = new File("/proc/self/fd").listFiles();
    for (int i = 0; i < fds.length; i++)
      try {
        if (Files.readSymbolicLink(fds[i].toPath()).toString().startsWith(path)) return true;
      } catch (Exception e) {}
    return false;
  }

  Session session() throws Exception {
    Session ss = new Session(tmp.getRoot().getPath());
    ss.z("$base \"lib.ass\"");
    return ss;
  }

  @Test public void knowledgeRoundTrip() throws Exception {
    File in = xml("t.xml", "<geo><country><name>France</name><capital>Paris</capital></country></geo>");
    // The extra argument G becomes the root element that the writer puts around the geo tree.
    XReader.main(new String[] {"-k", path("lib.ass"), in.getPath(), "G"});
    XWriter.main(new String[] {"-k", path("lib.ass"), path("out.xml")});
    String out = read(path("out.xml"));
    for (String s : new String[] {"<G>", "<geo>", "<country>", "<name>", "France", "<capital>", "Paris", "</geo>"})
      assertTrue(s + " in " + out, out.contains(s));
  }

  @Test public void readsWithoutRoot() throws Exception {
    File in = xml("t.xml", "<shelf room=\"East\"><a>x</a><b>y</b></shelf>");
    // Without -k, -d or a root name, the reader still keeps the element's attribute.
    XReader.main(new String[] {path("lib.ass"), in.getPath()});
    XWriter.main(new String[] {path("lib.ass"), path("out.xml")});
    contains(read(path("out.xml")), new String[] {"<shelf room=\"East\">", "<a>", "x", "<b>", "y"});
  }

  @Test public void documentsOfAFolderAndOfALaterRunStaySeparate() throws Exception {
    xml("f/one.xml", "<doc><title>One</title></doc>");
    xml("f/two.xml", "<doc><title>Two</title></doc>");
    File three = xml("three.xml", "<doc><title>Three</title></doc>");
    XReader.main(new String[] {"-d", path("doc.ass"), path("f"), "P"});
    // The second run adds to the same base, and the writer's P: expression must give each of the
    // three titles exactly once.
    XReader.main(new String[] {"-d", path("doc.ass"), three.getPath(), "P"});
    XWriter.main(new String[] {"-d", path("doc.ass"), path("out.xml"), "P:"});
    String out = read(path("out.xml"));
    contains(out, new String[] {"One", "Two", "Three"});
    assertEquals(out, 3, count(out, "<title>"));
  }

  @Test public void writerWithoutExpressionKeepsLeavesAndText() throws Exception {
    File k = xml("k.xml", "<geo><country><flag/><capital>Paris</capital></country></geo>");
    File d = xml("d.xml", "<doc><p>Hello <b>bold</b> world</p></doc>");
    XReader.main(new String[] {"-k", path("lib.ass"), k.getPath()});
    XWriter.main(new String[] {"-k", path("lib.ass"), path("k1.xml")});
    // An empty element comes back as <flag/>, and mixed text keeps its words around the inner
    // element.
    contains(read(path("k1.xml")), new String[] {"<flag/>", "Paris"});
    XReader.main(new String[] {"-d", path("doc.ass"), d.getPath(), "P"});
    XWriter.main(new String[] {"-d", path("doc.ass"), path("d1.xml")});
    contains(read(path("d1.xml")), new String[] {"Hello", "bold", "world"});
  }

  @Test public void quotesAndSpecialCharactersKeepTheirText() throws Exception {
    File k = xml("k.xml", "<geo><country>Cote d'Ivoire</country><note>salt &amp; pepper &lt; sugar</note></geo>");
    File d = xml("d.xml", "<doc><r>it's &amp; ok</r></doc>");
    XReader.main(new String[] {path("lib.ass"), k.getPath()});
    XWriter.main(new String[] {path("lib.ass"), path("k1.xml")});
    // A single quote in text comes back as a double quote, while the escaped & and < stay escaped.
    contains(read(path("k1.xml")), new String[] {"Cote d\"Ivoire", "salt &amp; pepper &lt; sugar"});
    XReader.main(new String[] {"-d", path("doc.ass"), d.getPath()});
    XWriter.main(new String[] {"-d", path("doc.ass"), path("d1.xml")});
    contains(read(path("d1.xml")), new String[] {"it\"s &amp; ok"});
    Session ss = session();
    ss.z("x: B (note: \"it's\"); x: C (note: 'd\"e'); a: 1: 2; $pt($file \"x.tab\", x:); x: ~; $rt($file \"x.tab\"); $pt(x:); $pl(a:);");
    // The table file keeps both quote styles of the note values, $rt restores the deleted x
    // members from it, and a: 1: 2 stores both a:1 and a:1:2.
    assertEquals("x; note\nB; \"it's\"\nC; 'd\"e'\na:1, a:1:2", ss.report().trim());
    ss.close();
  }

  @Test public void dplanerNumbersANewFolder() throws Exception {
    File in = xml("t.xml", "<doc><title>One</title><p>a</p></doc>");
    DPlaner.main(new String[] {in.getPath(), path("tab")});
    // DPlaner numbers the document #1 in root.tab and gives its children their own #1.tab.
    String root = read(path("tab/root.tab"));
    contains(root, new String[] {"#1", "doc"});
    contains(read(path("tab/#1.tab")), new String[] {"title", "p"});
  }

  @Test public void kplanerReadsAFolder() throws Exception {
    xml("f/a.xml", "<geo><country>France</country><country>C\u00f4te</country><country>\u00c9ire</country></geo>");
    xml("f/b.xml", "<lib><book>Dune</book></lib>");
    KPlaner.main(new String[] {path("f"), path("tab")});
    // KPlaner must have closed every file it wrote in tab before main returns.
    assertFalse(isOpen(path("tab")));
    // The file name joins the element path with a dash, and the values are quoted, one per line,
    // keeping their accented letters.
    assertEquals("geo:country\n'France'\n'C\u00f4te'\n'\u00c9ire'\n", read(path("tab/geo-country.tab")));
    contains(read(path("tab/lib-book.tab")), new String[] {"Dune"});
  }

  @Test public void tableProcedures() throws Exception {
    Session ss = session();
    ss.z("person: John (age: 30); person: Mary (age: 25);");
    ss.z("$pt(person:);");
    assertEquals("person; age\nJohn; 30\nMary; 25", ss.report().trim());
    // $pth prints only the header line, and $ptr prints only the rows.
    ss.z("$pth(person:);");
    assertEquals("person; age", ss.report().trim());
    ss.z("$ptr(person:);");
    assertEquals("John; 30\nMary; 25", ss.report().trim());
    // Reading the written table back with $rt restores the deleted member.
    ss.z("$pt($file \"p.tab\", person:); person: John ~; $rt($file \"p.tab\"); $pl(person:);");
    assertEquals("person:John, person:Mary", ss.report().trim());
    ss.close();
  }

  @Test public void xmlProcedures() throws Exception {
    xml("k.xml", "<shelf room=\"East\"><a>x</a></shelf>");
    xml("d.xml", "<doc><p>Hello <b>bold</b> world</p></doc>");
    Session ss = session();
    ss.z("$rxk($file \"k.xml\"); $pk();");
    contains(ss.report(), new String[] {"<shelf room=\"East\">", "<a>", "x"});
    ss.z("$rxd($file \"d.xml\", P); $pd($file \"d1.xml\", P:);");
    contains(read(path("d1.xml")), new String[] {"Hello", "bold", "world"});
    // Each @N value becomes an element name, so each member is written as an empty element of that
    // name.
    ss.z("Q: 2: 1 (@N: doc); Q: 3 (@N: book); $pd($file \"d2.xml\", Q:);");
    assertEquals("<doc/>\n<book/>\n", read(path("d2.xml")));
    ss.close();
  }

  @Test public void printingToFilesClosesThem() throws Exception {
    Session ss = session();
    ss.z("person: John (age: 30); pet: Rex (age: 3);");
    String[] out = {"p.txt", "tabs", "k.xml", "kdir"};
    String[] proc = {"$pl", "$pt", "$pk", "$pk"};
    for (int i = 0; i < out.length; i++) {
      // Each procedure writes a file or a folder, and nothing under that path may still be open
      // once z returns.
      ss.z(proc[i] + "($file \"" + out[i] + "\", [person:, pet:]);");
      assertTrue(new File(path(out[i])).exists());
      assertFalse(out[i], isOpen(path(out[i])));
    }
    ss.close();
  }
}
