// Stands in for the Sony NFC health-device library (com.sony.nfc): a FeliCa tag that is none of the known
// devices. It has no data of its own.
package com.sony.nfc;

import android.nfc.Tag;

public class NfcDynamicTag extends NfcTag {

	NfcDynamicTag(Tag tag) {
		super(tag);
	}
}
