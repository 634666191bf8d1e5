// Stands in for the Sony NFC health-device library (com.sony.nfc): one reading of the glucose meter.
package com.sony.nfc.glucosemeter;

import java.util.Calendar;

public class GlucoseData {

	private final Calendar date;

	GlucoseData(Calendar date) {
		this.date = date;
	}

	public Calendar getDate() {
		return date;
	}
}
