package sav.exception;

import java.io.IOException;

/**
 * A base file exists but can't be read; the message is its path.
 */
public class NonReadableFileException extends IOException 
{
 public NonReadableFileException (String s) 
 {
  super (s);
 }
}
