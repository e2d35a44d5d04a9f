package sav.exception;

/**
 * A connection number is out of range. Unchecked, so methods that throw it need not declare it.
 */
public class NonRecognizableConnectException extends RuntimeException 
{
 public NonRecognizableConnectException () 
 {}; 
 public NonRecognizableConnectException (String s) 
 {
  super (s);
 }
}
