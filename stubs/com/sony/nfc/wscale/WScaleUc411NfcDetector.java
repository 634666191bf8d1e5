// Stands in for the Sony NFC health-device library (com.sony.nfc): recognises the FeliCa weighing scale by
// the device kind 0x05 of its block 0 (see FelicaTag, WeighingScale). The scale then gives the readings of
// users firstUser..lastUser that are records firstRecord..lastRecord (numbered from 1; -1: no bound),
// newest first when newestFirst.
package com.sony.nfc.wscale;

import android.nfc.Tag;

import com.sony.nfc.FelicaTag;
import com.sony.nfc.NfcTag;
import com.sony.nfc.NfcTagDetector;
import com.sony.nfc.NfcTagManager;

import java.io.IOException;

public class WScaleUc411NfcDetector extends NfcTagDetector {

	final int firstUser;
	final int lastUser;
	final int firstRecord;
	final int lastRecord;
	final boolean newestFirst;

	public WScaleUc411NfcDetector(int firstUser, int lastUser, int firstRecord, int lastRecord, boolean newestFirst) {
		this.firstUser = firstUser;
		this.lastUser = lastUser;
		this.firstRecord = firstRecord;
		this.lastRecord = lastRecord;
		this.newestFirst = newestFirst;
	}

	@Override
	protected NfcTag detect(Tag tag, NfcTagManager manager) throws IOException {
		byte[] header = FelicaTag.readHeader(tag, manager);
		return header != null && header[0] == 5 ? new WeighingScale(tag, header, this) : null;
	}
}
