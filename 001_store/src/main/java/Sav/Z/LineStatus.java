/*
 * Keeps a status line and passes its content to the abstract println only on every logInterval-th
 * update. On clear it prints any update still pending and then flushes.
 */
package Sav.Z;

import java.util.Date;

public abstract class LineStatus extends Status {
  /** Информация состояния */
  String info;
  /** Номер состояния */
  int number;
  /** Период вывода состояния */
  int logInterval;
  /** Счётчик */
  int count;
  public LineStatus() {
    this.info = "";
    logInterval = 1;
    count = 0;
  }
  public abstract void println(String line);
  public abstract void flush();
  public void setLogInterval(int val) {
    this.logInterval = val;
  }
  public void setInfo(String val) {
    this.info = val;
  }
  public void set(int val) {
    number = val;
    set(info + number);
  }
  public void set(String str) {
    content = str;
    date = new Date();
    // With logInterval 3, the first two updates are only stored and the third is printed and
    // resets count. A logInterval of 1 or less prints every update.
    if (++count >= logInterval) {
      if (useDate) println(date + ": " + content);
      else println(content);
      count = 0;
    }
  }
  public int getNumber() {
    return number;
  }
  public void clear() {
    // A nonzero count means the latest content was never printed, so it is printed before the
    // flush.
    if (count > 0) {
      if (useDate) println(date + ": " + content);
      else println(content);
    }
    flush();
    content = null;
    number = 0;
    count = 0;
  }
}
