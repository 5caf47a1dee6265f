/*
 * Runs CommutatorDemo.main with standard output captured in a buffer, then reads each line as
 * "Session k: Data:n", with k from 0 to 4. It requires each session's numbers to rise by exactly
 * one from 1, and every session to end at 200.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class CommutatorDemoTest {
    @Test public void fiveSessionsPrintTheFilledBase() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            CommutatorDemo.main(new String[0]);
        } finally {
            // Restoring System.out in finally keeps later tests printing to the console even when
            // main throws.
            System.setOut(out);
        }
        int[] last = new int[5];
        for (String line : buf.toString().split("\\R")) {
            String[] f = line.split(": Data:");
            int k = Integer.parseInt(f[0].substring("Session ".length()));
            // A line out of order fails with that line as the message. For example, "Session 2:
            // Data:5" must directly follow session 2's 4.
            assertEquals(line, last[k] + 1, Integer.parseInt(f[1]));
            last[k]++;
        }
        assertArrayEquals(new int[] {200, 200, 200, 200, 200}, last);
    }
}
