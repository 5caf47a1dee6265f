/*
 * Exercises Session through whole scripts: opening and creating bases, printing concepts, ranges,
 * classes and relations, changing relations, reading and writing tables, printing into files,
 * shared variables, login rights, read-only bases, warnings with line and column, console status
 * printers, and a commutator that switches execution off. setUp builds the bases Demo and People,
 * which most tests reopen by name. Each check compares the report and warnings of one script,
 * joined by '|'.
 */
package Sav.Z;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File root;
    Session s;

    static final String N = System.getProperty("line.separator");
    static final String PEOPLE = "Person; Age; City\nBob; 30; London\nAlice; 25; Paris\n";

    @Before public void setUp() throws Exception {
        root = tmp.getRoot();
        s = new Session(root.getPath());
        // Demo gets Data:1, Data:2, three colours and Data:#, which the later prints show as
        // Data:3; People gets two persons with Age and City relations.
        s.z("$base Demo ~; Data:1; Data:2; Color:{red, green, blue}; Data:#;");
        s.z("$base People ~; Person:Bob(Age:30, City:London); Person:Alice(Age:25, City:Paris);");
    }

    /* report and warnings of a script, lines joined by '|' */
    String run(String script) {
        // Blanks are kept, so the expectations include the indentation of multi-line prints.
        s.z(script);
        StringBuilder sb = new StringBuilder(s.report().replace(N, "|"));
        for (Warning w : s.warnings())
            sb.append(w).append('|');
        s.clearWarnings();
        return sb.toString();
    }

    void write(String name, String text) throws Exception {
        File f = new File(root, name);
        // Parent folders are created so that files such as tabs/people.tab can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    @Test public void specKnowsProceduresAndNames() {
        assertEquals("x|", run("$p(\"x\");"));
        // An unknown name is an Error carrying its line and column, here (1, 2).
        assertEquals("Error: (1, 2): Unrecognized specific name nosuch*|", run("$nosuch*;"));
        assertTrue(java.util.Collections.list(Procedure.getNames()).contains("print"));
    }

    @Test public void baseIsWrittenAndReopened() throws Exception {
        assertTrue(new File(root, "Demo.ass").isFile());
        // A fresh session over the same folder reopens Demo from Demo.ass with Data:3 kept.
        s = new Session(root.getPath());
        assertEquals("Data:1, Data:2, Data:3|", run("$base Demo; $p(Data:);"));
    }

    @Test public void printsValuesRangesAndLiterals() {
        // $po gives one line per concept, $p joins them with ", " and sorts the colours, Data:#
        // picks Data:3, the range Data:2^3 includes both ends, and $pl keeps the order given.
        assertEquals("Data:1|Data:2|Data:3|Colors: Color:blue, Color:green, Color:red|Data:3|Data:2|Data:3|Data:1|Color:red|",
            run("$base Demo; $po(Data:); $p(\"Colors: \", Color:); $po(Data:#); $po(Data:2^3); $pl(Data:1, Color:red);"));
        // Ranges give only existing values: 5^10 gives 5, 9, 10 and leaves out 100, and ^9 has no
        // lower bound, giving 1, 5, 9.
        assertEquals("N:5, N:9, N:10|N:10, N:11, N:20, N:40|N:1, N:5, N:9|",
            run("$base N ~; N:{1, 5, 9, 10, 11, 20, 40, 100}; $p(N:5^10); $p(N:10^40); $p(N:^9);"));
        // A range over a nested query fails with Non-existent schema, after an empty report line.
        assertEquals("|Failure: (1, 27): N:(M:5)  - Non-existent schema|", run("$base R ~; N:5; M:5; $p(N:(M:5)^40);"));
        assertTrue(run("$base Demo; $p();").endsWith(", Color:red, Data, Data:1, Data:2, Data:3|"));
    }

    @Test public void printsEqualitiesClassesAndRelations() {
        // = prints the matching concept, = :red finds Color:red by its last name, and $pe nests a
        // class's values in braces.
        assertEquals("Data:2;|Color:red;|Color:{|        blue,|        green,|        red|      };|",
            run("$base Demo; = Data:2; = :red; $pe(Color:);"));
        assertEquals("Color():{|          blue,|          green,|          red|        },|Data():{|         1,|         2,|         3|       };|",
            run("$base Demo; $pc();"));
        assertEquals("Person:Bob( Age:30,|            City:London|          ),|Person:Alice( Age:25,|              City:Paris|            );|",
            run("$base People; $pr(Person:Bob, Person:Alice);"));
        // A:{B, F}:C gives A two subclasses, and $pc over them prints A with B and F.
        assertEquals("A:{|    B,|    F|  };|", run("$base S ~; A:{B, F}:C; $pc(A:{B, F});"));
    }

    @Test(timeout = 10000) public void identityCopiesAndRemovesRelationsOfSubclasses() {
        // A = P: copies R from P's subclasses to A's matching ones, so A:X:C gets R:1 and A:D ends
        // up with 2 and 3.
        assertEquals("A:X:C( R:1|     ),|A:D( R:{|         2,|         3|       }|   );|",
            run("$base S ~; A:X:C; A:D(R:3); P:X:C(R:1); P:D(R:2); A = P:; $pr(A:X:C, A:D);"));
        // A ~ P: removes the matching values, leaving A:C with no relation and A:D with only R:3.
        assertEquals("A:C( |   ),|A:D( R:3|   );|",
            run("$base S ~; A:C(R:1); A:D(R:2, R:3); P:C(R:1); P:D(R:2); A ~ P:; $pr(A:C, A:D);"));
    }

    @Test public void queriesPathsSetsSlashesPatternsAndRelations() {
        // Results in order: Bob found by City:London, 30 by Age/ of Bob, 25 and 30 by Age/, Bob by
        // last name, City:London by pattern, then Bob from the set and a Failure for the missing
        // Carl.
        assertEquals("Person:Bob|30|25|30|Person:Bob|City:London|Person:Bob|Failure: (1, 120): Person:Carl|",
            run("$base People; $po(Person:(City:London)); $po(Age/(Person:Bob)); $po(Age/); $po(:Bob);"
                + " $po(City:Lon*); $po(Person:{Bob, Carl});"));
    }

    @Test public void relationsChangeAndObjectsDelete() {
        // = sets Age 31 and ~ drops 30, so Bob keeps only 31; Person:Alice ~ deletes Alice, and
        // $pr(Person:) shows the class's relations Age and City before Bob.
        assertEquals("Person( Age,|        City|      ):Bob( Age:31,|             City:London|           );|",
            run("$base People; Person:Bob = (Age:31); Person:Bob ~ (Age:30); Person:Alice ~; $pr(Person:);"));
    }

    @Test public void tablesAreReadAndWritten() throws Exception {
        write("people.tab", PEOPLE);
        write("tabs/people.tab", PEOPLE);
        write("tabs/town.tab", "Town; Country\nLondon; UK\n");
        String table = "Person; Age; City|Alice; 25; Paris|Bob; 30; London|";
        // $pt prints the header and rows, with rows sorted, and $ptr prints the rows again without
        // the header.
        assertEquals(table + "Alice; 25; Paris|Bob; 30; London|",
            run("$base T ~; $rt($file \"people.tab\"); $pt(); $ptr();"));
        // Reading a folder loads each table in it, and $pt separates the tables with an empty
        // line.
        assertEquals(table + "|Town; Country|London; UK|", run("$base T ~; $rt($file \"tabs\"); $pt();"));
        // 1, 3 keeps the first and third columns.
        assertEquals("Person; City|Alice; Paris|Bob; London|", run("$base T ~; $rt($file \"people.tab\", 1, 3); $pt();"));
        // A block between < and > is read like a table file.
        assertEquals(table, run("$base T ~;\n$rt() <\n" + PEOPLE + ">;\n$pt();"));
        // $pt with $file writes the tables there and leaves the report empty; reading them back
        // gives the same table.
        assertEquals("", run("$base T; $pt($file \"out/tabs\");"));
        assertEquals(table, run("$base U ~; $rt($file \"out/tabs\"); $pt();"));
        // A missing file is a Failure at the procedure's position.
        assertEquals("Failure: (1, 14): $file 'no.tab' - is not found|", run("$base T; $rt($file \"no.tab\");"));
    }

    @Test public void printsIntoAFile() throws Exception {
        assertEquals("", run("$base Demo; $po($file \"out/data.txt\", Data:1, Color:red);"));
        // Each printed concept becomes one line ending with the platform line separator.
        assertEquals("Data:1" + N + "Color:red" + N,
            new String(Files.readAllBytes(new File(root, "out/data.txt").toPath())));
    }

    @Test public void multiValueVariablesAreShared() throws Exception {
        s.set("names", new String[] {"Bob", "Alice"});
        // A value set from Java is printed sorted by the script.
        assertEquals("Alice, Bob|", run("$p($names);"));
        run("Color:{red, green}; $c = Color:;");
        // An assignment made in a script shows up in Java sorted and as an association; $c ~
        // empties it, and an unknown name gives null.
        assertArrayEquals(new String[] {"Color:green", "Color:red"}, s.get("c"));
        assertTrue(s.association("c").has());
        run("$c ~;");
        assertEquals(0, s.size("c"));
        assertNull(s.get("nosuch"));
    }

    @Test public void loginDecidesAccess() throws Exception {
        // A $User record with a password and a service makes the base require login.
        run("$base Secure ~;\n$User:\"alice\"($Password:\"secret\", $Service:\"navigate\");\nData:1;");
        s = new Session(root.getPath());
        s.useBase("Secure");
        s.login("navigate", "secret", "alice");
        // accessRight is 1 for a valid login, -2 for a wrong password, -1 for a wrong service and
        // -3 for an unknown user.
        assertEquals(1, s.accessRight());
        s.login("navigate", "wrong", "alice");
        assertEquals(-2, s.accessRight());
        s.login("export", "secret", "alice");
        assertEquals(-1, s.accessRight());
        s.login("navigate", "secret", "bob");
        assertEquals(-3, s.accessRight());
        s = new Session(root.getPath());
        // Without a login, opening Secure fails with Rejected login; $l with a bad password fails
        // at the $l itself, and a good $l lets Data:1 print.
        assertEquals("Failure: (1, 17):  - Rejected login|", run("= $base Secure; $po(Data:);"));
        assertEquals("Failure: (1, 1): $l(\"navigate\", \"bad\", \"alice\") - Rejected login|",
            run("$l(\"navigate\", \"bad\", \"alice\"); = $base Secure; $po(Data:);"));
        assertEquals("Data:1|", run("$l(\"navigate\", \"secret\", \"alice\"); = $base Secure; $po(Data:);"));
    }

    @Test public void readOnlyBaseIsNotDescribedAndCloses() {
        assertEquals("Error: (2, 1): Description for non-modifiable database|", run("= $base Demo;\nData:9;"));
        assertEquals("Data:1|", run("= $base Demo; $po(Data:1); ~ $base Demo;"));
    }

    @Test public void warningsCarryLineAndColumn() throws Exception {
        s = new Session(root.getPath());
        // z returns false when the script has an error, and the unclosed brace is placed at (2,
        // 6).
        assertFalse(s.z("Data:1;\nData:{2, 3;"));
        assertEquals("Error: (2, 6): Unclosed { left separator", s.errors()[0].toString());
        s.clearWarnings();
        assertEquals("|Failure: (2, 5): Nothing|", run("= $base Demo;\n$po(Nothing:);"));
    }

    @Test public void statusPrintersShowProgress() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // The status, the line status with interval 2 and the message printer all write to the
            // captured System.out; the output must show the script, both phases and the failure of
            // None.
            s.setProcessStatus(new ConsoleStatus());
            s.setDataLineStatus(new ConsoleLineStatus(2));
            s.setMessagePrinter(new ConsolePrinter());
            s.z("$base Demo;\n$po(Data:);\n$po(None:);");
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        for (String line : new String[] {"SCRIPT: $base Demo;", "Analyzing script...", "Executing script...",
                                         "Failure: (3, 5): None"})
            assertTrue(text, text.contains(line));
    }

    @Test public void commutatorStopsExecution() {
        Commutator c = new Commutator();
        s.setCommutator(c);
        // With the commutator off the script prints nothing; switching it back on lets the next
        // script run.
        c.setOff(true);
        assertEquals("", run("$base Demo; $po(Data:);"));
        c.setOff(false);
        assertEquals("Data:1|", run("$base Demo; $po(Data:1);"));
    }
}
