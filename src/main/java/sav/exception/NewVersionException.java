package sav.exception;

import java.io.IOException;

/**
 * A base file was written by a newer version than this one reads.
 */
public class NewVersionException extends IOException 
{
 public NewVersionException (String s) 
 {
  super (s);
 }
}
