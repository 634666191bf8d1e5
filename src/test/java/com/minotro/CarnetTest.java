package com.minotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CarnetTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	@Before
	public void base() {
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
	}

	/** Key "yyyyMMddHHmm" of the day jours days ago at hhmm. */
	static String quand(int jours, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -jours);
		return String.format(Locale.US, "%1$tY%1$tm%1$td", c) + hhmm;
	}

	static void mesure(String date, int type, double valeur, int unite) {
		BDD.AjoutDATAX(null, 1, date, type, valeur, unite, "", 0);
	}

	static void pref(String cle, String valeur) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(cle, valeur).commit();
	}

	static String texte(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent clic(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Long press on row position of the journal, then item choix of the menu. */
	static void menu(Activity a, int position, int choix) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		MenuItem item = new RoboMenuItem(choix) {
			@Override
			public AdapterView.AdapterContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		a.onContextItemSelected(item);
	}

	static List<Integer> journal(Activity a) {
		ListAdapter l = ((ListView) a.findViewById(android.R.id.list)).getAdapter();
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < l.getCount(); i++) types.add(((DataItem) l.getItem(i)).getType());
		return types;
	}

	static void carnetSante() {
		mesure(quand(0, "0940"), 2, 150, 1);
		mesure(quand(0, "0940"), 3, 80, 1);
		mesure(quand(0, "0940"), 4, 70, 20);
		mesure(quand(0, "0700"), 1, 70, 6);
		mesure(quand(1, "1200"), 5, 95, 14);
		pref("UnitePoids", "7");
	}

	@Test
	public void carnetSante_tuilesJournalMenus() {
		carnetSante();
		CarnetSante a = Robolectric.buildActivity(CarnetSante.class).setup().get();
		assertEquals("150/80", texte(a, R.id.val_tensio));
		assertNotNull(((TextView) a.findViewById(R.id.unit_tensio)).getCompoundDrawables()[0]);
		assertEquals("154.0", texte(a, R.id.val_poids));
		assertEquals("lb", texte(a, R.id.unit_poids));
		assertNull(((TextView) a.findViewById(R.id.unit_poids)).getCompoundDrawables()[0]);
		assertEquals("95", texte(a, R.id.val_glycemie));
		assertEquals("-", texte(a, R.id.val_temp));
		assertEquals(Arrays.asList(0, 1, 16, 0, 4), journal(a));
		assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());

		Intent i = clic(a, R.id.main_tensio);
		assertEquals("com.minotro.Graphique", i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("TypeInfo", 0));
		assertEquals("com.minotro.AddThermo", clic(a, R.id.main_temp).getComponent().getClassName());

		// e-mail of the whole day from its date line
		menu(a, 0, 0);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String corps = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(corps, corps.contains("09:40 :\r\nTension : 150/80 mmHg\r\n07:00 :\r\nPoids : 154.0 lb"));
		// delete the blood pressure row
		menu(a, 1, 3);
		assertEquals(Arrays.asList(0, 16, 0, 4), journal(a));
		assertEquals("-/-", texte(a, R.id.val_tensio));
	}

	@Test
	public void carnetPodometre_tuilesJournalMenus() {
		pref("UniteDistance", "11");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("VersionPodometre", true).commit();
		BDD.AjoutProfil(1, "Durand", "Marie", "", "19700101", 1, 175, 8);
		mesure(quand(0, "0000"), 7, 3000, 21);
		mesure(quand(0, "0000"), 8, 8000, 21);
		mesure(quand(0, "0000"), 10, 350, 23);
		mesure(quand(0, "0000"), 11, 5.5, 12);
		mesure(quand(1, "0730"), 1, 70, 6);
		mesure(quand(1, "0730"), 9, 25, 22);
		CarnetSantePodometre a = Robolectric.buildActivity(CarnetSantePodometre.class).setup().get();
		assertEquals("8000", texte(a, R.id.val_pas));
		assertEquals("3000", texte(a, R.id.val_pasactifs));
		assertEquals("350.0", texte(a, R.id.val_calorie));
		assertEquals("5500.0", texte(a, R.id.val_dist));
		assertEquals("m", texte(a, R.id.unit_dist));
		assertEquals("70.0", texte(a, R.id.val_poids));
		assertEquals("22.9", texte(a, R.id.val_imc));
		Calendar hier = Calendar.getInstance();
		hier.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(hier.get(Calendar.DAY_OF_MONTH) + "/" + (hier.get(Calendar.MONTH) + 1), texte(a, R.id.date_poids));
		assertEquals(Arrays.asList(0, 2, 0, 16), journal(a));
		ListView l = (ListView) a.findViewById(android.R.id.list);
		View ligne = l.getAdapter().getView(1, null, l);
		assertEquals("Pas actifs : 3000", ((TextView) ligne.findViewById(R.id.val1)).getText().toString());
		assertEquals("Distance : 5500.0 m", ((TextView) ligne.findViewById(R.id.val4)).getText().toString());

		Intent i = clic(a, R.id.main_dist);
		assertEquals("com.minotro.Graphique", i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("TypeInfo", 0));
		assertEquals(3, i.getIntExtra("TypeInfoPodo", 0));
		assertEquals(16, clic(a, R.id.main_imc).getIntExtra("TypeInfo", 0));
		// delete the weight, whose tile then opens the entry screen
		menu(a, 3, 3);
		assertEquals(Arrays.asList(0, 2), journal(a));
		assertEquals("com.minotro.AddBalance", clic(a, R.id.main_poids).getComponent().getClassName());
	}

	private static List<String> parle(Activity a) {
		Intent verif = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, verif.getAction());
		shadowOf(a).receiveResult(verif, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		TextToSpeech tts = ReflectionHelpers.getField(a, "mTts");
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getSpokenTextList();
	}

	@Test
	public void syntheseVocale() {
		pref("SyntheseVocale", "1");
		carnetSante();
		mesure(quand(0, "0000"), 7, 3000, 21);
		mesure(quand(0, "0000"), 8, 8000, 21);
		mesure(quand(0, "0000"), 10, 350, 23);
		mesure(quand(0, "0000"), 11, 5.5, 12);
		assertEquals(Arrays.asList("Tension 150 sur 80.Systole élevée", "Glycémie 95, avant repas.", "Poids 154.0.",
				"3000 pas actifs, 350 kilocalories."), parle(Robolectric.buildActivity(CarnetSante.class).setup().get()));
		assertEquals(Arrays.asList("Poids 154.0.", "8000 pas, dont 3000 pas actifs, 350 kilocalories, distance 5,5."),
				parle(Robolectric.buildActivity(CarnetSantePodometre.class).setup().get()));
	}
}
