package com.minotro;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BDDTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	@Before
	public void base() {
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
	}

	private static ArrayList<DataItem> lire(int categorie, boolean rupture) {
		ArrayList<DataItem> liste = new ArrayList<DataItem>();
		BDD.LireValeurProfil(null, 1, liste, categorie, 2, rupture, 0, 0);
		return liste;
	}

	@Test
	public void ajoutLectureSuppression() {
		SQLiteDatabase db = BDD.OpenBDD();
		BDD.AjoutDATA_fast(db, null, 1, "201403011030", 2, 140, 1, "matin", 0);
		BDD.AjoutDATA_fast(db, null, 1, "201403011030", 3, 80, 1, "", 0);
		BDD.AjoutDATA_fast(db, null, 1, "201403011030", 4, 60, 20, "", 0);
		// the same key (profile, date, type) updates the row
		BDD.AjoutDATA_fast(db, null, 1, "201403011030", 2, 135, 1, "corrige", 0);
		BDD.AjoutDATA_fast(db, null, 1, "201403021900", 1, 72.5, 6, "", 1);
		BDD.AjoutDATA_fast(db, null, 1, "201403021900", 9, 21, 22, "", 1);
		BDD.AjoutDATA_fast(db, null, 1, "201403021900", 6, 37.2, 4, "", 0);
		db.close();

		ArrayList<DataItem> tension = lire(1, false);
		assertEquals(1, tension.size());
		DataItem di = tension.get(0);
		assertEquals(1, di.getType());
		assertEquals(135, di.getVal(0), 0);
		assertEquals(80, di.getVal(1), 0);
		assertEquals(60, di.getVal(2), 0);
		assertEquals("corrige", di.getCommentaire());

		// weight and blood pressure, newest first, a date line before each day
		ArrayList<DataItem> journal = lire(1 | 16, true);
		assertEquals(4, journal.size());
		assertEquals(0, journal.get(0).getType());
		assertEquals(16, journal.get(1).getType());
		assertEquals(72.5, journal.get(1).getVal(0), 1e-4);
		assertEquals(21, journal.get(1).getVal(1), 0);
		assertEquals(true, journal.get(1).estNFC());
		assertEquals(0, journal.get(2).getType());
		assertEquals(1, journal.get(2).GetTime().monthDay);
		assertEquals(1, journal.get(3).getType());

		BDD.SupprimerDATA(null, 1, "201403021900", 1);
		BDD.SupprimerDATA(null, 1, "201403021900", 9);
		assertEquals(0, lire(16, false).size());
		assertEquals(1, lire(8, false).size());
	}
}
