/*
 * Calls the utility classes directly: zipping and unzipping a folder, transliteration, building
 * node trees from bracketed text, splitting fields, checking values, and a typed list. Files go
 * into a temporary folder that JUnit removes after each test.
 */
package sav.outfit;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The utility library as a caller uses it.
 */
public class OutfitTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Creates any missing parent folders first, so nested paths such as sub/b.txt can be written.
   */
  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
  }

  @Test public void zipperRoundTripLeavesOutExcludedNames() throws Exception {
    File src = tmp.newFolder("src");
    write(new File(src, "a.txt"), "alpha");
    write(new File(src, "sub/b.txt"), "beta");
    write(new File(src, "skip.txt"), "gamma");
    Zipper z = new Zipper(new File(tmp.getRoot(), "out/s.zip"), true);
    z.addNofile("skip.txt");
    z.zip(src);
    z.unzip(new File(tmp.getRoot(), "un"));
    assertTrue(new File(tmp.getRoot(), "un/a.txt").exists());
    // sub/b.txt comes out directly under un, with its 4 bytes of beta, while the name given to
    // addNofile is left out.
    assertEquals(4, new File(tmp.getRoot(), "un/b.txt").length());
    assertFalse(new File(tmp.getRoot(), "un/skip.txt").exists());
  }

  @Test public void rus2engTransliteratesEveryLetter() {
    assertEquals("elka_ej", Code.rus2eng("\u0401\u043b\u043a\u0430 \u0451\u0436"));
    assertEquals("moskva", Code.rus2eng("\u041c\u043e\u0441\u043a\u0432\u0430"));
  }

  @Test public void bracketedTextBecomesATree() {
    Node root = new Node("root");
    // 14 is the index of the ':' after the closing bracket in this text, while the 7 below is the
    // full length of c(x, y); VainParser returns the same value for the same text.
    assertEquals(14, new NodesCreator().create(root, "a:[b, c(x, y)]:d"));
    assertEquals(14, new VainParser().parse("a:[b, c(x, y)]:d"));
    Node a = (Node) root.getChildAt(0);
    Node c = (Node) a.getChildAt(1);
    assertEquals("root:a:c", c.defn());
    // The parenthesised list hangs off c as its user object, a node whose second child is y.
    Node rel = (Node) c.getUserObject();
    assertEquals("REL:y", ((Node) rel.getChildAt(1)).defn());
    assertEquals(7, new NodesCreator().create(new Node("r"), "c(x, y)"));
    Pattern p = new Pattern("r");
    p.map("a:[b, c]");
    p.init("a");
    p.init("c");
    assertEquals("a:c", p.path());
  }

  @Test public void fieldsNamesAndLists() {
    assertEquals("[a, b, c]", new Fielder("a, b ,c", ',').fields().toString());
    assertTrue(ZC.isNumber("3.14"));
    assertFalse(ZC.isNumber("1.2.3"));
    assertTrue(ZC.isSpecific("$abc"));
    assertEquals("red", ZC.classValue("Shirt:red", "Shirt"));
    DataList l = new DataList();
    // add returns the list, so calls chain; once getNext has moved to y, getType reports the 5
    // that was given with y.
    l.add("x").add(5, "y");
    assertEquals("x", l.getFirst());
    assertEquals("y", l.getNext());
    assertEquals(5, l.getType());
  }
}
