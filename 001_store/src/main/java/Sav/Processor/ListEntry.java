package Sav.Processor;

/**
 * Holds a list value with its trace and its left and right links; the int constructor builds a new
 * Trace from the type.
 */
class ListEntry {
  Object value;
  Trace trace;
  ListEntry left;
  ListEntry right;

  ListEntry(PList list, int type, Object value) {
    this.value = value;
    trace = new Trace(type);
  }

  ListEntry(PList list, Trace trace, Object value) {
    this.value = value;
    this.trace = trace;
  }
}
