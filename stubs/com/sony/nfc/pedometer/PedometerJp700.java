// Stands in for the Sony NFC health-device library (com.sony.nfc): the FeliCa pedometer, read as FelicaTag
// says (16-byte blocks, numbers big-endian, unsigned).
// Block 0: [0] 0x03, [1] number N of days, [2..3] stride in mm, [4..15] 00.
// Blocks 1..N: one day each, [0..1] year, [2] month 1-12, [3] day, [4..7] steps, [8..11] active steps,
// [12..15] calories in cal.
// Example, IDm 01 02 03 04 05 06 07 08, stride 700 mm, one day 2024-03-15 of 8000 steps, 5000 active,
// 310000 cal: block 0 = 03 01 02 BC 00.., block 1 = 07 E8 03 0F 00 00 1F 40 00 00 13 88 00 04 BA F0;
// the read of block 1 is 10 06 01 02 03 04 05 06 07 08 01 0B 00 01 80 01, its answer
// 1D 07 01 02 03 04 05 06 07 08 00 00 01 followed by block 1.
package com.sony.nfc.pedometer;

import android.nfc.Tag;

import com.sony.nfc.FelicaTag;

public class PedometerJp700 extends FelicaTag {

	public PedometerJp700(Tag tag, byte[] header) {
		super(tag, header);
	}

	public PedometerData[] getStepData() {
		PedometerData[] data = new PedometerData[records.length];
		for (int i = 0; i < records.length; i++)
			data[i] = new PedometerData(date(records[i], false), number(records[i], 4, 4),
					number(records[i], 8, 4), number(records[i], 12, 4));
		return data;
	}

	/** The stride in mm. */
	public int getStride() {
		return number(header, 2, 2);
	}
}
