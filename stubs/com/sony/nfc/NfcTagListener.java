// Stands in for the Sony NFC health-device library (com.sony.nfc): receives the events of a tag manager.
package com.sony.nfc;

import com.sony.nfc.err.NfcTagException;

public interface NfcTagListener {

	void errorOccurred(NfcTagException e);

	void started();

	void stopped();

	void tagDetected(NfcTag tag);

	void dataRead(NfcTag tag);
}
