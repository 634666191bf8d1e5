// Stands in for the Sony NFC health-device library (com.sony.nfc): the settings of tag detection and
// reading. Type 3 is FeliCa: a read is tried 1 + type3RetryCount times, the connection (select)
// 1 + type3SelectRetryCount times; type3SelectTimeout (ms) bounds the detecting read, type3Timeout (ms)
// the data reads; pollingInterval (ms) is the delay between the reader's checks that a tag is still there.
package com.sony.nfc;

import com.sony.nfc.err.NfcTagException;

public abstract class NfcTagManager {

	int type3RetryCount;
	int type3SelectRetryCount;
	int pollingInterval;
	int type3SelectTimeout;
	int type3Timeout;

	public void setType3RetryCount(int count) {
		type3RetryCount = count;
	}

	public void setType3SelectRetryCount(int count) {
		type3SelectRetryCount = count;
	}

	public void setPollingInterval(int ms) {
		pollingInterval = ms;
	}

	public void setType3SelectTimeout(int ms) {
		type3SelectTimeout = ms;
	}

	public void setType3Timeout(int ms) {
		type3Timeout = ms;
	}

	public abstract void startDetect(NfcTagDetector[] detectors, NfcTagListener listener) throws NfcTagException;

	public abstract void stopDetect() throws NfcTagException;
}
