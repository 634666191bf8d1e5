/*
 * Stand-in for the vendor's com.norvefen.tools.bp.BPValues, written from its callers: the readings
 * a Bluetooth blood-pressure monitor sent, put in BlueToothActivity.aValues.
 */
package com.norvefen.tools.bp;

import java.util.ArrayList;

public class BPValues {
	private final ArrayList<BPRecord> aRecordList = new ArrayList<BPRecord>();

	public ArrayList<BPRecord> getRecordList() {
		return aRecordList;
	}
}
