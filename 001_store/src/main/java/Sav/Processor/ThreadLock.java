package Sav.Processor;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

  class ThreadLock {
  Hashtable owners = new Hashtable();
  DataFile owner;
  int readers;
  int waiters;

  synchronized void acquire(DataFile file) throws IOException {
    boolean debugFlag = TrieNode.debugFlag;
    Thread me = Thread.currentThread();
    Int1 holder = (Int1) owners.get(me);

    if (file.writable) {
      ++readers;
      if (holder == null) {
        // 等待直到既无独占持有者也无共享持有者
        for (;;) {
          if (owner == null && !debugFlag && waiters <= 0) break;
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
    ++waiters;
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
      --readers;
      owner = null;
      if (waiters > 0) {
        notifyAll();
        if (!debugFlag) return;
      }
      if (readers <= 0) return;
      notify();
      if (!debugFlag) return;
    }
    --waiters;
    if (waiters == 0 && readers > 0) notify();
  }
}
