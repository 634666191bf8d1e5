// Stands in for the Sony NFC health-device library (com.sony.nfc): one reading of the blood-pressure monitor.
package com.sony.nfc.bpmonitor;

import java.util.Calendar;

public class BloodPressureData {

	private final Calendar date;

	BloodPressureData(Calendar date) {
		this.date = date;
	}

	public Calendar getDate() {
		return date;
	}
}
