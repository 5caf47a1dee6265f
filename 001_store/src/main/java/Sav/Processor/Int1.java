/*
 * Mutable box for one int that a callee can change in place.
 */
package Sav.Processor;

public class Int1 {
  public int value;

  public Int1(int value) {
    this.value = value;
  }
}
