/*
 * Line status that prints to standard output, with its log interval set at construction.
 */
package Sav.Z;

public class ConsoleLineStatus extends LineStatus {

	public ConsoleLineStatus(int logInterval) {
		super.setLogInterval(logInterval);
	}

	public void println(String s) {
		System.out.println(s);
	}

	public void flush() {
		System.out.flush();
	}
}
