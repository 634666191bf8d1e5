/*
 * Exercises the chart screens for one kind of reading: portrait Graphique and landscape
 * Graphique_paysage, each opened with a TypeInfo extra. Readings are written with CarnetTest's
 * helpers. The tests then move between readings, comment on and delete them, switch period and
 * time-of-day filters, and pinch-zoom the chart view. Internal lists and series are read by
 * reflection under their field names, so renaming those fields breaks these tests.
 */
package com.minotro;

import static com.minotro.CarnetTest.clic;
import static com.minotro.CarnetTest.mesure;
import static com.minotro.CarnetTest.quand;
import static com.minotro.CarnetTest.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.ArrayList;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GraphiqueTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	@Before
	public void base() {
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
	}

	private static <T extends Activity> ActivityController<T> ouvrir(Class<T> ecran, int type) {
		// An explicit intent makes the TypeInfo extra visible in onCreate, and setup brings the
		// screen to resumed.
		return Robolectric.buildActivity(ecran, new Intent(RuntimeEnvironment.getApplication(), ecran).putExtra("TypeInfo", type)).setup();
	}

	private static ArrayList<DataItem> liste(Activity a, String nom) {
		// Reflection: the field must exist and hold an ArrayList<DataItem>.
		return ReflectionHelpers.getField(a, nom);
	}

	@Test
	public void graphique_parcoursCommentaireSuppression() {
		// With this weight unit, 70 is shown as 154.0 and 72 as 158.4, a factor of 2.2.
		CarnetTest.pref("UnitePoids", "7");
		ActivityController<Graphique> c = ouvrir(Graphique.class, 16);
		Graphique a = c.get();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.Sup).getVisibility());
		assertEquals("com.minotro.AddBalance", clic(a, R.id.Plus).getComponent().getClassName());
		// back from the entry screen with two weights
		mesure(quand(2, "0800"), 1, 72, 6);
		mesure(quand(1, "0800"), 1, 70, 6);
		// Pausing and resuming makes the screen read the database again, as it would after
		// returning from the entry screen.
		c.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.Sup).getVisibility());
		assertEquals("154.0", texte(a, R.id.Val1));
		// The newest reading sits at index 1 of datagraphique.
		assertEquals(154.0, liste(a, "datagraphique").get(1).getVal(0), 1e-9);

		// Going back shows the older reading, 72 shown as 158.4.
		a.findViewById(R.id.reculer).performClick();
		assertEquals("158.4", texte(a, R.id.Val1));
		((EditText) a.findViewById(R.id.Saisiecommentaire)).setText("après le sport");
		a.findViewById(R.id.avancer).performClick();
		assertEquals("154.0", texte(a, R.id.Val1));
		ArrayList<DataItem> lu = new ArrayList<DataItem>();
		// Reading the stored values proves the typed comment was saved when the screen moved on.
		BDD.LireValeurProfil(a, 1, lu, 16, 1, false, 0, 0);
		assertEquals("après le sport", lu.get(0).getCommentaire());

		a.findViewById(R.id.Bin).performClick();
		// Deletion happens only after the confirm button, and idling runs what the dialog posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, liste(a, "data").size());
		// One reading is left, so the older 158.4 is shown.
		assertEquals("158.4", texte(a, R.id.Val1));

		RuntimeEnvironment.setQualifiers("+land");
		// Rotating hands the screen over to the landscape class with the same TypeInfo.
		c.configurationChange();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.minotro.Graphique_paysage", i.getComponent().getClassName());
		assertEquals(16, i.getIntExtra("TypeInfo", 0));
	}

	@Test
	@Config(qualifiers = "land")
	public void paysage_periodesEtFiltres() {
		// Each row gives days ago, time, and the type-13 value written alongside a type-5 reading.
		// Two readings are from today; the others are 20, 200 and 400 days back.
		String[][] lectures = { { "0", "0800", "1" }, { "0", "1400", "2" }, { "20", "0900", "1" }, { "200", "1900", "2" }, { "400", "0700", "1" } };
		for (String[] l : lectures) {
			mesure(quand(Integer.parseInt(l[0]), l[1]), 5, 100, 14);
			mesure(quand(Integer.parseInt(l[0]), l[1]), 13, Integer.parseInt(l[2]), 0);
		}
		Graphique_paysage a = ouvrir(Graphique_paysage.class, 4).get();
		assertTrue(((RadioButton) a.findViewById(R.id.mois)).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.premeal).getVisibility());
		assertEquals(4, liste(a, "data").size());
		int[] clics = { R.id.semaine, R.id.tout, R.id.am, R.id.alltime, R.id.postmeal };
		// semaine keeps today's two and tout brings back all five. am keeps the three morning ones
		// (0700, 0800, 0900) and alltime restores five. postmeal keeps the two whose type-13 value
		// is 2. Each click applies on top of the previous selection.
		int[] points = { 2, 5, 3, 5, 2 };
		for (int i = 0; i < clics.length; i++) {
			a.findViewById(clics[i]).performClick();
			assertEquals(points[i], liste(a, "data").size());
		}
		assertFalse(a.isFinishing());
	}

	private static MotionEvent doigts(int action, float x0, float x1) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer ids 0 and 1 make a two-finger event. Only x differs; y stays 0.
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = x0;
		c[1].x = x1;
		// Pointer count is 2. An ACTION_POINTER_UP with no index shifted in applies to pointer
		// index 0.
		return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	@Config(qualifiers = "land")
	public void paysage_zoom() {
		// Four weights spread over 30 days, 10 days apart.
		for (int j : new int[] { 30, 20, 10, 0 }) mesure(quand(j, "0800"), 1, 70 + j, 6);
		ZoneGraphique z = (ZoneGraphique) ouvrir(Graphique_paysage.class, 16).get().findViewById(R.id.Graphic);
		// Composing first builds the series whose bounds serve as the reference.
		z.ComposeGraphique();
		Serie poids = ReflectionHelpers.<ArrayList<Serie>>getField(z, "Listeserie").get(0);
		long debut = poids.getXmin(), fin = poids.getXmax();
		// a pinch with a single move zooms nothing
		z.onTouchEvent(doigts(MotionEvent.ACTION_MOVE, 300, 500));
		z.onTouchEvent(doigts(MotionEvent.ACTION_POINTER_UP, 300, 500));
		z.ComposeGraphique();
		assertEquals(debut, poids.getXmin());
		assertEquals(fin, poids.getXmax());
		// a committed zoom is applied once, not again on each redraw
		z.onTouchEvent(doigts(MotionEvent.ACTION_MOVE, 300, 500));
		// The fingers spread from 200 to 400 px apart. This narrows the range below the 30 days
		// the data covers.
		z.onTouchEvent(doigts(MotionEvent.ACTION_MOVE, 200, 600));
		z.onTouchEvent(doigts(MotionEvent.ACTION_POINTER_UP, 200, 600));
		z.ComposeGraphique();
		debut = poids.getXmin();
		fin = poids.getXmax();
		assertTrue(fin - debut < 30L * 86400000);
		z.ComposeGraphique();
		assertEquals(debut, poids.getXmin());
		assertEquals(fin, poids.getXmax());
	}
}
