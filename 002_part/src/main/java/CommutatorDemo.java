import Sav.Z.Commutator;
import Sav.Z.ConsolePrinter;
import Sav.Z.Session;

import java.io.IOException;

/**
 * Fills the base "Data" with 200 entries, then starts five sessions
 * that share one Commutator and each print the base's contents,
 * prefixing every report line with the session number.
 * After four seconds the commutator is switched off.
 */
class CommutatorDemo extends Session implements Runnable {
    String text;
    int number;

    public static void main(String[] args) throws Exception {
        Session s = new Session();
        s.modifyBase("Data");
        s.z("$base ~");
        for (int i = 0; i < 200; i++) {
            s.z("Data:#");
        }
        s.closeBase("Data");
        String text = "= $base Data;\n$po(Data:);\n";
        Commutator c = new Commutator();
        for (int i = 0; i < 5; i++) {
            CommutatorDemo s2 = new CommutatorDemo(text, i);
            // All five sessions hold this one Commutator, so the single setOff call below acts on
            // the object every session shares.
            s2.setCommutator(c);
            Thread t = new Thread(s2);
            t.start();
        }
        // The threads are never joined; main waits only four seconds before switching the
        // commutator off.
        Thread.sleep(4000);
        c.setOff(true);
    }

    CommutatorDemo(String text, int number) throws IOException {
        this.text = text;
        this.number = number;
        // A prefix such as "Session 3: " tells apart output that parallel sessions interleave.
        MyPrinter p = new MyPrinter("Session " + number + ": ");
        setReportPrinter(p);
    }

    public void run() {
        z(text);
    }


    public class MyPrinter extends ConsolePrinter {
        String info;

        MyPrinter(String info) {
            this.info = info;
        }

        public void println(String s) {
            super.println(info + s);
        }
    }
}
