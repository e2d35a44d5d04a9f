package sav.z;

import java.io.PrintWriter;

/**
 * A Printer that writes to a PrintWriter: the session's report buffer or an output file.
 */
public class WPrinter implements Printer
{
  PrintWriter pw;

  public WPrinter(PrintWriter pw)
  {
    this.pw = pw;
  }

  public void println(String st)
  {
    pw.println(st);
  }

  public void print(String st)
  {
    pw.print(st);
  }

  public void flush()
  {
    pw.flush();
  }
}
