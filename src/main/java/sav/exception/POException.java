package sav.exception;

/**
 * A persistent object's name or class can't be resolved.
 */
public class POException extends Exception 
{
 public POException (String s) 
 {
  super (s);
 }
}
