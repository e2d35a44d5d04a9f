package sav.z;

/**
 * LineStatus printed to standard output every logInterval lines.
 */
public class ConsoleLineStatus extends LineStatus{
public ConsoleLineStatus(int p_logInterval){ setLogInterval(p_logInterval); }

public void println(String p_cnt){ System.out.println(p_cnt); }
public void print(String p_cnt){ System.out.print(p_cnt); }
public void flush(){ System.out.flush(); }
}
