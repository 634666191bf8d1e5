/*
 * Tests the options-menu screens, each with a fresh database. The settings test changes list
 * preferences, then checks their summaries and the effect on the pedometer home screen. The
 * profile test fills the form and checks what reaches a local Serveur and what is read back. The
 * help test maps each TypeInfo to its asset page, and the feedback test inspects the share intent.
 * The About test writes an NFC tag through NfcTest's shadow.
 */
package com.minotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.minotro.serveur.Serveur;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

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
import org.robolectric.shadows.ShadowDialog;

/** The screens of the options menu: settings, profile, help, feedback and About. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcTest.EtiquetteNdef.class)
public class MenuTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private SharedPreferences prefs;

	@Before
	public void base() {
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
		// The default preferences are the same store the screens read.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String texte(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void saisir(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Summaries are read from the preference itself, after any listener has updated them.
	 */
	private static CharSequence resume(Parametres a, String cle) {
		return a.findPreference(cle).getSummary();
	}

	@Test
	public void parametres() {
		SQLiteDatabase db = BDD.OpenBDD();
		// Twenty days old: inside the default last-year range, outside the last-week range.
		String ilya20jours = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(System.currentTimeMillis() - 20 * 86400000L));
		BDD.AjoutDATA_fast(db, null, 1, ilya20jours, 1, 70, 6, "", 0);
		db.close();
		ActivityController<Parametres> c = Robolectric.buildActivity(Parametres.class).setup();
		Parametres a = c.get();
		// Default summaries before any choice is made.
		assertEquals("mg/dL", resume(a, "UniteGlycemie"));
		assertEquals("mmHg", resume(a, "UniteTension"));
		assertEquals("Dernière année", resume(a, "PlageDate"));
		assertEquals("Désactivé", resume(a, "TensioBT"));

		// each choice as the list dialog stores it
		String[][] choix = { { "UnitePoids", "7", "lb" }, { "UniteTension", "2", "cmHg" }, { "SyntheseVocale", "1", "Activé" }, { "UniteDistance", "13", "miles" } };
		for (String[] ch : choix) {
			((ListPreference) a.findPreference(ch[0])).setValue(ch[1]);
			assertEquals(ch[2], resume(a, ch[0]).toString());
		}
		// A new activity picks up the pound unit, so the 70 kg reading shows as 154.0.
		MainPodometer m = Robolectric.buildActivity(MainPodometer.class).setup().get();
		assertEquals("154.0", texte(m, R.id.val_poids));
		assertEquals("lb", texte(m, R.id.unit_poids));
		((ListPreference) a.findPreference("PlageDate")).setValue("2");
		assertEquals("Dernière semaine", resume(a, "PlageDate"));
		m = Robolectric.buildActivity(MainPodometer.class).setup().get();
		assertEquals("-", texte(m, R.id.val_poids));
	}

	private static Map<String, String> inscription(Serveur serveur, String membre) throws InterruptedException {
		// Polls up to 100 times, 50 ms each, because the registration arrives asynchronously.
		// Returns null if it never arrives. The key is the surname and email joined with a
		// semicolon.
		for (int i = 0; i < 100 && !serveur.inscrits.containsKey(membre); i++)
			Thread.sleep(50);
		return serveur.inscrits.get(membre);
	}

	@Test
	public void profil() throws Exception {
		// The registration address points at this local server, which is stopped at the end of the
		// test.
		Serveur serveur = new Serveur(0);
		prefs.edit().putString("ServeurInscription", "http://127.0.0.1:" + serveur.port()).commit();
		Profil a = Robolectric.buildActivity(Profil.class).setup().get();
		saisir(a, R.id.Nom, "Durand");
		saisir(a, R.id.Prenom, "Hélène");
		saisir(a, R.id.Email, "helene@exemple.fr");
		saisir(a, R.id.Taille, "168");
		a.findViewById(R.id.Datenaissance).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 4 is May: shown as 12/05/1980 and sent as 19800512.
		d.updateDate(1980, 4, 12);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12/05/1980", texte(a, R.id.Datenaissance));
		a.findViewById(R.id.femme).performClick();
		// Saving finishes the screen and sends the registration.
		a.findViewById(R.id.OK).performClick();
		assertTrue(a.isFinishing());

		Map<String, String> p = inscription(serveur, "Durand;helene@exemple.fr");
		assertEquals("Hélène", p.get("Prenom"));
		assertEquals("19800512", p.get("Datenaissance"));
		// Choosing the female button sends sex code 2, and the height goes out with six decimals.
		assertEquals("2", p.get("Sexe"));
		assertEquals("168.000000", p.get("Taille"));
		assertEquals("8", p.get("Unite"));

		// A new screen reads the stored profile back.
		a = Robolectric.buildActivity(Profil.class).setup().get();
		assertEquals("Hélène", texte(a, R.id.Prenom));
		assertEquals("12/05/1980", texte(a, R.id.Datenaissance));
		assertEquals(168, Float.parseFloat(texte(a, R.id.Taille)), 0);
		assertTrue(((RadioButton) a.findViewById(R.id.femme)).isChecked());

		// an empty height is stored and sent as 0
		serveur.inscrits.clear();
		saisir(a, R.id.Taille, "");
		a.findViewById(R.id.OK).performClick();
		assertEquals("0.000000", inscription(serveur, "Durand;helene@exemple.fr").get("Taille"));
		// The height is read back from storage in a fresh screen.
		assertEquals(0, Float.parseFloat(texte(Robolectric.buildActivity(Profil.class).setup().get(), R.id.Taille)), 0);
		serveur.arreter();
	}

	@Test
	public void aide() throws Exception {
		// Types map by index to pages and titles. -1 means no extra at all, which opens the
		// general help page.
		int[] types = { 1, 2, 4, 8, 16, 32, -1 };
		String[] pages = { "tension", "podometre", "glycemie", "temperature", "poids", "cardio", "aide" };
		int[] titres = { R.string.tensionarterielle, R.string.activite, R.string.glycemie, R.string.temperature, R.string.poids, R.string.cardio, R.string.aide };
		for (int i = 0; i < types.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Infomedicale.class);
			if (types[i] > 0)
				intent.putExtra("TypeInfo", types[i]);
			Infomedicale a = Robolectric.buildActivity(Infomedicale.class, intent).setup().get();
			assertEquals(a.getString(titres[i]), texte(a, R.id.bandeau));
			assertEquals("file:///android_asset/fr_" + pages[i] + ".htm", shadowOf((WebView) a.findViewById(R.id.info)).getLastLoadedUrl());
			// Opening the asset fails if the page file is missing, so this checks that the file
			// ships, not just the URL.
			a.getAssets().open("fr_" + pages[i] + ".htm").close();
		}
	}

	@Test
	public void commentaire() {
		Commentaire a = Robolectric.buildActivity(Commentaire.class).setup().get();
		saisir(a, R.id.Commentaire, "Très pratique");
		((RatingBar) a.findViewById(R.id.ratingBar)).setRating(3.5f);
		a.findViewById(R.id.Envoyer).performClick();
		Intent choix = shadowOf(a).getNextStartedActivity();
		// Sending goes through a chooser whose title ends with é.
		assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
		assertTrue(choix.getStringExtra(Intent.EXTRA_TITLE).endsWith("\u00e9"));
		Intent mail = choix.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "contact@feedback.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Mon avis sur le carnet de santé", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the comment, a blank line, then the rating out of 5.
		assertEquals("Très pratique\r\n\r\nNote : 3.5/5", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aPropos() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<APropos> c = Robolectric.buildActivity(APropos.class).setup();
		Bundle ndef = new Bundle();
		// A writable NDEF tag with 137 bytes of room.
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NDEF }, new Bundle[] { ndef }, 0);
		// Delivered as a new intent, as a dispatch to a running screen would be.
		c.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		assertEquals("Tag written successfully.", texte(c.get(), R.id.web));
		NdefRecord[] r = NfcTest.ecrit.getRecords();
		// a MIME record whose type is its payload in lower case, then the record that opens this app
		assertEquals(NdefRecord.TNF_MIME_MEDIA, r[0].getTnf());
		// The type is "application/" followed by the payload in lower case.
		assertEquals("application/" + new String(r[0].getPayload()).toLowerCase(Locale.US), new String(r[0].getType()));
		// The second record carries the app's package name.
		assertEquals(c.get().getPackageName(), new String(r[1].getPayload()));
	}
}
