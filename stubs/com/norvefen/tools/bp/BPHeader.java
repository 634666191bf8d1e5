/*
 * Stand-in for the vendor's com.norvefen.tools.bp.BPHeader, written from its caller TraitementNfc:
 * the header of a blood-pressure monitor's NFC memory, read by NfcBpmValue (layout at its top).
 */
package com.norvefen.tools.bp;

public class BPHeader {
	private final int iMemType;
	private final int iBaseYear;
	private final int[] iPersonIndex;
	private final boolean[] bPersonFull;

	/** iPersonIndex and bPersonFull are indexed by user zone. */
	public BPHeader(int iMemType, int iBaseYear, int[] iPersonIndex, boolean[] bPersonFull) {
		this.iMemType = iMemType;
		this.iBaseYear = iBaseYear;
		this.iPersonIndex = iPersonIndex;
		this.bPersonFull = bPersonFull;
	}

	/** Record slots per user zone. */
	public int getMemType() {
		return iMemType;
	}

	public int getBaseYear() {
		return iBaseYear;
	}

	/** The slot the zone writes next. */
	public int getPersonIndex(int iUserZone) {
		return iPersonIndex[iUserZone];
	}

	/** True once every slot of the zone holds a reading. */
	public boolean getPersonFull(int iUserZone) {
		return bPersonFull[iUserZone];
	}
}
