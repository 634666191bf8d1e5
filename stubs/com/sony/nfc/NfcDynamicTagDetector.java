// Stands in for the Sony NFC health-device library (com.sony.nfc): recognises any FeliCa (NfcF) tag as an
// NfcDynamicTag; put it after the device detectors.
package com.sony.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcF;

public class NfcDynamicTagDetector extends NfcTagDetector {

	@Override
	protected NfcTag detect(Tag tag, NfcTagManager manager) {
		return NfcF.get(tag) != null ? new NfcDynamicTag(tag) : null;
	}
}
