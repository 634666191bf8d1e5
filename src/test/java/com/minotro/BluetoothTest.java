package com.minotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.norvefen.android.bt.BlueToothActivity;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.android.bt.command.bpm.CommandRemoteStarting;
import com.norvefen.tools.bp.BPRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The Bluetooth devices, played by the test through Robolectric's socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	/** The progress bar's texts, in order. */
	private final List<String> vus = new ArrayList<String>();
	private final String jour = CarnetTest.quand(0, "");

	@Before
	public void base() {
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
		// the phone's clock (Time.setToNow) at today: Robolectric's starts in 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	private static void allumer() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Bonds a device named nom; its socket, the one every device gives here, plays it. */
	private static ShadowBluetoothSocket appairer(String nom) throws Exception {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(d).setName(nom);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
		return shadowOf(d.createRfcommSocketToServiceRecord(null));
	}

	private static byte[] octets(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}

	/** What the phone sent to the device. */
	private static byte[] envoye(ShadowBluetoothSocket s) throws Exception {
		byte[] b = new byte[s.getOutputStreamSink().available()];
		s.getOutputStreamSink().read(b);
		return b;
	}

	/** Without visible(), which would run the looper's tasks before attendre watches them. */
	private static <T extends Activity> ActivityController<T> ouvrir(Class<T> c) {
		return Robolectric.buildActivity(c).create().start().postCreate(null).resume();
	}

	private static String texte(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : (String) ReflectionHelpers.getField(v, "text");
	}

	/** Runs the tasks the device's thread posts, one at a time, until view id shows attendu and the session ended. */
	private void attendre(BlueToothActivity a, int id, String attendu) throws Exception {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1000 && (!attendu.equals(texte(a, id)) || a.isBTCommunicationRunning()); i++) {
			if (l.isIdle()) Thread.sleep(10);
			else l.runOneTask();
			String t = texte(a, R.id.progressBar);
			if (t.length() > 0 && (vus.isEmpty() || !t.equals(vus.get(vus.size() - 1)))) vus.add(t);
		}
	}

	private static final int[] IMPORT = {R.string.DetectingBPMBGM, R.string.FoundBPMBGM, R.string.ConnectingBPMBGM,
			R.string.ImportingData, R.string.DataTransfertOK};

	private static List<String> textes(Activity a, int... ids) {
		List<String> l = new ArrayList<String>();
		for (int id : ids) l.add(a.getString(id));
		return l;
	}

	/** The rows stored: "date type value unit origin". */
	private static List<String> lignes() {
		SQLiteDatabase db = BDD.OpenBDD();
		Cursor c = db.rawQuery("SELECT date, type, valeur, unite, nfc FROM DATAPROFIL ORDER BY date, type", null);
		List<String> l = new ArrayList<String>();
		while (c.moveToNext()) l.add(c.getString(0) + " " + c.getInt(1) + " " + c.getDouble(2) + " " + c.getInt(3) + " " + c.getInt(4));
		c.close();
		db.close();
		return l;
	}

	@Test
	public void tensiometre() throws Exception {
		CarnetTest.pref("TensioBT", "1");
		ShadowBluetoothSocket s = appairer("BT-BPM");
		// user zone accepted, measurement started, then 132/84 pulse 71 at minute 35
		s.getInputStreamFeeder().write(octets(0xA6, 0x50, 0x55, 0x23, 0x10, 0x32, 0x84, 0x47, 0x10));
		ActivityController<CarnetSante> c = ouvrir(CarnetSante.class);
		CarnetSante a = c.get();
		// Bluetooth off: the log asks to switch it on, and starts once back with it on
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());
		attendre(a, R.id.progressBar, a.getString(R.string.DetectingBPMBGM));
		allumer();
		c.pause().resume();
		attendre(a, R.id.val_tensio, "132/84");
		assertEquals(textes(a, IMPORT), vus);
		String d = jour + String.format(Locale.US, "%02d35", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		assertEquals(Arrays.asList(d + " 2 132.0 1 2", d + " 3 84.0 1 2", d + " 4 71.0 20 2", d + " 12 71.0 20 2"), lignes());
		assertEquals("71", texte(a, R.id.val_cardio));
		assertEquals(Arrays.asList(0, 1, 32), CarnetTest.journal(a));
		assertArrayEquals(octets(0xA5, 0x04, 0xA0, 0xAB), envoye(s));
	}

	@Test
	public void glucometre() throws Exception {
		CarnetTest.pref("GlucoBT", "1");
		CarnetTest.pref("UniteGlycemie", "15");
		allumer();
		ShadowBluetoothSocket s = appairer("BT-BGM");
		Calendar j = Calendar.getInstance();
		int an = j.get(Calendar.YEAR) - 2000, mois = j.get(Calendar.MONTH) + 1, jj = j.get(Calendar.DAY_OF_MONTH);
		// mmol/L, two readings: 07:30 5.3 before the meal (1), 12:15 10.0 after it (2)
		s.getInputStreamFeeder().write(octets(0xB1, 1, 2, an, mois, jj, 7, 30, 0, 95, 0, 53, 1,
				an, mois, jj, 12, 15, 0, 180, 0, 100, 2));
		CarnetSante a = ouvrir(CarnetSante.class).get();
		attendre(a, R.id.val_glycemie, "10.0");
		assertEquals(textes(a, IMPORT), vus);
		assertEquals(Arrays.asList(jour + "0730 5 5.3 15 2", jour + "0730 13 1.0 0 2", jour + "1215 5 10.0 15 2",
				jour + "1215 13 2.0 0 2"), lignes());
		assertArrayEquals(octets(0xB0), envoye(s));
	}

	@Test
	public void balance() throws Exception {
		CarnetTest.pref("BalanceBT", "1");
		allumer();
		ShadowBluetoothSocket s = appairer("iFit Scale    ");
		// two unstable frames, then the stable 80.3 kg (0x0323) once the user stands still
		s.getInputStreamFeeder().write(octets(0xFF, 0xAA, 0x03, 0x10, 0, 0, 0, 0, 0xFF, 0xAA, 0x03, 0x2A, 0, 0, 0, 0));
		CarnetSantePodometre a = ouvrir(CarnetSantePodometre.class).get();
		attendre(a, R.id.progressBar, a.getString(R.string.ImportingDataWeightScale));
		s.getInputStreamFeeder().write(octets(0xFF, 0xAA, 0x03, 0x23, 0, 0, 0xAA, 0));
		attendre(a, R.id.val_poids, "80.3");
		assertEquals(textes(a, R.string.DetectingWeightScale, R.string.FoundWeightScale, R.string.ConnectingWeightScale,
				R.string.ImportingDataWeightScale, R.string.DataTransfertOKWeightScale), vus);
		assertEquals(Arrays.asList(jour + "0000 1 80.3 6 2", jour + "0000 9 0.0 22 2"), lignes());
	}

	/** Opens the pedometer log with the scale bonded and Bluetooth on; its socket plays the scale. */
	private ShadowBluetoothSocket peser(int... octets) throws Exception {
		CarnetTest.pref("BalanceBT", "1");
		allumer();
		ShadowBluetoothSocket s = appairer("iFit Scale    ");
		s.getInputStreamFeeder().write(octets(octets));
		return s;
	}

	@Test
	public void balance_valeursCorporellesEtTrameCoupee() throws Exception {
		// fat 25.0 % and water 60.0 %, then the stable 80.3 kg split across two reads
		ShadowBluetoothSocket s = peser(0xFF, 0xAA, 0x00, 0xFA, 0x02, 0x58, 0xB0, 0);
		CarnetSantePodometre a = ouvrir(CarnetSantePodometre.class).get();
		InputStream lu = ReflectionHelpers.getField(s, "inputStream");
		for (int[] morceau : new int[][] {{0xFF, 0xAA, 0x03}, {0x23, 0, 0, 0xAA, 0}}) {
			for (int i = 0; i < 500 && lu.available() > 0; i++) Thread.sleep(10);
			s.getInputStreamFeeder().write(octets(morceau));
		}
		attendre(a, R.id.val_poids, "80.3");
		assertEquals(Arrays.asList(jour + "0000 1 80.3 6 2", jour + "0000 9 0.0 22 2"), lignes());
		assertEquals(Arrays.asList(25.0, 60.0, 0.0), Arrays.asList(a.Bal.Fat, a.Bal.Water, a.Bal.UnstableWeight));
	}

	@Test
	public void balance_reconnexion() throws Exception {
		ShadowBluetoothSocket s = peser();
		CarnetSantePodometre a = ouvrir(CarnetSantePodometre.class).get();
		attendre(a, R.id.progressBar, a.getString(R.string.ConnectingWeightScale));
		// the scale's next connection, a new socket, brings the stable 80.3 kg
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		peser(0xFF, 0xAA, 0x03, 0x23, 0, 0, 0xAA, 0);
		// the first one breaks after an unstable frame: its writer is gone
		Thread t = new Thread(() -> {
			try {
				s.getInputStreamFeeder().write(octets(0xFF, 0xAA, 0x03, 0x10, 0, 0, 0, 0));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		t.join();
		attendre(a, R.id.val_poids, "80.3");
		assertEquals(textes(a, R.string.DetectingWeightScale, R.string.FoundWeightScale, R.string.ConnectingWeightScale,
				R.string.ImportingDataWeightScale, R.string.WeightScaleNotfound, R.string.DetectingWeightScale,
				R.string.FoundWeightScale, R.string.ConnectingWeightScale, R.string.DataTransfertOKWeightScale), vus);
		assertEquals(Arrays.asList(jour + "0000 1 80.3 6 2", jour + "0000 9 0.0 22 2"), lignes());
	}

	@Test
	public void balance_finDuFlux() throws Exception {
		// the scale closes its end of the link without a stable weight
		peser().getInputStreamFeeder().close();
		CarnetSantePodometre a = ouvrir(CarnetSantePodometre.class).get();
		attendre(a, R.id.progressBar, a.getString(R.string.WeightScaleNotfound));
		assertEquals(a.getString(R.string.WeightScaleNotfound), texte(a, R.id.progressBar));
		assertTrue(lignes().isEmpty());
	}

	@Test
	public void balance_nonAppairee() throws Exception {
		// no scale bonded: not found at once, as with Bluetooth off
		CarnetTest.pref("BalanceBT", "1");
		allumer();
		CarnetSantePodometre a = ouvrir(CarnetSantePodometre.class).get();
		attendre(a, R.id.progressBar, a.getString(R.string.WeightScaleNotfound));
		assertEquals(textes(a, R.string.DetectingWeightScale, R.string.WeightScaleNotfound), vus);
	}

	@Test
	public void appareilAbsent() throws Exception {
		// only the monitor is wanted: the bonded glucose meter is not it
		CarnetTest.pref("TensioBT", "1");
		allumer();
		appairer("BT-BGM");
		CarnetSante a = ouvrir(CarnetSante.class).get();
		attendre(a, R.id.progressBar, a.getString(R.string.BPMBGMNotfound));
		assertEquals(textes(a, R.string.DetectingBPMBGM, R.string.BPMBGMNotfound), vus);
		assertTrue(lignes().isEmpty());
	}

	private final List<Message> recus = new ArrayList<Message>();
	private final ByteArrayOutputStream ecrit = new ByteArrayOutputStream();

	/** Runs a CommandRemoteStarting on the monitor's bytes; the codes it reported. */
	private List<Integer> mesurer(int... octets) throws Exception {
		recus.clear();
		ecrit.reset();
		CommandRemoteStarting c = new CommandRemoteStarting();
		c.setCallBackHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message m, long quand) {
				return recus.add(m);
			}
		});
		c.execute(new BTCommands.BTChat() {
			public int getState() {
				return 3;
			}

			public void write(byte[] b) {
				ecrit.write(b, 0, b.length);
			}
		}, new ByteArrayInputStream(octets(octets)));
		List<Integer> codes = new ArrayList<Integer>();
		for (Message m : recus) codes.add(m.what);
		return codes;
	}

	@Test
	public void commandRemoteStarting_resultatOctet6() throws Exception {
		// minute 35 (at most 60: a 7-byte result) with a byte 6 of 0x40, 50 or more
		assertEquals(Arrays.asList(2013, 2016), mesurer(0x50, 0x55, 0x23, 0x10, 0x32, 0x84, 0x47, 0x40));
		assertArrayEquals(octets(0xA0, 0xAB), ecrit.toByteArray());
		BPRecord r = CommandRemoteStarting.getBPRecord(recus.get(1).getData().getByteArray("Data"));
		assertEquals(Arrays.asList(132, 84, 71), Arrays.asList(r.getSystolic(), r.getDiastolic(), r.getPulse()));
	}

	@Test
	public void commandRemoteStarting_paquets() throws Exception {
		// real-time 125, a real-time packet skipped (hundreds above 3), then the result:
		// 132/84, pulse 140, minute 35, which the phone acknowledges with AB
		assertEquals(Arrays.asList(2013, 2015, 2016),
				mesurer(0x50, 0x54, 0x01, 0x25, 0x54, 0x04, 0x00, 0x55, 0x23, 0x10, 0x32, 0x84, 0x8C, 0x10));
		assertEquals(125, recus.get(1).getData().getInt("Data"));
		assertArrayEquals(octets(0xA0, 0xAB), ecrit.toByteArray());
		BPRecord r = CommandRemoteStarting.getBPRecord(recus.get(2).getData().getByteArray("Data"));
		assertEquals(Arrays.asList(132, 84, 140), Arrays.asList(r.getSystolic(), r.getDiastolic(), r.getPulse()));
		assertEquals(jour, r.getDate());
		assertTrue(r.getTime(), r.getTime().endsWith(":35"));
		// a systolic below 70 is refused
		assertNull(CommandRemoteStarting.getBPRecord(octets(0x55, 0x23, 0x00, 0x65, 0x50, 0x47, 0x10)));
		// cancelled, then the three errors, each ending the measurement
		assertEquals(Arrays.asList(2013, 2017), mesurer(0x50, 0x53));
		assertEquals(Arrays.asList(2013, 2018), mesurer(0x50, 0x57));
		assertEquals(Arrays.asList(2013, 2020), mesurer(0x50, 0x67));
		assertEquals(Arrays.asList(2013, 2019), mesurer(0x50, 0x56, 0x02));
		assertArrayEquals(octets(0xA0), ecrit.toByteArray());
	}
}
