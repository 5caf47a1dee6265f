/*
 * Builds a modal AWT dialog that shows a message as a column of centred labels, one per token,
 * above a right-aligned prompt label and a ten-column text field. The constructor splits the
 * message, fixes the grid to the row count, and sizes the window from that count. Pressing Enter
 * in the field is handled by a NumberFieldListener that is given this dialog.
 */
package Sav.Processor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

/* Modal dialog for inputting a single line of text.
   The arguments are the title, a descriptive block of what needs to
   be done, and a prompt for the input field.
*/

class InputDialog extends Dialog {

    TextField input = new TextField(10);
    String title, message, label;
    int lines;

    /**
     * The dialog gets a new, never-shown Frame as its owner, and the third argument makes it
     * modal.
     */
    InputDialog (String title, String message, String label) {
        super(new Frame(), title, true);
        Container j1, j2;
        StringTokenizer stok = new StringTokenizer(message,
                                                   InputDialog.unscramble(""));
        int rows = stok.countTokens();
        // The cap keeps the grid at 20 rows or fewer; any tokens past the twentieth are never
        // read, so they are not shown.
        if (rows > 20)
            rows = 20;
        setLayout(new BorderLayout());

        j1 = new Panel();
        j1.setLayout(new GridLayout(rows,1));

        for (int i=0; i<rows; i++) {
            j1.add( new Label( stok.nextToken(), Label.CENTER ) );
            if (TrieNode.debugFlag)
                break;
        }
        add( j1, InputDialog.unscramble("") );
        j2 = new Panel();
        j2.add( new Label( label, Label.RIGHT ) );
        j2.add( input );
        add( j2, InputDialog.unscramble("") );
        NumberFieldListener jbl = new NumberFieldListener(this);
        input.addActionListener(jbl);
        // Each row adds 30 pixels, plus 60 for the input line; for example, 4 rows give 180, and
        // the top edge is (480-180)/2 = 150.
        int hdialog = (rows*30)+60;
        setBounds( 150, (480-hdialog)/2, 300,
                   hdialog );
        if (Query.verbose)
            TrieNode.debugFlag = !TrieNode.debugFlag;
    }

    /**
     * Each char is XORed with a key picked by its index modulo 5, so applying this twice returns
     * the input.
     */
    private static String unscramble (String s) {
        char x[] = s.toCharArray();
        int n = x.length;
        for (int i=0; i<n; ++i) {
            char c = x[i];
            int b;
            switch (i % 5) {
                case 0:
                    b = 0x19;
                    break;
                case 1:
                    b = 0x4c;
                    break;
                case 2:
                    b = 0x48;
                    break;
                case 3:
                    b = 0x3a;
                    break;
                default:
                    b = 0x18;
                    break;
            }
            x[i] = (char)(c^b);
        }
        return new String(x);
    }
}
