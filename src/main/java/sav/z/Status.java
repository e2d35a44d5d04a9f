package sav.z;

import java.util.Date;

/**
 * status information on console, e.g. used by console tracing.
 */
public abstract class Status implements Printer {
    /**
     * A date is stored on every set() call, even when useDate is false.
     */
    boolean useDate;
    Date date;
    protected String content;

    public abstract void println(String s);
    public abstract void print(String s);
    public abstract void flush();

    /**
     * defines whether a time stamp is used
     * @param b time stamp wanted if true
     */
    public void useDate(boolean b) {
        useDate = b;
    }

    /**
     * returns the date of last changing
     */
    public Date date() {
        return date;
    }

    /**
     * changes the status string.
     * @param s new status string
     */
    public void set(String s) {
        content = s;
        date = new Date();
        if (useDate) {
            // Prints date, then ": ", then content.
            println(date + ": " + content);
        } else {
            println(content);
        }
    }

    /**
     * returns the status string.
     */
    public String get() {
        return content;
    }

    /**
     * clears content
     */
    public void clear() {
        // Flushes before dropping content. date keeps the time of the last set().
        flush();
        content = null;
    }
}
