// Stands in for the Sony NFC health-device library (com.sony.nfc): the FeliCa blood-pressure monitor, read as
// FelicaTag says. Block 0: [0] 0x01, [1] number N of readings. Blocks 1..N: one reading each, [0..1] year,
// [2] month 1-12, [3] day, [4] hour, [5] minute, [6..15] the measurement, left undecoded: no caller reads it.
package com.sony.nfc.bpmonitor;

import android.nfc.Tag;

import com.sony.nfc.FelicaTag;

public class BloodPressureMonitor extends FelicaTag {

	public BloodPressureMonitor(Tag tag, byte[] header) {
		super(tag, header);
	}

	public BloodPressureData[] getBloodPressureData() {
		BloodPressureData[] data = new BloodPressureData[records.length];
		for (int i = 0; i < records.length; i++)
			data[i] = new BloodPressureData(date(records[i], true));
		return data;
	}
}
