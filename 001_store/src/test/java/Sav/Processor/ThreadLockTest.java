/*
 * Checks that release called by a thread not holding the lock leaves the real holder registered.
 * The held latch delays the release until the holder has acquired, and the done latch keeps the
 * holder alive until the assertion, after which join waits for it to end.
 */
package Sav.Processor;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class ThreadLockTest {

    @Test public void releaseWithoutHoldingKeepsLiveHolders() throws Exception {
        ThreadLock lock = new ThreadLock();
        DataFile file = new DataFile(new Hub());
        file.writable = false;
        CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            try {
                lock.acquire(file);
                held.countDown();
                done.await();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        holder.start();
        held.await();
        lock.release(file);
        assertTrue(lock.owners.containsKey(holder));
        done.countDown();
        holder.join();
    }
}
