/*
 * Robolectric tests of the manual entry screens (AddTensio, AddGlycemie, AddThermo, AddBalance,
 * AddCardio, AddActivite) and of the Tableau screen shown in landscape. Each test enters readings
 * through saisir, then checks the stored DATAPROFIL rows with bdd() and the on-screen rows with
 * liste(). The unit preferences change only what the lists show: rows stay as they were saved, and
 * the preference is set before a new screen is built so that screen reads it. menu drives a row's
 * long-press menu and its nested choices, for sending, printing, deleting and redating readings.
 */
package com.minotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaisieTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private String jour;

	@Before
	public void base() {
		// A fresh folder per test gives each test an empty database apart from the profile added
		// below.
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
		// the screens date a reading with Robolectric's clock and BDD filters the list with the real one
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Today's AAAAMMJJ prefix, stripped by bdd() so today's rows read as HHmm.
		jour = String.format(Locale.US, "%1$tY%1$tm%1$td", Calendar.getInstance());
		// The 170 is the height the BMI uses: 72.5 / (1.70 × 1.70) = 25.09, shown as 25.1.
		BDD.AjoutProfil(1, "Martin", "Jeanne", "jeanne@exemple.fr", "01/02/1980", 1, 170, 8);
	}

	private static void preference(String cle, String valeur) {
		// commit writes synchronously, so a screen built right after reads the new value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(cle, valeur).commit();
	}

	/** Picks the time in its dialog, types the values in the fields given and presses OK. */
	private static void saisir(Activity a, int heure, int minute, int[] champs, String... valeurs) {
		a.findViewById(R.id.Heuremesure).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(heure, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the dialog's button posted to the main looper before the fields are filled.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < champs.length; i++) {
			((EditText) a.findViewById(champs[i])).setText(valeurs[i]);
		}
		// OK saves the reading; in these tests an empty first field saves nothing.
		a.findViewById(R.id.OK).performClick();
	}

	/** The rows of today as "HHmm type value unit comment". */
	private String bdd() {
		String s = "";
		SQLiteDatabase db = BDD.OpenBDD();
		Cursor c = db.rawQuery("SELECT date,type,valeur,unite,commentaire FROM DATAPROFIL ORDER BY date,type", null);
		while (c.moveToNext()) {
			// Rows of other days keep their full date, as modifierDate relies on. getFloat prints
			// whole values as 128.0.
			s += c.getString(0).replace(jour, "") + " " + c.getInt(1) + " " + c.getFloat(2) + " " + c.getInt(3) + " " + c.getString(4) + "|";
		}
		c.close();
		db.close();
		return s;
	}

	/** The texts shown by the rows of the list, newest first, and the meal/site marks. */
	private static String liste(Activity a) {
		ListView l = ((ListActivity) a).getListView();
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// getView with no recycled view inflates a fresh row, so no layout is needed.
			View v = l.getAdapter().getView(i, null, l);
			for (int id : new int[] { R.id.val2, R.id.val3, R.id.val4, R.id.val5, R.id.check1, R.id.check2 }) {
				View c = v.findViewById(id);
				// Non-empty texts are kept; views that are not text (the marks) count when
				// visible, as "c1" or "c2".
				if (c instanceof TextView && ((TextView) c).getText().length() > 0) s += ((TextView) c).getText() + " ";
				else if (c != null && !(c instanceof TextView) && c.getVisibility() == View.VISIBLE) s += id == R.id.check1 ? "c1 " : "c2 ";
			}
			// trim drops the last space before each row's "|".
			s = s.trim() + "|";
		}
		return s;
	}

	@Test
	public void tension() {
		AddTensio a = Robolectric.buildActivity(AddTensio.class).setup().get();
		assertEquals("mmHg", ((TextView) a.findViewById(R.id.txtunitsystole)).getText().toString());
		int[] champs = { R.id.Systole, R.id.Diastole, R.id.Pouls, R.id.Commentaire };
		saisir(a, 8, 10, champs, "128", "82", "66", "matin");
		// an empty systole saves nothing
		saisir(a, 21, 5, champs, "", "70", "60", "");
		// One blood pressure entry gives four rows: systole (type 2), diastole (3), pulse (4) and
		// pulse again (12); only types 2 and 12 carry the comment.
		assertEquals("0810 2 128.0 1 matin|0810 3 82.0 1 |0810 4 66.0 20 |0810 12 66.0 20 matin|", bdd());
		assertEquals("08:10 128 82 66|", liste(a));
		assertEquals(String.format(Locale.US, "%1$td/%1$tm/%1$tY", Calendar.getInstance()),
				((TextView) a.getListView().getAdapter().getView(0, null, a.getListView()).findViewById(R.id.val1)).getText().toString());
	}

	@Test
	public void glycemie() {
		AddGlycemie a = Robolectric.buildActivity(AddGlycemie.class).setup().get();
		int[] champs = { R.id.Glycemie, R.id.Commentaire };
		saisir(a, 7, 30, champs, "90", "à jeun");
		((RadioButton) a.findViewById(R.id.apres)).setChecked(true);
		// A comma decimal is accepted: "144,9" is stored as 144.9, and the list rounds it to 145.
		saisir(a, 13, 0, champs, "144,9", "");
		// an empty entry saves nothing
		saisir(a, 16, 0, champs, "", "");
		// Type 13 keeps the meal mark, 1 before and 2 after, shown as c1 and c2.
		assertEquals("0730 5 90.0 14 à jeun|0730 13 1.0 0 |1300 5 144.9 14 |1300 13 2.0 0 |", bdd());
		assertEquals("13:00 145 c2|07:30 90 c1|", liste(a));
		preference("UniteGlycemie", "15");
		a = Robolectric.buildActivity(AddGlycemie.class).setup().get();
		assertEquals("mmol/L", ((TextView) a.findViewById(R.id.txtUnitglycemenie)).getText().toString());
		// The stored mg/dL rows are unchanged; only the display converts, 90 to 5.0 and 144.9 to
		// 8.0.
		assertEquals("13:00 8.0 c2|07:30 5.0 c1|", liste(a));
	}

	@Test
	public void temperature() {
		AddThermo a = Robolectric.buildActivity(AddThermo.class).setup().get();
		int[] champs = { R.id.Temperature, R.id.Commentaire };
		saisir(a, 7, 0, champs, "37", "");
		((RadioButton) a.findViewById(R.id.auriculaire)).setChecked(true);
		saisir(a, 19, 45, champs, "38,5", "fièvre");
		// an empty entry saves nothing
		saisir(a, 22, 0, champs, "", "");
		// Type 14 keeps the site as 1 or 2, and copies the comment of its reading.
		assertEquals("0700 6 37.0 4 |0700 14 1.0 0 |1945 6 38.5 4 fièvre|1945 14 2.0 0 fièvre|", bdd());
		preference("UniteTemperature", "5");
		a = Robolectric.buildActivity(AddThermo.class).setup().get();
		// Shown in Fahrenheit: 37 × 9/5 + 32 = 98.6 and 38.5 gives 101.3.
		assertEquals("19:45 101.3 c2|07:00 98.6 c1|", liste(a));
	}

	@Test
	public void poids() {
		AddBalance a = Robolectric.buildActivity(AddBalance.class).setup().get();
		int[] champs = { R.id.Poids, R.id.Graisse, R.id.Commentaire };
		saisir(a, 7, 0, champs, "72.5", "21", "matin");
		saisir(a, 20, 0, champs, "71", "", "");
		// An empty body fat is stored as 0.0.
		assertEquals("0700 1 72.5 6 matin|0700 9 21.0 0 |2000 1 71.0 6 |2000 9 0.0 0 |", bdd());
		// BMI from the profile's 170 cm; a body fat of 0 is "N/A"
		assertEquals("20:00 71.0 24.6 N/A|07:00 72.5 25.1 21|", liste(a));
		preference("UnitePoids", "7");
		a = Robolectric.buildActivity(AddBalance.class).setup().get();
		assertEquals("lb", ((TextView) a.findViewById(R.id.txtUnitpoids)).getText().toString());
		// Shown in pounds at 2.2 per kilogram: 72.5 gives 159.5 and 71 gives 156.2; BMI is
		// unchanged.
		assertEquals("20:00 156.2 24.6 N/A|07:00 159.5 25.1 21|", liste(a));
	}

	@Test
	public void pouls() {
		AddCardio a = Robolectric.buildActivity(AddCardio.class).setup().get();
		int[] champs = { R.id.Pouls, R.id.Commentaire };
		saisir(a, 6, 50, champs, "58", "réveil");
		// an empty entry saves nothing
		saisir(a, 18, 20, champs, "", "");
		// A pulse entry stores a single row of type 12.
		assertEquals("0650 12 58.0 20 réveil|", bdd());
		assertEquals("06:50 58|", liste(a));
	}

	@Test
	public void activite() {
		preference("UniteDistance", "13");
		AddActivite a = Robolectric.buildActivity(AddActivite.class).setup().get();
		assertEquals("miles", ((TextView) a.findViewById(R.id.txtUnitDistance)).getText().toString());
		int[] champs = { R.id.Pasactif, R.id.Pas, R.id.Calorie, R.id.Distance, R.id.Commentaire };
		saisir(a, 22, 0, champs, "3000", "9000", "", "4.5", "marche");
		// one activity row per day: the time is not kept
		assertEquals("0000 7 3000.0 21 marche|0000 8 9000.0 21 |0000 10 0.0 23 |0000 11 4.5 13 |", bdd());
		assertEquals("4.5 0 9000 3000|", liste(a));
		preference("UniteDistance", "12");
		a = Robolectric.buildActivity(AddActivite.class).setup().get();
		// With unit 12 the 4.5 stored in unit 13 shows as 7.2.
		assertEquals("7.2 0 9000 3000|", liste(a));
	}

	private static Intent menu(Activity a, int ligne, int... choix) {
		ListView l = ((ListActivity) a).getListView();
		// Exact sizes lay out the rows so getChildAt returns the pressed one.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 400);
		l.getChildAt(ligne).performLongClick();
		for (int c : choix) {
			// Each choice clicks an item in whichever menu or dialog is newest, answering nested
			// menus in order.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(c);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the chosen action starts no activity, as with delete.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void menuEnvoiSuppression() {
		AddBalance a = Robolectric.buildActivity(AddBalance.class).setup().get();
		int[] champs = { R.id.Poids, R.id.Graisse };
		saisir(a, 7, 0, champs, "72.5", "21");
		saisir(a, 20, 0, champs, "71", "20");
		// e-mail of the pressed row, through the chooser
		Intent i = menu(a, 1, 0, 0);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		String texte = ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(texte, texte.startsWith("Mesures de Martin Jeanne\r\n") && texte.endsWith(" - 07:00 :\r\nPoids : 72.5 kg, IMC : 25.1\r\n"));
		// SMS of the last 10
		texte = menu(a, 0, 1, 1).getStringExtra("sms_body");
		assertTrue(texte, texte.contains("71.0 kg, 20 % graisse, IMC 24.6") && texte.contains("72.5 kg, 21 % graisse, IMC 25.1"));
		// print with the default "Impression" shares the file through the chooser
		i = (Intent) menu(a, 0, 2, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		// Printing shares the path of data.txt in the database folder.
		assertEquals("file://" + BDD.REPERTOIRE_BDD + "data.txt", i.getStringExtra(Intent.EXTRA_TEXT));
		// delete the 20:00 reading
		assertEquals(null, menu(a, 0, 3));
		assertEquals("0700 1 72.5 6 |0700 9 21.0 0 |", bdd());
		assertEquals("07:00 72.5 25.1 21|", liste(a));
	}

	@Test
	public void modifierDate() {
		ActivityController<AddBalance> c = Robolectric.buildActivity(AddBalance.class).setup();
		saisir(c.get(), 7, 0, new int[] { R.id.Poids, R.id.Graisse, R.id.Commentaire }, "72.5", "21", "matin");
		menu(c.get(), 0, 4);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// the screen rebuilt while the date is being picked
		Bundle etat = new Bundle();
		// The first screen's state is saved and given to a new screen, while the old dialog stays
		// open.
		c.saveInstanceState(etat);
		Robolectric.buildActivity(AddBalance.class).setup(etat);
		Calendar hier = Calendar.getInstance();
		hier.add(Calendar.DAY_OF_MONTH, -1);
		// Calendar months are 0-based, as updateDate expects, so they are passed unchanged.
		d.updateDate(hier.get(Calendar.YEAR), hier.get(Calendar.MONTH), hier.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the reading moves to the day picked with its comment
		String h = String.format(Locale.US, "%1$tY%1$tm%1$td", hier);
		assertEquals(h + "0700 1 72.5 6 matin|" + h + "0700 9 21.0 0 |", bdd());
	}

	@Test
	public void tableauEnPaysage() {
		ActivityController<AddGlycemie> c = Robolectric.buildActivity(AddGlycemie.class).setup();
		int[] champs = { R.id.Glycemie };
		saisir(c.get(), 7, 30, champs, "90");
		((RadioButton) c.get().findViewById(R.id.apres)).setChecked(true);
		saisir(c.get(), 12, 15, champs, "145");
		RuntimeEnvironment.setQualifiers("+land");
		// Turning to landscape makes the screen start Tableau for the same kind of reading.
		c.configurationChange();
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		// TypeInfo 4 is what the glucose screen passes.
		assertEquals(4, i.getIntExtra("TypeInfo", 0));
		Tableau t = Robolectric.buildActivity(Tableau.class, i).setup().get();
		assertEquals("Glycémie", ((TextView) t.findViewById(R.id.bandeau)).getText().toString());
		assertEquals("MG", ((TextView) t.findViewById(R.id.val3)).getText().toString());
		assertEquals(View.VISIBLE, t.findViewById(R.id.check1).getVisibility());
		// Tableau lists the same readings, newest first, with the meal marks.
		assertEquals("12:15 145 c2|07:30 90 c1|", liste(t));
	}
}
