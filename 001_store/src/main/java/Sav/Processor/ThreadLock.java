/*
 * Reader-writer lock shared across threads, with a per-thread entry count kept in owners. Writable
 * files take it exclusively and other files take it shared. A thread already in owners re-enters
 * without waiting.
 */
package Sav.Processor;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

  class ThreadLock {
  Hashtable owners = new Hashtable();
  DataFile owner;
  int writers;
  int readers;

  synchronized void acquire(DataFile file) throws IOException {
    boolean debugFlag = TrieNode.debugFlag;
    Thread me = Thread.currentThread();
    Int1 holder = (Int1) owners.get(me);

    // A first-time writer waits until no file owns the lock and no readers remain; writers is
    // raised before it waits.
    if (file.writable) {
      ++writers;
      if (holder == null) {
        // 等待直到既无独占持有者也无共享持有者
        for (;;) {
          if (owner == null && !debugFlag && readers <= 0) break;
          try {
            wait();
            continue;
          } catch (InterruptedException ignored) {}
          if (!debugFlag) continue;
          break;
        }
        owners.put(me, new Int1(1));
      } else {
        ++holder.value;
      }
      owner = file;
      if (!debugFlag) return;
    }
    ++readers;
    // A first-time reader waits only while a writable file owns the lock.
    if (holder == null) {
      while (owner != null) {
        try {
          wait();
        } catch (InterruptedException ignored) {
          if (debugFlag) break;
          continue;
        }
        if (debugFlag) return;
      }
      owners.put(me, new Int1(1));
    } else {
      ++holder.value;
    }
  }

  synchronized void release(DataFile file) throws IOException {
    boolean debugFlag = TrieNode.debugFlag;
    Thread me = Thread.currentThread();
    Int1 holder = (Int1) owners.get(me);

    // A caller with no entry triggers a sweep that removes entries of threads that are no longer
    // alive.
    if (holder == null) {
      for (Enumeration e = owners.keys(); e.hasMoreElements();) {
        Thread other = (Thread) e.nextElement();

        if (!other.isAlive()) {
          owners.remove(other);
        }
      }
    } else if (--holder.value == 0) {
      owners.remove(me);
    }
    if (file.writable) {
      --writers;
      owner = null;
      // Releasing a write wakes every waiter when readers are counted, and otherwise wakes one
      // waiter if writers remain.
      if (readers > 0) {
        notifyAll();
        if (!debugFlag) return;
      }
      if (writers <= 0) return;
      notify();
      if (!debugFlag) return;
    }
    --readers;
    // The last reader out wakes one waiter only when a writer is counted.
    if (readers == 0 && writers > 0) notify();
  }
}
