// Stands in for the Sony NFC health-device library (com.sony.nfc): the regular detectors and the joining of
// detector lists. The regular detectors know the FeliCa blood-pressure monitor, glucose meter, pedometer and
// thermometer by the device kind of their block 0 (see FelicaTag), then any tag with an NDEF message.
package com.sony.nfc;

import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.sony.nfc.bpmonitor.BloodPressureMonitor;
import com.sony.nfc.glucosemeter.GlucoseMeter;
import com.sony.nfc.pedometer.PedometerJp700;
import com.sony.nfc.thermometer.Thermometer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class NfcTagDetectorUtil {

	public static NfcTagDetector[] append(NfcTagDetector[]... lists) {
		ArrayList<NfcTagDetector> all = new ArrayList<NfcTagDetector>();
		for (NfcTagDetector[] list : lists)
			all.addAll(Arrays.asList(list));
		return all.toArray(new NfcTagDetector[all.size()]);
	}

	public static NfcTagDetector[] getRegularDetectors() {
		return new NfcTagDetector[] {
			new NfcTagDetector() {
				@Override
				protected NfcTag detect(Tag tag, NfcTagManager manager) throws IOException {
					byte[] header = FelicaTag.readHeader(tag, manager);
					if (header == null)
						return null;
					switch (header[0]) {
					case 1: return new BloodPressureMonitor(tag, header);
					case 2: return new GlucoseMeter(tag, header);
					case 3: return new PedometerJp700(tag, header);
					case 4: return new Thermometer(tag, header);
					}
					return null;
				}
			},
			new NfcTagDetector() {
				@Override
				protected NfcTag detect(Tag tag, NfcTagManager manager) {
					return Ndef.get(tag) != null ? new NdefTag(tag) : null;
				}
			}
		};
	}
}
