/*
 * Checks that one increase takes a trace built from 1023 to 1024 with mark -1, and that a second
 * increase gives 1025.
 */
package Sav.Processor;

import static org.junit.Assert.*;

import org.junit.Test;

public class TraceTest {

    @Test public void increaseCarriesIntoANewLeadingComponent() {
        Trace t = new Trace(1023, 31, 5);
        t.increase(31);
        assertEquals(-1, t.mark);
        assertEquals(1024, t.toInteger(31, 5));
        t.increase(31);
        assertEquals(1025, t.toInteger(31, 5));
    }
}
