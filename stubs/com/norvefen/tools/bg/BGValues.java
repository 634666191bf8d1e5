/*
 * Stand-in for the vendor's com.norvefen.tools.bg.BGValues, written from its caller CarnetSante:
 * the readings a Bluetooth glucose meter sent, put in BlueToothActivity.aValues.
 */
package com.norvefen.tools.bg;

import java.util.ArrayList;

public class BGValues {
	private final ArrayList<BGRecord> aRecordList = new ArrayList<BGRecord>();

	public ArrayList<BGRecord> getRecordList() {
		return aRecordList;
	}
}
