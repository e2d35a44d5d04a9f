package sav.exception;

/**
 * A concept's name can't be read. Unchecked, so methods that throw it need not declare it.
 */
public class NonRecognizableNameException extends RuntimeException 
{
 public NonRecognizableNameException () 
 {}; 
 public NonRecognizableNameException (String s) 
 {
  super (s);
 }
}
