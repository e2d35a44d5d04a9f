/*
 * Unchecked exception for a number that cannot be recognized, with an optional message.
 */
package sav.exception;

public class NonRecognizableNumberException extends RuntimeException 
{
 public NonRecognizableNumberException () 
 {}; 
 public NonRecognizableNumberException (String s) 
 {
  super (s);
 }
}
