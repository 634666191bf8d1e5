// Stands in for the Sony NFC health-device library (com.sony.nfc): a tag holding an NDEF message, read and
// written through android.nfc.tech.Ndef. Its data is the payload of the message's first record (none for an
// empty tag); a write replaces the whole message.
package com.sony.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.io.IOException;

public class NdefTag extends NfcTag {

	private byte[] ndefData;

	NdefTag(Tag tag) {
		super(tag);
	}

	/** Reads the payload of the first record of the tag's NDEF message; an empty tag gives no bytes. */
	@Override
	protected void read(NfcTagManager manager) throws IOException, FormatException {
		Ndef ndef = Ndef.get(tag);
		ndef.connect();
		try {
			NdefMessage message = ndef.getNdefMessage();
			ndefData = message != null ? message.getRecords()[0].getPayload() : new byte[0];
		} finally {
			ndef.close();
		}
	}

	/** The payload read from the tag. */
	public byte[] getNdefData() {
		return ndefData;
	}

	/** Writes the bytes of an NDEF message to the tag. */
	public void writeNdefData(byte[] data) throws IOException, FormatException {
		Ndef ndef = Ndef.get(tag);
		ndef.connect();
		try {
			ndef.writeNdefMessage(new NdefMessage(data));
		} finally {
			ndef.close();
		}
	}
}
