/*
 * Checks that a leading apostrophe makes a quote concept, and that a concept rebuilt from
 * another's identifier gives back its first character, including characters beyond ASCII and
 * one-character names.
 */
package Sav.Processor;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConceptTest {

    static Concept fromTrace(String s) {
        return new Concept(new Concept(s).identifier);
    }

    @Test public void apostropheMakesAQuote() {
        assertTrue(new Concept("'abc").isQuote());
        assertFalse(new Concept("abc").isQuote());
    }

    @Test public void firstCharOfAConceptBuiltFromATrace() {
        Concept c = fromTrace("abc");
        assertEquals('a', c.getFirstChar());
        assertEquals("abc", c.toString());
        assertEquals('\u0113', fromTrace("\u0113a").getFirstChar());
        assertEquals('\u0113', fromTrace("\u0113").getFirstChar());
        assertEquals('\uac00', fromTrace("\uac00\uac01").getFirstChar());
    }
}
