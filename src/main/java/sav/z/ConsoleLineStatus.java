package sav.z;

/**
 * LineStatus printed to standard output every logInterval lines.
 */
public class ConsoleLineStatus extends LineStatus{
public ConsoleLineStatus(int p_logInterval){ setLogInterval(p_logInterval); }

public void println(String p_content){ System.out.println(p_content); }
public void print(String p_content){ System.out.print(p_content); }
public void flush(){ System.out.flush(); }
}
