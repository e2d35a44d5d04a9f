package sav.exception;

import java.io.IOException;

/**
 * A base file was written by a version too old to read.
 */
public class OldVersionException extends IOException 
{
 public OldVersionException () 
 {}; 
 public OldVersionException (String s) 
 {
  super (s);
 }
}
