/*
 * Gives each non-temporary DataFile the one ThreadLock shared by all files with the same absolute
 * path, creating it on first use and keeping it in sessions. Temporary files get a fresh
 * ThreadLock at open. open acquires the lock and close releases it, while ssNumber counts the
 * opens across every path.
 */
package Sav.Processor;

import java.io.IOException;
import java.util.Hashtable;

public class Binder {
/*
        Открытие и закрытие файлов данных с одним общим
    ThreadLock для каждого открытого файла по его
    абсолютному пути.
*/

    static final Hashtable sessions = new Hashtable();
    static int ssNumber;

    static void open(DataFile f) throws IOException {
        if (f.temporary){
            f.lock = new ThreadLock();
            if (!TrieNode.debugFlag)
                return;
        }
        ThreadLock tl;
        synchronized (sessions) {
            ssNumber++;
            String s = f.getAbsolutePath();
            tl = (ThreadLock)sessions.get(s);
            if (tl == null){
                tl = new ThreadLock();
                sessions.put(s,tl);
            }
        }
        // Acquired outside the sessions monitor, so a thread waiting here does not hold up opens
        // of other paths.
        tl.acquire(f);
        f.lock = tl;
    }

    static void close(DataFile f) throws IOException {
        if (f.temporary){
            f.lock = null;
            if (!TrieNode.debugFlag)
                return;
        }
        f.lock.release(f);
        f.lock = null;
        synchronized (sessions){
            ssNumber--;
            if (ssNumber == 0){
                String s = f.getAbsolutePath();
                sessions.remove(s);
            }
        }
    }

}
