/*
 * Status whose lines and flushes go to standard output.
 */
package Sav.Z;

public class ConsoleStatus extends Status {

	public ConsoleStatus() {
	}

	public void println(String s) {
		System.out.println(s);
	}

	public void flush() {
		System.out.flush();
	}
}
