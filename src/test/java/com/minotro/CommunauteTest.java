/*
 * Drives the community map screen under Robolectric. Each test starts from a fresh database with
 * one profile, a local Serveur reached through the ServeurCommunaute and ServeurInscription
 * preferences, and the shadowed location manager. membre publishes other members straight to the
 * server over HTTP. carte then sends a network fix at Paris, and attendre pumps the main looper
 * until the expected number of markers exists. toucher turns a coordinate into a tap on the map
 * and returns the toast it raises, so each marker's text can be checked. The server is stopped
 * after each test.
 */
package com.minotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.minotro.serveur.Serveur;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The community map: the members around me, and publishing my activity. */
@RunWith(RobolectricTestRunner.class)
public class CommunauteTest {

	/**
	 * A fresh folder per test holds the database, so no data carries over between tests.
	 */
	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private Serveur serveur;
	private ShadowLocationManager localisation;

	@Before
	public void base() throws Exception {
		// Must run before any BDD call, so the profile and readings land in the temporary folder.
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
		// Aligns the device clock with this machine's clock, so dates the app derives from it
		// match the dates the tests compute with System.currentTimeMillis.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		BDD.AjoutProfil(1, "Martin", "Jeanne", "jeanne@exemple.fr", "01/02/1980", 1, 170, 8);
		serveur = new Serveur(0);
		Context c = RuntimeEnvironment.getApplication();
		// Both preferences point at the same local server, which is why publier can check the
		// profile registration on serveur.inscrits.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("ServeurCommunaute", "http://127.0.0.1:" + serveur.port())
				.putString("ServeurInscription", "http://127.0.0.1:" + serveur.port()).commit();
		// Kept as a shadow so tests can switch the network provider on or off and inject fixes.
		localisation = shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
	}

	@After
	public void fin() {
		serveur.arreter();
	}

	/** Another member publishes his day from his own phone. */
	private void membre(String nom, double lat, double lon, int pas) throws Exception {
		// The step count fills both the email's local part and Step, so members get distinct
		// emails as long as their step counts differ. Calories are pas/25 and distance pas*3/4:
		// 8000 steps give 320 and 6000. Opening and closing the stream is enough to send the
		// request.
		new URL(String.format(Locale.US, "http://127.0.0.1:%d/data/enregistrement_data.php?Nom=%s&Email=%s@exemple.fr&Lat=%.5f&Lon=%.5f&Date=20240612&Step=%d&Cal=%d&Dist=%d",
				serveur.port(), URLEncoder.encode(nom, "UTF-8"), pas, lat, lon, pas, pas / 25, pas * 3 / 4)).openStream().close();
	}

	/** The map once the first fix at Paris has been read, with its members' markers. */
	private Communaute carte(int marqueurs) throws Exception {
		// setup takes the activity to resumed before the fix arrives.
		return carte(Robolectric.buildActivity(Communaute.class).setup().get(), marqueurs);
	}

	private Communaute carte(Communaute a, int marqueurs) throws Exception {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(48.8566);
		l.setLongitude(2.3522);
		// The fix comes from the network provider, the one the tests enable.
		localisation.simulateLocation(l);
		return attendre(a, marqueurs);
	}

	private static Communaute attendre(Communaute a, int marqueurs) throws Exception {
		// Polls up to 100 times with 50 ms sleeps, about five seconds. Each round idles the main
		// looper so work posted from the reading thread runs. It stops once overlays exist and the
		// marker count matches.
		for (int i = 0; i < 100 && (a.overlays.isEmpty() || a.Listpoints.size() != marqueurs); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last idle flushes anything posted after the loop ends. The count is then asserted, so
		// a timeout fails here rather than later.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(marqueurs, a.Listpoints.size());
		return a;
	}

	/** Taps the map just above the point (lat, lon) and gives the text shown. */
	private static String toucher(Communaute a, double lat, double lon) {
		MapView m = a.MyMap;
		// Pixels per degree at the scale used: 256·2^15/360 ≈ 23302. The same factor is applied to
		// latitude.
		double s = 256.0 * (1 << 15) / 360;
		// Offsets are measured from the map centre, which sits at the Paris fix. A member at
		// longitude 2.3500 sits about 51 px left of it, and one at latitude 48.8600 about 79 px
		// up. The extra 8 px place the tap just above the point.
		float x = m.getWidth() / 2 + (float) ((lon - 2.3522) * s), y = m.getHeight() / 2 - (float) ((lat - 48.8566) * s) - 8;
		m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Returns the latest toast, so a tap that hits no marker leaves the previous toast's text.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void membres() throws Exception {
		// as on a phone, an activity that finishes in onCreate goes no further
		localisation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Only create runs, because the activity finishes there.
		Communaute a = Robolectric.buildActivity(Communaute.class).create().get();
		assertEquals(a.getString(R.string.MessageLocalisation), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(a.isFinishing());

		localisation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		membre("Hélène", 48.8600, 2.3500, 8000);
		membre("Paul", 48.8530, 2.3560, 5000);
		membre("Léa", 48.8580, 2.3400, 12000);
		// Four members are published but three markers are expected, so the one far from the Paris
		// fix stays off the map.
		membre("Loin", 45.7640, 4.8357, 3000);
		a = carte(3);
		assertTrue(a.findViewById(R.id.publier).isEnabled());
		assertEquals("Hélène (20240612) : Pas : 8000, Calories (Kcal) : 320, Distance (m) : 6000", toucher(a, 48.8600, 2.3500));
		assertEquals("Paul (20240612) : Pas : 5000, Calories (Kcal) : 200, Distance (m) : 3750", toucher(a, 48.8530, 2.3560));
	}

	@Test
	public void marqueursSurLeFilPrincipal() throws Exception {
		// the map draws its markers on the main thread: the read adds them there
		localisation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		membre("Paul", 48.8530, 2.3560, 5000);
		Communaute a = Robolectric.buildActivity(Communaute.class).setup().get();
		final List<Thread> fils = new ArrayList<Thread>();
		// The recorder is swapped in after setup but before the fix, so every marker the read adds
		// goes through it.
		a.Listpoints = new InfoGPS(a.getResources().getDrawable(R.drawable.membre), a, a.handler) {
			@Override
			public void AjouterElement(GeoPoint p, String titre, String info) {
				fils.add(Thread.currentThread());
				super.AjouterElement(p, titre, info);
			}
		};
		carte(a, 1);
		// Exactly one call, made on the main looper's thread.
		assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), fils);
	}

	@Test
	public void publier() throws Exception {
		SQLiteDatabase db = BDD.OpenBDD();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Both dates come from the clock that base sets, so aujourdhui matches the app's idea of
		// today.
		String hier = f.format(new Date(System.currentTimeMillis() - 86400000L)), aujourdhui = f.format(new Date());
		String[] jours = { hier, aujourdhui };
		double[][] valeurs = { { 1000, 40, 0.7 }, { 6543, 251.6, 4.25 } };
		for (int i = 0; i < 2; i++) {
			// Rows of types 8, 10 and 11 carry the step, calorie and distance values that appear
			// in the profile's toast. One set is for yesterday and one for today.
			BDD.AjoutDATA_fast(db, null, 1, jours[i] + "1200", 8, valeurs[i][0], 21, "", 0);
			BDD.AjoutDATA_fast(db, null, 1, jours[i] + "1200", 10, valeurs[i][1], 23, "", 0);
			BDD.AjoutDATA_fast(db, null, 1, jours[i] + "1200", 11, valeurs[i][2], 12, "", 0);
		}
		db.close();
		localisation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		membre("Paul", 48.8530, 2.3560, 5000);
		// One marker, the other member's, exists before publishing.
		Communaute a = carte(1);
		a.findViewById(R.id.publier).performClick();
		// the markers of the first read make way for those of the second
		attendre(a, 2);
		// Only today's row is shown: 251.6 kcal appears as 251, and 4.25 appears as 4250 m.
		assertEquals("Martin (" + aujourdhui + ") : Pas : 6543, Calories (Kcal) : 251, Distance (m) : 4250", toucher(a, 48.8566, 2.3522));
		// Registration arrives separately, so it is polled for up to about five seconds. The key
		// is the surname and email joined with a semicolon.
		for (int i = 0; i < 100 && !serveur.inscrits.containsKey("Martin;jeanne@exemple.fr"); i++)
			Thread.sleep(50);
		assertEquals("Jeanne", serveur.inscrits.get("Martin;jeanne@exemple.fr").get("Prenom"));
	}
}
