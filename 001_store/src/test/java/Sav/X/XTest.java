/*
 * Runs the XML reader and writer through Session scripts: $rxk and $rxd read knowledge and
 * document markup, $pxk and $pxd print it to the report, a file or a folder, and $pc or $pr show
 * the resulting concepts. Round trips are checked by comparing the class print of a base read back
 * from written XML with the one read from the source.
 */
package Sav.X;

import static org.junit.Assert.*;

import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File root;
    Session s;

    static final String N = System.getProperty("line.separator");
    /**
     * Expected $pc of people.xml, in which Alice's two-line text comes back as Likes tea.
     */
    static final String PC = "Age():{| 25,| 30| },|City():{| London,| Paris| },|Person():{| Alice():\"Likes tea\",| Bob| };|";

    @Before public void setUp() throws Exception {
        root = tmp.getRoot();
        s = new Session(root.getPath());
        write("people.xml", "<?xml version=\"1.0\"?>\n<Person>\n  <Bob Age=\"30\" City=\"London\"/>\n"
            + "  <Alice Age=\"25\" City=\"Paris\">Likes\n  tea</Alice>\n</Person>\n");
        write("doc.xml", "<p id=\"x 1\">Hello <b>big</b> world</p>");
    }

    /* report and warnings of a script, lines joined by '|', blanks squeezed */
    String run(String script) {
        // Unlike the run in SessionTest, runs of blanks are squeezed to one, so indentation does
        // not matter in the expectations.
        s.z(script);
        StringBuilder sb = new StringBuilder(s.report().replace(N, "|").replaceAll(" +", " "));
        for (Warning w : s.warnings())
            sb.append(w).append('|');
        s.clearWarnings();
        return sb.toString();
    }

    void write(String name, String text) throws Exception {
        Files.write(new File(root, name).toPath(), text.getBytes("UTF-8"));
    }

    @Test public void readsKnowledgeAndNumberedDocuments() {
        assertEquals(PC, run("$base People ~; $rxk($file \"people.xml\"); $pc();"));
        assertEquals("Person:Bob( Age:30,| City:London| );|", run("$base People; $pr(Person:Bob);"));
        // Reading doc.xml twice into Docs:Web makes the second read part 2; its second part is the
        // b element, stored with the relation @N:b.
        assertEquals("Docs:Web:2:2( @N:b| );|",
            run("$base Docs ~; $rxd($file \"doc.xml\", Docs:Web); $rxd($file \"doc.xml\", Docs:Web); $pr(Docs:Web:2:2);"));
    }

    @Test public void printedXmlReadsBackToTheSameConcepts() {
        run("$base People ~; $rxk($file \"people.xml\");");
        // Alice comes before Bob and her text stays on her element's line; the file form adds
        // nothing to the report.
        assertEquals("<?xml version=\"1.0\"?>|<Person>| <Alice Age=\"25\" City=\"Paris\">Likes tea</Alice>|"
            + " <Bob Age=\"30\" City=\"London\"/>|</Person>|", run("$base People; $pxk(Person:); $pxk($file \"one.xml\", Person:);"));
        assertEquals(PC, run("$base E ~; $rxk($file \"one.xml\"); $pc();"));
        // Writing to the folder out leaves Root out of the paths, giving one file per document
        // such as Person+Alice.xml; reading the folder back gives the same class print.
        String pc = run("$base A ~; $rxk($file \"people.xml\", Root); $pc(); $pxk($file \"out\", Root:Person:, Root);");
        assertTrue(new File(root, "out/Person+Alice.xml").isFile());
        assertEquals(pc, run("$base B ~; $rxk($file \"out\", Root); $pc();"));
        run("$base Docs ~; $rxd($file \"doc.xml\", Docs);");
        // In document markup a part's texts get their own lines, and b, whose only child is a
        // text, is written inline.
        assertEquals("<?xml version=\"1.0\"?>|<p id=\"x 1\">| Hello| <b>big</b>| world|</p>|", run("$base Docs; $pxd(Docs:1);"));
        pc = run("$base Docs; $rxd($file \"people.xml\", Docs); $pc(); $pxd($file \"docs\", Docs:, Docs);");
        assertEquals(pc, run("$base C ~; $rxd($file \"docs\", Docs); $pc();"));
    }

    @Test public void commandLineReadsIntoADatabase() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            // -k reads people.xml into the database file People.ass, which the session then opens
            // as base People.
            XReader.main(new String[]{"-k", new File(root, "People.ass").getPath(), new File(root, "people.xml").getPath()});
        } finally {
            System.setOut(out);
        }
        assertTrue(bytes.toString().matches("(?s)BEGIN: .*Parsing XML people.xml.*Execution successful!.*END: .*DURATION: \\d+ ms.*"));
        assertEquals(PC, run("$base People; $pc();"));
    }

    @Test public void errorsNameTheirPlace() throws Exception {
        write("bad.xml", "<Person>\n  <Bob Age=\"30\">\n</Person>\n");
        // A parse error names both the script position and the file's line and column.
        assertTrue(run("$base Bad ~; $rxk($file \"bad.xml\");").startsWith(
            "Failure: (1, 14): $rxk($file 'bad.xml') - bad.xml: (3 line,3 column): The element type \"Bob\" must be terminated"));
        // A missing $file argument is an Error at the procedure's position, not a Failure.
        assertEquals("Error: (1, 6): Missing $file argument|", run("$rxk(Root);"));
    }
}
