/*
 * Covers printing a weight reading: choosing a paired Bluetooth printer in the settings, sending
 * the text to it, and writing the text to an NFC tag. base creates a profile, two weights an hour
 * apart, and a Bluetooth adapter that is on with one bonded device. imprimer sets the print mode
 * preference, then reaches the Impression screen through the weight list's context menu. The tests
 * then check the bytes that reach the device's socket sink or that are written to the tag.
 */
package com.minotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NfcTest.EtiquetteNdef replaces the NDEF tag technology, and NfcTest.ecrit is read as the message
 * written to the tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcTest.EtiquetteNdef.class)
public class ImpressionTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private SharedPreferences prefs;
	private BluetoothDevice imprimante;

	@Before
	public void base() {
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
		BDD.AjoutProfil(1, "Martin", "Jeanne", "jeanne@exemple.fr", "01/02/1980", 1, 170, 8);
		SQLiteDatabase db = BDD.OpenBDD();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		// Two hours back, then one hour back, so the 71 kg reading with the comment is the newest
		// and heads the list.
		BDD.AjoutDATA_fast(db, null, 1, f.format(new Date(System.currentTimeMillis() - 7200000L)), 1, 72.5, 6, "", 0);
		BDD.AjoutDATA_fast(db, null, 1, f.format(new Date(System.currentTimeMillis() - 3600000L)), 1, 71, 6, "après café", 0);
		db.close();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Both state and enabled are set so the app sees the adapter as switched on.
		shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
		shadowOf(bt).setEnabled(true);
		imprimante = bt.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(imprimante).setName("Bureau");
		// This is the only bonded device, so it is the single entry in the device list.
		shadowOf(bt).setBondedDevices(Collections.singleton(imprimante));
	}

	/** Prints the newest reading from the weight list, as its context menu does. */
	private ActivityController<Impression> imprimer(String mode) {
		// commit, not apply, so the value is stored before the activity reads it.
		prefs.edit().putString("Impression", mode).commit();
		AddBalance a = Robolectric.buildActivity(AddBalance.class).setup().get();
		ListView l = a.getListView();
		// The list has no child views until it is measured and laid out; without this,
		// getChildAt(0) would be null.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 400);
		l.getChildAt(0).performLongClick();
		// Item 2 of the row's menu, then item 0 of the dialog it opens, lead to starting
		// Impression. Idling runs the posted start.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent is replayed into a new Impression, since Robolectric does not launch
		// it by itself.
		return Robolectric.buildActivity(Impression.class, shadowOf(a).getNextStartedActivity()).setup();
	}

	private static String texte(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static byte[] octets(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
		return r;
	}

	@Test
	public void choisirImprimante() {
		ActivityController<Parametres> c = Robolectric.buildActivity(Parametres.class).setup();
		((ListPreference) c.get().findPreference("Impression")).setValue("2");
		Intent i = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		DeviceListActivity d = Robolectric.buildActivity(DeviceListActivity.class, i).setup().get();
		assertEquals("Choisissez l'imprimante", d.getTitle().toString());
		ListView l = (ListView) d.findViewById(R.id.paired_devices);
		assertEquals("Bureau\n00:11:22:33:44:55", l.getAdapter().getItem(0));
		l.performItemClick(null, 0, 0);
		assertTrue(d.isFinishing());
		// The result is handed back by hand. Pausing and resuming then refreshes the summary.
		shadowOf(c.get()).receiveResult(i, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		c.pause().resume();
		assertEquals("00:11:22:33:44:55", prefs.getString("AdresseTapImprimante", ""));
		assertEquals("Imprimante Bluetooth Bureau", c.get().findPreference("Impression").getSummary().toString());
	}

	@Test
	public void imprimanteBluetooth() throws Exception {
		prefs.edit().putString("AdresseTapImprimante", "00:11:22:33:44:55").putString("NomTapImprimante", "Bureau").commit();
		Impression a = imprimer("2").get();
		String s = texte(a, R.id.edit_text_out);
		// The text sent to the printer has its accents removed, as the comment shows.
		assertTrue(s, s.contains("Poids : 71.0 kg") && s.contains("apres cafe"));
		// The connection is made off the main thread, so the status is polled for up to about two
		// seconds while the looper idles.
		for (int i = 0; i < 200 && !texte(a, R.id.title_right_text).equals("Connecté à Bureau"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Connecté à Bureau", texte(a, R.id.title_right_text));
		// The sink of a socket for this device is read. The UUID is random because only the device
		// matters for this read.
		InputStream recu = shadowOf(imprimante.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		// The expected body is the screen text with line breaks removed and a single newline at
		// the end, in UTF-8.
		byte[] texte = (s.replace("\n", "") + "\n").getBytes("UTF-8");
		a.findViewById(R.id.button_print).performClick();
		// Every print sends a five-byte header before the body, and only its fifth byte changes
		// with the size.
		lire(recu, octets(27, 64, 27, 33, 1), texte);
		// the size goes from 1 (moins stops there) to 3
		for (int id : new int[] { R.id.moins, R.id.plus, R.id.plus }) a.findViewById(id).performClick();
		assertEquals("3", texte(a, R.id.fontGrayscaleValue));
		a.findViewById(R.id.button_print).performClick();
		// At size 3 the fifth byte is 33 instead of 1.
		lire(recu, octets(27, 64, 27, 33, 33), texte);
		// a cleared size field prints at size 1
		((EditText) a.findViewById(R.id.fontGrayscaleValue)).setText("");
		a.findViewById(R.id.button_print).performClick();
		lire(recu, octets(27, 64, 27, 33, 1), texte);
	}

	private static void lire(InputStream recu, byte[] entete, byte[] texte) throws Exception {
		// Reads everything available in one go, so each print must have finished writing by the
		// time lire runs. A short read fails the comparisons.
		byte[] b = new byte[recu.available()];
		recu.read(b);
		// The first five bytes are compared with the header and the rest with the body.
		assertArrayEquals(entete, Arrays.copyOf(b, 5));
		assertArrayEquals(texte, Arrays.copyOfRange(b, 5, b.length));
	}

	@Test
	public void imprimanteNfc() throws Exception {
		// The NFC feature must be declared for the screen to take the tag path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<Impression> c = imprimer("1");
		Impression a = c.get();
		// In mode 1 the print button row is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.linearLayout_Button).getVisibility());
		((EditText) a.findViewById(R.id.fontGrayscaleValue)).setText("8");
		a.findViewById(R.id.plus).performClick();
		Bundle ndef = new Bundle();
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		// A mock tag that exposes only NDEF and is writable, with 1024 bytes of room.
		Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NDEF }, new Bundle[] { ndef }, 0);
		// Rebuilt from the pending intent the screen registered with the adapter, so the delivered
		// intent reaches the screen as a real dispatch would.
		Intent i = new Intent(shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(a)).getIntent()).getSavedIntent());
		c.newIntent(i.setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		assertEquals("Données transférées", ShadowToast.getTextOfLatestToast());
		NdefRecord r = NfcTest.ecrit.getRecords()[0];
		assertEquals(NdefRecord.TNF_WELL_KNOWN, r.getTnf());
		assertArrayEquals(NdefRecord.RTD_TEXT, r.getType());
		byte[] p = r.getPayload();
		// Per the NDEF text record layout, the payload begins with a status byte of 2 and the "en"
		// language code. A five-byte header follows, different from the Bluetooth one, and then
		// the screen text unchanged.
		assertArrayEquals(octets(2, 'e', 'n', 27, 64, 27, 85, 4), Arrays.copyOf(p, 8));
		assertEquals(texte(a, R.id.edit_text_out), new String(p, 8, p.length - 8));
	}
}
