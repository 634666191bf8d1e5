/*
 * Stand-in for the vendor's com.norvefen.tools.bg.BGHeader, written from its callers CarnetSante
 * and TraitementNfc: the header a glucose meter sends (Bluetooth, BlueToothActivity) or holds (NFC,
 * NfcBgmValue).
 */
package com.norvefen.tools.bg;

public class BGHeader {
	private final int iUnit;
	private final int iRecords;
	private final int iOffsets;

	public BGHeader(int iUnit, int iRecords, int iOffsets) {
		this.iUnit = iUnit;
		this.iRecords = iRecords;
		this.iOffsets = iOffsets;
	}

	/** 0 = mg/dL, any other value = mmol/L. */
	public int getUnit() {
		return iUnit;
	}

	/** Number of readings. */
	public int getRecords() {
		return iRecords;
	}

	/** NFC: block of the first reading (0 over Bluetooth). */
	public int getOffsets() {
		return iOffsets;
	}
}
