package sav.exception;

import java.io.IOException;

/**
 * A file's header doesn't name this processor, so it is no base.
 */
public class IncompatibleDataException extends IOException 
{
 public IncompatibleDataException () 
 {}; 
}
