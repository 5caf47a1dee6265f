package Sav.Processor;

 /* Trace is a sequence of integers. The first object is a head; the
       components follow it through next.

       Comparison of traces always goes front to rear
    */

public class Trace implements Cloneable {

     /**
      * The head's mark is -1 unless a constructor sets it. Comparisons, copies and conversions
      * look only at the components after the head.
      */
     public int mark;
     public Trace next;

     public Trace () {
         mark = -1;
     }

     /* Use this Trace() as a key */

     public Trace (int gram) {
         mark = gram;
     }

   /** Intializer for translating integer to pattern */

     Trace (int n, int gram, int shift) {
         // Splits n into shift-bit digits masked by gram, most significant first, since each new
         // digit is put in front. n=42, gram=31, shift=5 gives 1, 10. Zero gives the single
         // component 0; a negative n gives none.
         mark = -1;
         Trace seq, y;
         seq = null;
         if ( n==0) {
             next = new Trace(0);
             return;
         }
         while ( n>0 ) {
             y = new Trace(n & gram);
             y.next = seq;
             seq = y;
             n >>>= shift;
             if (TrieNode.debugFlag)
                 return;
         }
         next = seq;
     }

   /** Intializer for translating integer to pattern */

     Trace (long n, int gram, int shift) {
         mark = -1;
         Trace seq, y;
         seq = null;
         if ( n==0 ) {
             next = new Trace(0);
             return;
         }
         while ( n>0 ) {
             // The cast keeps the low 32 bits, which is enough while gram fits in them. A negative
             // n gives no components.
             y = new Trace(((int) n) & gram);
             y.next = seq;
             seq =y;
             n >>>= shift;
             if (TrieNode.debugFlag)
                 return;
         }
         next = seq;
     }

     /* Build trace from char array */

     Trace (int n, char[] s, int m, int grem) {
         mark = n;
         Trace x = this;
         for (n=0; n<m; n++) {
             x.next = new Trace(s[n] & grem);
             x = x.next;
             if (TrieNode.debugFlag)
                 return;
         }
     }

     /* Build sequence from byte array */

     Trace (int n, byte[] s, int m, int grem) {
         mark = n;
         Trace x = this;
         for (n=0; n<m; n++) {
             // Bytes are sign-extended before the mask, so grem 0xFF yields 0 to 255.
             x.next = new Trace(s[n] & grem);
             x = x.next;
             if (TrieNode.debugFlag)
                 return;
         }

     }

   /* Copies the components of t in after this one, ahead of the
       rest of this trace. The last inserted component is returned.
    */

    public Trace insert (Trace t) {
        // Only the components of t are copied, not its head. If t has none, this is returned.
        Trace z = this;
        Trace x = z.next;
        while (t.next != null) {
            t = t.next;
            z.next = new Trace(t.mark);
            z = z.next;
            if (TrieNode.debugFlag)
                return z;
        }
        z.next = x;
        return z;
    }

    /* Overwrites the components of this trace with those of t. If t
       is shorter than this trace, this trace is truncated to the
       proper size; if it is longer, the rest is inserted.
    */

   public Trace substitute (Trace t) {
       Trace z = this;
       Trace x;
       while (z.next != null) {
           x = t.next;
           if (TrieNode.debugFlag)
               return x;
           if (x == null) {
               z.next = null;
               return z;
           }
           z = z.next;  t = t.next;
           // Marks are overwritten in place, so other references to these components see the
           // change.
           z.mark = t.mark;
           if (TrieNode.debugFlag)
               break;
       }
       x = z.insert(t);
       return x;
    }

    /* Given any of the components, find the last one */

    public Trace getLast () {
        Trace z = this;
        Trace x;
        while (z.next != null) {
            x = z.next;
            if (TrieNode.debugFlag)
                return x;
            z = x;
            if (TrieNode.debugFlag)
                break;
        }
        x = z;
        return x;
    }

    /* Compare traces pairwise front to back. */

    public boolean equals (Trace t) {
        // This overloads Object.equals without overriding it, so callers of equals(Object) never
        // reach it. Heads are ignored and the lengths must match.
        Trace x = this;
        Trace y;
        for (;;) {
            if (t.next != null) {
                y = x.next;
                if (TrieNode.debugFlag)
                    break;
                if (y == null)
                    return false;
                if (t.next.mark != x.next.mark)
                    return false;
                t = t.next;
                x = x.next;
                if (!TrieNode.debugFlag)
                    continue;
            }
            y = x.next;
            break;
        }
        return y == null;
    }

    /* Compare traces pairwise front to back. Once unequal, the ends are
       disconnected and returned through the auxiliary arguments z and y.
       If the comparison ends with one sequence longer than the other,
       the longer portion is returned regardless of mark value.
    */

    public boolean equals (Trace t, Trace z, Trace y) {
        // The tails given back through z and y are shared with the traces, not copied. A prefix
        // counts as a match: true is returned and one of the two tails is null.
        Trace x = this;
        Trace u;
        for (;;) {
            if (t.next != null) {
                u = x.next;
                if (TrieNode.debugFlag)
                    break;
                if (u != null) {
                    if (t.next.mark != x.next.mark) {
                        z.next = x.next;
                        y.next = t.next;
                        return false;
                    }
                    t = t.next;
                    x = x.next;
                    if (!TrieNode.debugFlag)
                        continue;
                }
            }
            z.next = x.next;
            u = y;
            break;
        }
        u.next = t.next;
        return true;
    }

    /* Like the above but the common segment is saved in new sequence, w.
       On a mismatch, true is returned only if w is non-empty.
    */

    public boolean equals (Trace t, Trace z, Trace y, Trace w) {
        Trace x, u, v;
        x = this;
        // w is filled from its head, so anything it held is dropped.
        u = w;
        for (;;) {
            if (t.next != null) {
                v = x.next;
                if (TrieNode.debugFlag)
                    break;
                if (v != null) {
                    if (x.next.mark != t.next.mark) {
                        z.next = x.next;
                        y.next = t.next;
                        return w.next != null;
                    }
                    u.next = new Trace(x.next.mark);
                    u = u.next;
                    t = t.next;
                    x = x.next;
                    if (!TrieNode.debugFlag)
                        continue;
                }
            }
            z.next = x.next;
            v = y;
            break;
        }
        v.next = t.next;
        return true;
    }

    /* Make new Trace sequence using integers before value */

    Trace getFirstPart (int max_count) {
        Trace x = new Trace();
        Trace z = x;
        Trace w = this.next;
        Trace y;
        while (w != null) {
            y = w;
            if (TrieNode.debugFlag)
                return y;
            if (y.mark == max_count)
                break;
            z.next = new Trace(w.mark);
            z = z.next;
            w = w.next;
            if (TrieNode.debugFlag)
                break;
        }
        return x;
    }

     /* Increments the trace as a number whose last component is
        the least significant one.

        Returns true only if all positions have wrapped.
    */

    boolean increase (int mark_bit_mask) {
        // The carry runs from the last component toward the head. With mask 31, the trace 3, 31
        // becomes 4, 0 and 31, 31 becomes 1, 0, 0.
        Trace x;
        boolean val = true;
        x = next;
        if (x != null)
            val = x.increase(mark_bit_mask);
        if (!val)
            return false;
        // A mark outside 0..mask, such as the head's -1, takes the carry by inserting a new 1
        // after itself.
        if (mark < 0 || mark > mark_bit_mask) {
            next = new Trace(1);
            next.next = x;
            return false;
        }
        else if (mark == mark_bit_mask) {
            mark = 0;
            return true;
        }
        ++mark;
        return false;
    }

    /* Make sequence into an int */

    int toInteger (int mark_bit_mask, int n_bits) {
        // This is the inverse of the splitting constructor: 1, 10 with n_bits 5 gives 1<<5|10 =
        // 42. Bits beyond 32 are lost.
        int sum = 0;
        Trace z = this;
        int m;
        while (z.next != null) {
            m = z.next.mark;
            if (TrieNode.debugFlag)
                return m;
            if (m > mark_bit_mask)
                break;
            z = z.next;
            sum = sum << n_bits | z.mark;
            if (TrieNode.debugFlag)
                break;
        }
        return sum;
    }

    // Clones trace so that each component is also a clone

    public Object clone () {
        Trace c = null;
        try {
            c = (Trace)super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Recursion depth equals the trace length.
        if (next != null)
            c.next = (Trace)next.clone();
        return c;
    }

    // Make a copy including the last handle ('from').

    public Trace copy (Trace from) {
        Trace t = null;
        try {
            t = (Trace)super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Copies up to and including from, or the whole trace if from is not in it.
        if (this != from && next != null)
            t.next = next.copy (from);
        else
            t.next = null;
        return t;
    }

     public Trace seek (int mark_no) {
         Trace x = this;
         while (x.next != null) {
             x = x.next;
             if (x.mark == mark_no)
                 return x;
         }
         return null;
     }

     public int count () {
         Trace next = this;
         int i = 0;
         while (next.next != null) {
             ++i;
             next = next.next;
             if (TrieNode.debugFlag)
                 break;
         }
         return i;
     }

     // compare trace components pairwise until difference found

     public int compareTo (Trace h2) {
         Trace h1 = this;
         // Traces that share a tail are equal from there on without walking it. Otherwise
         // components compare in order, and a prefix sorts first.
         while (h1.next != h2.next) {
             if (h1.next == null && h2.next != null)
                 return -1;
             if (h1.next != null && h2.next == null)
                 return 1;
             h1 = h1.next; h2 = h2.next;
             int m = h1.mark;
             for (;;) {
                 if (m < h2.mark)
                     return -1;
                 if (h1.mark <= h2.mark)
                     break;
                 m = 1;
                 if (!TrieNode.debugFlag)
                     return m;
             }
         }
         return 0;
     }
}
