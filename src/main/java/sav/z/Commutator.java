/*
 * Holds a single on/off flag, read and set through its accessors.
 */
package sav.z;

public class Commutator {
	boolean off;
	
	public void setOff(boolean off) {
		this.off = off;
	}
	
	public boolean isOff() {
		return off;
	}
}
