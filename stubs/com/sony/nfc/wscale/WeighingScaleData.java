// Stands in for the Sony NFC health-device library (com.sony.nfc): one reading of the weighing scale.
package com.sony.nfc.wscale;

import java.util.Calendar;

public class WeighingScaleData {

	private final Calendar date;

	WeighingScaleData(Calendar date) {
		this.date = date;
	}

	public Calendar getDate() {
		return date;
	}
}
