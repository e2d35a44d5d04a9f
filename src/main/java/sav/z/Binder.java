package sav.z;

import java.io.IOException;
import java.util.Hashtable;

/**
 * This class is class used for synchronizing access of threads
 * to assemblage. It shares one Bind object among all sessions
 * opening the same file; temporary files get their own Bind.
 */
class Binder {
    static final Hashtable h = new Hashtable();
    static int ssNumber;
    
    static void open(AssFile af) throws IOException {
        // Temporary files get a private Bind that is never opened, so they skip counting and
        // waiting.
        if (af.isTemporary) {
            af.bind = new Bind();
            return;
        }
        Bind bind;
        synchronized (h) {
            ssNumber++;
            String keyPath = af.getAbsolutePath();
            bind = (Bind)h.get(keyPath);
            if (bind==null) {
                bind = new Bind();
                h.put(keyPath, bind); 
            }
        }
        // Opened outside the lock on h, so a thread waiting for one file does not block access to
        // the map.
        bind.open(af);
        af.bind = bind;
    }
    
    /**
     * Releases the bind of the file; when no sessions remain,
     * the file's bind is forgotten.
     */
    static void close(AssFile af) throws IOException {
        if (af.isTemporary) {
            af.bind = null;
            return;
        }
        af.bind.close(af);
        af.bind = null;
        synchronized (h) {
            // ssNumber counts sessions over all files together, and the map is pruned only when
            // that total reaches zero.
            ssNumber--;
            if (ssNumber==0) {
                String keyPath = af.getAbsolutePath();
                h.remove(keyPath);
            }
        }
    }
}
