// Stands in for the Sony NFC health-device library (com.sony.nfc): a detected tag, the base of every tag class.
package com.sony.nfc;

import android.nfc.FormatException;
import android.nfc.Tag;

import java.io.IOException;

public abstract class NfcTag {

	protected final Tag tag;

	protected NfcTag(Tag tag) {
		this.tag = tag;
	}

	/** Reads the tag's data; a tag with no data of its own reads nothing. */
	protected void read(NfcTagManager manager) throws IOException, FormatException {
	}
}
