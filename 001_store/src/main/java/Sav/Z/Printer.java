/*
 * Output sink that takes whole lines, plus a flush call.
 */
package Sav.Z;

public interface Printer {
  public void println(String str);
  public void flush();
}
