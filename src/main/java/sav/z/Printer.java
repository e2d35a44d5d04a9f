/*
 * Declares an output sink that prints text, with or without a line end, and flushes.
 */
package sav.z;

public interface Printer
{
  void println(String st);
  void print(String st);
  void flush();
}
