// Stands in for the Sony NFC health-device library (com.sony.nfc): recognises one kind of tag.
package com.sony.nfc;

import android.nfc.Tag;

import java.io.IOException;

public abstract class NfcTagDetector {

	/** The tag as the kind this detector knows, or null when it is not one. */
	protected abstract NfcTag detect(Tag tag, NfcTagManager manager) throws IOException;
}
