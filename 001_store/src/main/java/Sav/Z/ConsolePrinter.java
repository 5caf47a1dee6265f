/*
 * Printer that writes each line to standard output.
 */
package Sav.Z;

public class ConsolePrinter implements Printer {

	public ConsolePrinter() {
	}

	public void println(String s) {
		System.out.println(s);
	}

	public void flush() {
		System.out.flush();
	}

}
