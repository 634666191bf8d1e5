// Stands in for the Sony NFC health-device library (com.sony.nfc): the error of a tag detection or read.
package com.sony.nfc.err;

public class NfcTagException extends Exception {

	public NfcTagException(String message) {
		super(message);
	}

	public NfcTagException(String message, Throwable cause) {
		super(message, cause);
	}
}
