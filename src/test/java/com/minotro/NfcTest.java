package com.minotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowToast;

/** Devices touched to the phone: each shadow plays a tag technology from a memory image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NfcTest.EtiquetteV.class, NfcTest.EtiquetteF.class, NfcTest.EtiquetteNdef.class })
public class NfcTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	/** NfcV memory, 4 bytes a block; FeliCa blocks of 16 bytes; the NDEF message held, the one written. */
	static byte[] memoire;
	static byte[][] blocs;
	static volatile NdefMessage message, ecrit;

	@Implements(NfcV.class)
	public static class EtiquetteV extends ShadowBasicTagTechnology {
		/** Read single block (0A 20 block 00): 00 and the block, or the error 01 10 outside the memory. */
		@Implementation
		protected byte[] transceive(byte[] trame) {
			int debut = (trame[2] & 0xFF) * 4;
			if (trame[1] != 0x20 || debut + 4 > memoire.length) return new byte[] { 1, 0x10 };
			byte[] r = new byte[5];
			System.arraycopy(memoire, debut, r, 1, 4);
			return r;
		}
	}

	@Implements(NfcF.class)
	public static class EtiquetteF extends ShadowBasicTagTechnology {
		@Implementation
		protected void setTimeout(int ms) {
		}

		/** Read without encryption of one block: 1D 07 IDm 00 00 01 and the block. */
		@Implementation
		protected byte[] transceive(byte[] commande) {
			byte[] r = new byte[29];
			r[0] = 0x1D;
			r[1] = 7;
			System.arraycopy(commande, 2, r, 2, 8);
			r[12] = 1;
			System.arraycopy(blocs[commande[15]], 0, r, 13, 16);
			return r;
		}
	}

	@Implements(Ndef.class)
	public static class EtiquetteNdef extends ShadowBasicTagTechnology {
		@Implementation
		protected NdefMessage getNdefMessage() {
			return message;
		}

		@Implementation
		protected void writeNdefMessage(NdefMessage m) {
			ecrit = m;
		}
	}

	NfcAdapter adaptateur;

	@Before
	public void base() {
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		adaptateur = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
		shadowOf(adaptateur).setEnabled(true);
		BDD.AjoutProfil(1, "Durand", "Marie", "", "19700101", 1, 175, 8);
		ecrit = null;
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** The day jours days ago in hex, format over (year - 2000, month, day, year, year low, year high). */
	static String jour(int jours, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -jours);
		int a = c.get(Calendar.YEAR);
		return String.format(format, a - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), a, a & 0xFF, a >> 8);
	}

	static Tag etiquette(int technologie, byte[] id) {
		Bundle extras = new Bundle();
		extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 256);
		extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		return Tag.createMockTag(id, new int[] { technologie }, new Bundle[] { extras }, 0);
	}

	/** The tag arrives as the screen's foreground dispatch delivers it. */
	void toucher(ActivityController<? extends Activity> c, Tag tag) {
		Intent i = new Intent(shadowOf(shadowOf(adaptateur).getIntent()).getSavedIntent());
		assertEquals(c.get().getClass().getName(), i.getComponent().getClassName());
		c.newIntent(i.setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
	}

	/** A tag found in reader mode: waits for TraitementNfc's reading thread and what it posts. */
	void lire(Tag tag, BooleanSupplier fini) throws InterruptedException {
		shadowOf(adaptateur).dispatchTagDiscovered(tag);
		for (int i = 0; i < 250 && !fini.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Rows as "date type value unit origin". */
	static List<String> lignes() {
		SQLiteDatabase db = BDD.OpenBDD();
		Cursor c = db.rawQuery("SELECT date, type, valeur, unite, nfc FROM DATAPROFIL ORDER BY date, type", null);
		List<String> l = new ArrayList<String>();
		while (c.moveToNext()) l.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
		c.close();
		db.close();
		return l;
	}

	static String ecran(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tensiometre() {
		// 5 slots, zone 0 next writes slot 2: two readings, yesterday 21:05 and today 09:30
		memoire = hex("42504d05" + "00020000" + jour(1, "%02x%02x%02x") + "15" + "05965a46" + jour(0, "%02x%02x%02x") + "09" + "1e7d5040");
		ActivityController<ObmeZa> c = Robolectric.buildActivity(ObmeZa.class).setup();
		toucher(c, etiquette(TagTechnology.NFC_V, hex("e004")));
		String hier = CarnetTest.quand(1, "2105"), auj = CarnetTest.quand(0, "0930");
		assertEquals(Arrays.asList(hier + " 2 150 1 1", hier + " 3 90 1 1", hier + " 4 70 20 1", hier + " 12 70 20 1",
				auj + " 2 125 1 1", auj + " 3 80 1 1", auj + " 4 64 20 1", auj + " 12 64 20 1"), lignes());
		assertEquals("Données transférées", ShadowToast.getTextOfLatestToast());
		assertEquals("com.minotro.CarnetSante", ecran(c.get()));
	}

	@Test
	public void glucometre() {
		// from block 2: yesterday 07:45 95 mg/dL before a meal, today 12:15 180 mg/dL after, then one at hour 24, kept at 00:00
		memoire = hex("42474d00" + "03020000" + jour(1, "%02x%02x%02x") + "07" + "2d005f01" + jour(0, "%02x%02x%02x") + "0c" + "0f00b403"
				+ jour(0, "%02x%02x%02x") + "18" + "00006401");
		ActivityController<CarnetSante> c = Robolectric.buildActivity(CarnetSante.class).setup();
		toucher(c, etiquette(TagTechnology.NFC_V, hex("e004")));
		String hier = CarnetTest.quand(1, "0745"), auj = CarnetTest.quand(0, "");
		assertEquals(Arrays.asList(hier + " 5 95 14 1", hier + " 13 1 0 1", auj + "0000 5 100 14 1", auj + "0000 13 1 0 1", auj + "1215 5 180 14 1",
				auj + "1215 13 3 0 1"), lignes());
		assertTrue(ShadowToast.showedToast("Heure retournée invalide"));
		assertEquals("180", CarnetTest.texte(c.get(), R.id.val_glycemie));
		assertEquals(Arrays.asList(0, 4, 4, 0, 4), CarnetTest.journal(c.get()));
		assertEquals("Données transférées", ShadowToast.getTextOfLatestToast());
	}

	/** The scale's 38-byte record "Balance" of today 08:12: 72.4 kg, 21.5 % fat, BMI 23.64, 1500 kcal, water, muscle, bone. */
	static String pesee() {
		return "0101" + "42616c616e6365" + "00".repeat(7) + jour(0, "%3$02x%2$02x%5$02x%6$02x") + "080c" + "00" + "d402" + "d700" + "3c09" + "dc05" + "00" + "2602" + "9001" + "1e00";
	}

	@Test
	public void balanceNfcV() {
		memoire = hex("00".repeat(0x44 * 4) + pesee() + "00".repeat(10));
		ActivityController<ObmeZa> c = Robolectric.buildActivity(ObmeZa.class).setup();
		toucher(c, etiquette(TagTechnology.NFC_V, hex("e004")));
		String auj = CarnetTest.quand(0, "0812");
		assertEquals(Arrays.asList(auj + " 1 72.4 6 1", auj + " 9 21.5 22 1"), lignes());
		assertEquals("com.minotro.CarnetSante", ecran(c.get()));
	}

	@Test
	public void podometreFelica() throws InterruptedException {
		// stride 700 mm; yesterday 8000 steps, 5000 active, 310000 cal; today 6000, 2500, 250000
		blocs = new byte[][] { hex("030202bc" + "00".repeat(12)), hex(jour(1, "%4$04x%2$02x%3$02x") + "00001f40" + "00001388" + "0004baf0"),
				hex(jour(0, "%4$04x%2$02x%3$02x") + "00001770" + "000009c4" + "0003d090") };
		ActivityController<CarnetSante> c = Robolectric.buildActivity(CarnetSante.class).setup();
		Tag tag = etiquette(TagTechnology.NFC_F, hex("0102030405060708"));
		toucher(c, tag);
		lire(tag, () -> ShadowToast.getLatestToast() != null);
		String hier = CarnetTest.quand(1, "0000"), auj = CarnetTest.quand(0, "0000");
		assertEquals(Arrays.asList(hier + " 7 5000 21 1", hier + " 8 8000 21 1", hier + " 10 310000 16 1", hier + " 11 560000 8 1",
				auj + " 7 2500 21 1", auj + " 8 6000 21 1", auj + " 10 250000 16 1", auj + " 11 420000 8 1"), lignes());
		assertEquals("250.0", CarnetTest.texte(c.get(), R.id.val_activite));
		assertEquals("Données transférées", ShadowToast.getTextOfLatestToast());
		// the reader mode ends a second later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(adaptateur).isInReaderMode());
	}

	@Test
	public void balanceNdef() throws InterruptedException {
		message = new NdefMessage(NdefRecord.createMime("application/octet-stream", hex(pesee())));
		ActivityController<ObmeZa> c = Robolectric.buildActivity(ObmeZa.class).setup();
		Tag tag = etiquette(TagTechnology.NDEF, hex("04a1b2c3"));
		toucher(c, tag);
		lire(tag, () -> ShadowToast.getLatestToast() != null);
		String auj = CarnetTest.quand(0, "0812");
		assertEquals(Arrays.asList(auj + " 1 72.4 6 1", auj + " 9 21.5 22 1"), lignes());
		assertEquals("com.minotro.CarnetSante", ecran(c.get()));
	}

	@Test
	public void resumeEcrit() throws InterruptedException {
		CarnetTest.carnetSante();
		message = new NdefMessage(NdefRecord.createTextRecord("fr", "bonjour"));
		ActivityController<ObmeZa> c = Robolectric.buildActivity(ObmeZa.class).setup();
		Tag tag = etiquette(TagTechnology.NDEF, hex("04a1b2c3"));
		toucher(c, tag);
		lire(tag, () -> ecrit != null);
		// a text record in "en", without accents: the profile, then the latest value of each kind
		String texte = new String(ecrit.getRecords()[0].getPayload());
		assertTrue(texte, texte.matches("(?s)\u0002enMesures de Durand Marie\r\n\r\n.*Tension : 150/80 mmHg\r\n\r\n.*"
				+ "Glycemie : 95 mg/dL \\(avant repas\\)\r\n\r\n.*Poids : 154.0 lb, IMC : 22.9\r\n\r\n\r\n"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void sansProfil() {
		// a database without profile
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/vide/";
		memoire = hex("42504d05" + "00010000" + jour(0, "%02x%02x%02x") + "09" + "1e7d5040");
		ActivityController<ObmeZa> c = Robolectric.buildActivity(ObmeZa.class).setup();
		toucher(c, etiquette(TagTechnology.NFC_V, hex("e004")));
		assertEquals("com.minotro.Profil", ecran(c.get()));
		assertEquals(0, lignes().size());
		assertNull(ShadowToast.getLatestToast());
	}
}
