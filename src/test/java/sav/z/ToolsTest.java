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

  @Test public void knowledgeRoundTrip() throws Exception {
    File in = xml("t.xml", "<geo><country><name>France</name><capital>Paris</capital></country></geo>");
    XReader.main(new String[] {"-k", path("lib.ass"), in.getPath(), "G"});
    XWriter.main(new String[] {"-k", path("lib.ass"), path("out.xml")});
    String out = read(path("out.xml"));
    for (String s : new String[] {"<G>", "<geo>", "<country>", "<name>", "France", "<capital>", "Paris", "</geo>"})
      assertTrue(s + " in " + out, out.contains(s));
  }
}
