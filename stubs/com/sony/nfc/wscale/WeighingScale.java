// Stands in for the Sony NFC health-device library (com.sony.nfc): the FeliCa weighing scale, read as
// FelicaTag says. Block 0: [0] 0x05, [1] number N of readings. Blocks 1..N: one reading each, oldest first,
// [0..1] year, [2] month 1-12, [3] day, [4] hour, [5] minute, [6] user number, [7..15] the measurement,
// left undecoded: no caller reads it. Only the readings its detector asked for are given (see
// WScaleUc411NfcDetector).
package com.sony.nfc.wscale;

import android.nfc.Tag;

import com.sony.nfc.FelicaTag;

import java.util.ArrayList;
import java.util.Collections;

public class WeighingScale extends FelicaTag {

	private final WScaleUc411NfcDetector detector;

	WeighingScale(Tag tag, byte[] header, WScaleUc411NfcDetector detector) {
		super(tag, header);
		this.detector = detector;
	}

	public WeighingScaleData[] getScaleData() {
		ArrayList<WeighingScaleData> data = new ArrayList<WeighingScaleData>();
		for (int i = 0; i < records.length; i++) {
			int user = records[i][6] & 0xFF;
			if (user >= detector.firstUser && user <= detector.lastUser
					&& (detector.firstRecord < 0 || i + 1 >= detector.firstRecord)
					&& (detector.lastRecord < 0 || i + 1 <= detector.lastRecord))
				data.add(new WeighingScaleData(date(records[i], true)));
		}
		if (detector.newestFirst)
			Collections.reverse(data);
		return data.toArray(new WeighingScaleData[data.size()]);
	}
}
