// Stands in for the Sony NFC health-device library (com.sony.nfc): the FeliCa glucose meter, read as
// FelicaTag says. Block 0: [0] 0x02, [1] number N of readings. Blocks 1..N: one reading each, [0..1] year,
// [2] month 1-12, [3] day, [4] hour, [5] minute, [6..15] the measurement, left undecoded: no caller reads it.
package com.sony.nfc.glucosemeter;

import android.nfc.Tag;

import com.sony.nfc.FelicaTag;

public class GlucoseMeter extends FelicaTag {

	public GlucoseMeter(Tag tag, byte[] header) {
		super(tag, header);
	}

	public GlucoseData[] getGlucoseData() {
		GlucoseData[] data = new GlucoseData[records.length];
		for (int i = 0; i < records.length; i++)
			data[i] = new GlucoseData(date(records[i], true));
		return data;
	}
}
