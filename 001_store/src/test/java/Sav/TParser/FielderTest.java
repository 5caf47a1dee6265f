package Sav.TParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FielderTest {
  /** Statement: the end of a statement is the index just after its ';' (Script goes on from there) */
  @Test
  public void statementEndsAfterSemicolonOutsideQuotesAndBlocks() {
    String script = "= $base Data;\n$po(Data:);\n";
    // The ';' at 12 gives 13; the statement from 14 ends at its ';' at 24, giving 25.
    assertEquals(13, new Fielder(script, 0).nextPos());
    assertEquals(25, new Fielder(script, 14).nextPos());
    String quoted = "X:\"a;b\"; Y:'c;d'; Z";
    // A ';' inside "…" or '…' is passed, so the first field ends at its ';' at index 7.
    assertEquals(8, new Fielder(quoted).nextPos());
    assertEquals(17, new Fielder(quoted, 8).nextPos());
    // The last field has no ';', so the end is the length.
    assertEquals(quoted.length(), new Fielder(quoted, 17).nextPos());
    String inline = "$rt() <\nA; B\n1; 2\n>;\n$pt();";
    // A ';' inside <…> is passed; the statement ends after ">;".
    assertEquals(inline.indexOf(">;") + 2, new Fielder(inline).nextPos());
  }

  /** Table.analyseSchema: columns of a header line, counted with hasNext/nextPos */
  @Test
  public void headerFieldCount() {
    assertEquals(3, count("Person; Age; City"));
    // A trailing ';' adds no field, but a trailing "; " adds a blank one.
    assertEquals(2, count("a;b;"));
    assertEquals(3, count("x; y; "));
    assertEquals(0, count(""));
  }

  private static int count(String line) {
    int n = 0;
    Fielder fields = new Fielder(line);
    while (fields.hasNext()) {
      fields.nextPos();
      n++;
    }
    return n;
  }

  /** XReader splits a root on ':', View a cell on ','; fields are trimmed, "" once exhausted */
  @Test
  public void nextFieldSplitsOnDelimiterAndTrims() {
    Fielder root = new Fielder("a:b:c", ':');
    assertEquals("a", root.nextField());
    assertEquals("b", root.nextField());
    assertEquals("c", root.nextField());
    assertFalse(root.hasNext());
    assertEquals("", root.nextField());
    Fielder cell = new Fielder(" x , \"y, z\"", ',');
    assertEquals("x", cell.nextField());
    // Quotes stay in the field; only the blanks around it are trimmed.
    assertEquals("\"y, z\"", cell.nextField());
  }

  /** Expression: passQuote returns the index after the closing char, or the length when unclosed */
  @Test
  public void passQuoteEndsAfterCloseOrAtLength() {
    assertEquals(5, Fielder.passQuote("\"abc\";", 0, '"'));
    assertEquals(4, Fielder.passQuote("\"abc", 0, '"'));
    // Any close char works: from '<' at 1, the '>' at 5 gives 6.
    assertEquals(6, Fielder.passQuote("x<a;b>", 1, '>'));
  }

  /** Script, Copula, Table: passSpace skips blanks inside [pos, end) */
  @Test
  public void passSpaceSkipsBlanksUpToEnd() {
    assertEquals(4, Fielder.passSpace(" \n\t x", 0, 5));
    assertEquals(3, Fielder.passSpace("   ", 0, 3));
    // end bounds the search: blanks up to end return end.
    assertEquals(1, Fielder.passSpace("  x", 0, 1));
  }

  /** Copula ends $rt() <rows> at its '>': passSpace stops on that '>'; an unclosed '<' is left to Copula */
  @Test
  public void passSpaceStopsOnClosingBracketOfInlineBlock() {
    String inline = "$rt() <A; B\n1; 2>\n$pt();";
    assertEquals(inline.indexOf('>'), Fielder.passSpace(inline, 5, inline.length()));
    // An unclosed '<' is returned as the first nonblank.
    assertEquals(5, Fielder.passSpace("Data:<1;", 5, 8));
    // The '>' at 5 lies beyond end 4, so the '<' at 1 is returned.
    assertEquals(1, Fielder.passSpace(" <a;b>", 0, 4));
  }
}
