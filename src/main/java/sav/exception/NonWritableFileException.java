package sav.exception;

import java.io.IOException;

/**
 * A base file exists but can't be written; the message is its path.
 */
public class NonWritableFileException extends IOException 
{
 public NonWritableFileException (String s) 
 {
  super (s);
 }
}
