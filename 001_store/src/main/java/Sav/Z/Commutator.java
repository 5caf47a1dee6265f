/*
 * Holds one on/off flag that callers set and read.
 */
package Sav.Z;

public class Commutator {
	boolean off;

	public void setOff (boolean off) {
		this.off=off;
	}

	public boolean isOff () {
		return off;
	}
}
