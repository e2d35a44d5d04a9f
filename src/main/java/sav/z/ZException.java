package sav.z;

/**
 * Ends a script's analysis or execution after its errors are reported. Unchecked, so methods that
 * throw it need not declare it.
 */
public class ZException extends RuntimeException
{
 public ZException ()
 {}
 public ZException (String s)
 {
  super (s);
 }
}
