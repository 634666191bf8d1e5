/*
 * Checks the launcher screens. The home screen's tiles and options menu start the right
 * activities, the pedometer edition shows its own tiles, and a stored password gates entry.
 * Started intents are read back one at a time from the activity's shadow, so each check consumes
 * the intent it expects.
 */
package com.minotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanceurTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	@Before
	public void base() {
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
	}

	private static String cible(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// An intent with no component is reported by its action instead.
		return i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName();
	}

	@Test
	public void accueilOuvreSesEcrans() {
		ObmeZa a = Robolectric.buildActivity(ObmeZa.class).setup().get();
		// Drains an intent started during launch, so the tile checks see only their own intents.
		shadowOf(a).getNextStartedActivity();
		int[] tuiles = { R.id.main_tensio, R.id.main_glycemie, R.id.main_temp, R.id.main_poids, R.id.main_activite, R.id.main_cardio, R.id.main_profil };
		String[] ecrans = { "Tensio", "Glycemie", "Thermo", "Balance", "Activite", "Cardio", "CarnetSante" };
		for (int i = 0; i < tuiles.length; i++) {
			a.findViewById(tuiles[i]).performClick();
			// tuiles and ecrans are paired by index, so the tile order must stay in step with the
			// expected screen names.
			assertEquals("com.minotro." + ecrans[i], cible(a));
		}
		assertEquals("Tension", ((Button) a.findViewById(R.id.main_tensio)).getText().toString());
		String[] menu = { "Profil", "Parametres", "Infomedicale", "Rappel", "Commentaire", "APropos" };
		for (int i = 0; i < menu.length; i++) {
			// Menu items are clicked by position, so the expected names follow the menu order.
			shadowOf(a).clickMenuItem(i);
			assertEquals("com.minotro." + menu[i], cible(a));
		}
	}

	@Test
	public void editionPodometre() {
		MainPodometer a = Robolectric.buildActivity(MainPodometer.class).setup().get();
		assertTrue(ObmeZa.EstVersionPodometre(a));
		// No step count exists yet, so a dash is shown.
		assertEquals("-", ((TextView) a.findViewById(R.id.val_pas)).getText().toString());
		shadowOf(a).getNextStartedActivity();
		a.findViewById(R.id.main_globe).performClick();
		assertEquals("com.minotro.Communaute", cible(a));
		a.findViewById(R.id.main_profil).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.minotro.CarnetSantePodometre", i.getComponent().getShortClassName());
		// The pedometer edition opens its own record screen with TypeInfo 18.
		assertEquals(18, i.getIntExtra("TypeInfo", 0));
	}

	private static ObmeZa avecMotPasse(String saisie) {
		// A stored MotPasse makes the home screen ask for it at launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("MotPasse", "1234").commit();
		ObmeZa a = Robolectric.buildActivity(ObmeZa.class).setup().get();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) shadowOf(d).getView()).setText(saisie);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void motDePasse() {
		assertTrue(avecMotPasse("0000").isFinishing());
		// Reset so the next getLatestDialog returns the new activity's dialog, not this one.
		ShadowAlertDialog.reset();
		assertFalse(avecMotPasse("1234").isFinishing());
		// the pedometer edition's password dialog can't be dismissed with back
		Robolectric.buildActivity(MainPodometer.class).setup();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.onBackPressed();
		assertTrue(d.isShowing());
	}
}
