package sav.z;

/**
 * Status printed to standard output, as the command-line tools show their progress.
 */
public class ConsoleStatus extends Status {
    public void println(String s) {
        System.out.println(s);
    }

    public void print(String s) {
        System.out.print(s);
    }

    public void flush() {
        System.out.flush();
    }
}
