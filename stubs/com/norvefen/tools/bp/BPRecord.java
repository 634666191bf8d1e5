/*
 * Stand-in for the vendor's com.norvefen.tools.bp.BPRecord, written from its callers: one
 * blood-pressure reading (filled by CommandRemoteStarting.getBPRecord and NfcBpmValue, read by
 * CarnetSante and TraitementNfc).
 */
package com.norvefen.tools.bp;

public class BPRecord {
	private String sDate = null;	// yyyyMMdd
	private String sTime = null;	// HH:mm
	private int iSystolic = 0;
	private int iDiastolic = 0;
	private int iPulse = 0;
	private int iIHB = 0;
	private String sUserID = null;

	public void setDate(String sDate) {
		this.sDate = sDate;
	}

	public String getDate() {
		return sDate;
	}

	public void setTime(String sTime) {
		this.sTime = sTime;
	}

	public String getTime() {
		return sTime;
	}

	public void setSystolic(int iSystolic) {
		this.iSystolic = iSystolic;
	}

	public int getSystolic() {
		return iSystolic;
	}

	public void setDiastolic(int iDiastolic) {
		this.iDiastolic = iDiastolic;
	}

	public int getDiastolic() {
		return iDiastolic;
	}

	public void setPulse(int iPulse) {
		this.iPulse = iPulse;
	}

	public int getPulse() {
		return iPulse;
	}

	public void setIHB(int iIHB) {
		this.iIHB = iIHB;
	}

	public void setUserID(String sUserID) {
		this.sUserID = sUserID;
	}
}
