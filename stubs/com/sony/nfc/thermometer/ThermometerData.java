// Stands in for the Sony NFC health-device library (com.sony.nfc): one reading of the thermometer.
package com.sony.nfc.thermometer;

import java.util.Calendar;

public class ThermometerData {

	private final Calendar date;

	ThermometerData(Calendar date) {
		this.date = date;
	}

	public Calendar getDate() {
		return date;
	}
}
