package com.minotro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

/**
 * Foreground dispatch of the NFC tags to the activity that creates it: while it is enabled, the
 * tags read by TraitementNfc (NfcV, NfcF, Ndef) reach that activity through onNewIntent.
 */
@TargetApi(10)
public class NFCForegroundUtil {

	private NfcAdapter nfc;
	private Activity activity;
	private PendingIntent intent;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;

	public NFCForegroundUtil(Activity activity) {
		this.activity = activity;
		nfc = NfcAdapter.getDefaultAdapter(activity);

		intent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException(e);
		}
		intentFiltersArray = new IntentFilter[] { ndef, new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
		techListsArray = new String[][] { { NfcV.class.getName() }, { NfcF.class.getName() }, { Ndef.class.getName() } };
	}

	public void enableForeground() {
		nfc.enableForegroundDispatch(activity, intent, intentFiltersArray, techListsArray);
	}

	public void disableForeground() {
		nfc.disableForegroundDispatch(activity);
	}

	public NfcAdapter getNfc() {
		return nfc;
	}
}
