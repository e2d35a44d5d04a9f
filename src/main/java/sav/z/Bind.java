package sav.z;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import sav.outfit.Int1;

/**
 * This class is class used for synchronizing access of threads
 * to assemblage. Several threads may use the file simultaneously,
 * while a thread which modifies it waits for exclusive access.
 * Repeated opening by the same thread is counted and does not wait.
 */
class Bind {
    /**
     * Per-thread open count keyed by Thread. A thread that already has an entry reopens without
     * waiting.
     */
    Hashtable h = new Hashtable();
    AssFile af;
    int modifyNumber; // Количество открывающих для модификации потоков делающих модификацию.
    int useNumber;    // Количество открывающих для использования потоков делающих использование.
    
    // Примечание: в метод close() следует передавать тот же параметр,
    // что и в метод open() того же сеанса.
    synchronized void open(AssFile af) throws IOException 
    {
        Thread th = Thread.currentThread();
        Int1 counter = (Int1)h.get(th);
        if (af.modify) {
            // Both counters rise before any wait, so they also count waiting threads. close()
            // relies on this to decide whom to wake.
            modifyNumber++;
            if (counter==null) {
                // A writer waits while another writer holds the file or while any reader has it
                // open or is waiting.
                while (this.af!=null || useNumber>0) {
                    try {
                        // An interrupt is ignored; the condition is re-tested and the wait
                        // continues.
                        wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
                h.put(th, new Int1(1));
            }
            else
                counter.value++;
            // A non-null af marks a writer as active, and readers wait on it. A reentering writer
            // keeps the marker of the session already writing.
            if (this.af==null) this.af = af;
        }
        else {
            useNumber++;
            if (counter==null) {
                while (this.af!=null) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
                h.put(th, new Int1(1));
            }
            else
                counter.value++;
        }
    }
    
    synchronized void close(AssFile af) throws IOException {
        Thread th = Thread.currentThread();
        Int1 counter = (Int1)h.get(th);
        if (counter==null) {
            Enumeration e = h.keys();
            while (e.hasMoreElements()) {
                Thread th1 = (Thread)e.nextElement();
                if (!th1.isAlive()) {
                    h.remove(th1);
                }
            }
        }
        else {
            if (--counter.value == 0) 
                h.remove(th);
        }
        // useNumber 0 means no reader is waiting, so a single notify() reaches a writer. Otherwise
        // all waiters are woken and writers wait again.
        if (af.modify) {
            modifyNumber--;
            // Only the session that set the writer marker clears it, so an inner session of the
            // same thread leaves the outer one marked.
            if (this.af==af) this.af = null;
            if (useNumber>0)
                notifyAll();
            else if (modifyNumber>0)
                notify();
        }
        else {
            useNumber--;
            // The last reader wakes one waiting writer.
            if (useNumber==0 && modifyNumber>0)
                notify();
        }
    }
}
