/*
 * Stand-in for the vendor's com.norvefen.tools.bg.BGRecord, written from its callers CarnetSante
 * and TraitementNfc: one glucose reading (filled by BlueToothActivity and NfcBgmValue).
 */
package com.norvefen.tools.bg;

public class BGRecord {
	private final String sDate;	// yyyyMMdd, null when the device's date is invalid
	private final String sTime;	// HH:mm, null when the device's time is invalid
	private final int iMGDL;
	private final double dMMOL;
	private final int iACPC;	// meal moment code

	public BGRecord(String sDate, String sTime, int iMGDL, double dMMOL, int iACPC) {
		this.sDate = sDate;
		this.sTime = sTime;
		this.iMGDL = iMGDL;
		this.dMMOL = dMMOL;
		this.iACPC = iACPC;
	}

	public String getDate() {
		return sDate;
	}

	public String getTime() {
		return sTime;
	}

	public int getMGDL() {
		return iMGDL;
	}

	public double getMMOL() {
		return dMMOL;
	}

	public int getACPC() {
		return iACPC;
	}
}
