// Stands in for the Sony NFC health-device library (com.sony.nfc): the tag manager of an Android activity.
// startDetect puts the activity's NfcAdapter in reader mode; each tag it finds goes to the ReaderCallback
// given to setReaderMode.
// readTag: the first detector that recognises the tag makes the NfcTag (listener.tagDetected), which then
// reads its data (listener.dataRead). A failure before detection is thrown; a failure while reading a
// detected tag goes to listener.errorOccurred.
package com.sony.nfc;

import android.app.Activity;
import android.nfc.FormatException;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.sony.nfc.err.NfcTagException;

import java.io.IOException;

public class AndroidNfcTagManager extends NfcTagManager {

	public interface ReaderCallback {
		void onTagDiscovered(Tag tag);
	}

	private final Activity activity;
	private final NfcAdapter adapter;
	private ReaderCallback readerCallback;
	private NfcTagListener listener;

	public AndroidNfcTagManager(Activity activity) throws NfcTagException {
		this.activity = activity;
		adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter == null)
			throw new NfcTagException("no NFC on this device");
	}

	public void setReaderMode(ReaderCallback callback) {
		readerCallback = callback;
	}

	@Override
	public void startDetect(final NfcTagDetector[] detectors, final NfcTagListener listener) throws NfcTagException {
		if (!adapter.isEnabled())
			throw new NfcTagException("NFC is off");
		Bundle extras = new Bundle();
		extras.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, pollingInterval);
		adapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
			@Override
			public void onTagDiscovered(Tag tag) {
				readerCallback.onTagDiscovered(tag);
			}
		}, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
				| NfcAdapter.FLAG_READER_NFC_V, extras);
		this.listener = listener;
		listener.started();
	}

	@Override
	public void stopDetect() throws NfcTagException {
		if (listener == null)
			throw new NfcTagException("detection not started");
		adapter.disableReaderMode(activity);
		listener.stopped();
		listener = null;
	}

	public void readTag(Tag tag, NfcTagDetector[] detectors, NfcTagListener listener) throws NfcTagException {
		NfcTag nfcTag = null;
		try {
			for (int i = 0; i < detectors.length && nfcTag == null; i++)
				nfcTag = detectors[i].detect(tag, this);
		} catch (IOException e) {
			throw new NfcTagException("detection failed", e);
		}
		if (nfcTag == null)
			throw new NfcTagException("unknown tag");
		listener.tagDetected(nfcTag);
		try {
			nfcTag.read(this);
		} catch (IOException | FormatException e) {
			listener.errorOccurred(new NfcTagException("read failed", e));
			return;
		}
		listener.dataRead(nfcTag);
	}
}
