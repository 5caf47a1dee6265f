/*
 * Mutable box for one long that a callee can change in place.
 */
package Sav.Processor;

public class Long1 {
  public long value;

  public Long1(long value) {
    this.value = value;
  }
}
