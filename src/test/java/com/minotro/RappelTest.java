/*
 * Robolectric tests of the reminder feature: creating, listing and deleting a reminder on the
 * Rappel screen, scheduling the next alarm once that screen is left, and the alert raised when
 * BroadCastReceiverFor fires. Each test points BDD at its own temporary folder, so no reminder
 * carries over from another test. quitterRappel is the step that turns stored reminders into a
 * scheduled alarm: leaving Rappel starts Alarm with TypeAppel "start", and that Alarm finishes
 * during setup. Times are compared as AAAAMMJJHHMM strings built by date().
 */
package com.minotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RappelTest {

	@Rule
	public TemporaryFolder dossier = new TemporaryFolder();

	private Application app;
	private ShadowAlarmManager alarmes;

	@Before
	public void base() {
		// Each test gets a new empty folder from the rule, so the database and its RAPPEL table
		// start empty.
		BDD.REPERTOIRE_BDD = dossier.getRoot().getPath() + "/";
		app = RuntimeEnvironment.getApplication();
		// The shadow is used to read and pop the alarms the code under test schedules.
		alarmes = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** AAAAMMJJHHMM, as the RAPPEL table stores it. */
	private static String date(Calendar c) {
		// Locale.US keeps the digits ASCII. Every field is zero padded to a fixed width (4+2+2+2+2
		// = 12 characters) with a 24-hour hour, so string order is time order and strings compare
		// exactly with what BDD stores.
		return String.format(Locale.US, "%1$tY%1$tm%1$td%1$tH%1$tM", c);
	}

	private static Calendar dans(int minutes) {
		// Calendar.add carries across days, so dans(-120) at 01:00 gives 23:00 on the previous
		// day, and dans(3 * 24 * 60) lands three days ahead at the same minute.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	/** Opens the reminder list and leaves it: the Alarm it starts schedules the next reminder. */
	private void quitterRappel() {
		Robolectric.buildActivity(Rappel.class).setup().pause().destroy();
		// getNextStartedActivity pops the intent, so a later call sees only activities started
		// after this one.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("start", i.getStringExtra("TypeAppel"));
		// Built with that intent, Alarm must already be finishing after setup: with "start" it
		// only schedules and shows nothing.
		assertTrue(Robolectric.buildActivity(Alarm.class, i).setup().get().isFinishing());
	}

	private static ArrayList<InfoRappel> rappels() {
		ArrayList<InfoRappel> l = new ArrayList<InfoRappel>();
		BDD.LireRappels(l);
		return l;
	}

	@Test
	public void creerListerSupprimer() {
		Rappel r = Robolectric.buildActivity(Rappel.class).setup().get();
		r.findViewById(R.id.Heurerappel).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime alone sets no field; the positive button runs the listener that writes
		// "07:05" into the view.
		d.updateTime(7, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:05", ((TextView) r.findViewById(R.id.Heurerappel)).getText().toString());
		((Spinner) r.findViewById(R.id.Appareil)).setSelection(1);
		((Spinner) r.findViewById(R.id.Rythme)).setSelection(3);
		// Creation saves with the spinner positions; 377 expects positions 1 and 3 to read
		// "Glycémie" and "Toutes les semaines".
		r.findViewById(R.id.Creation).performClick();

		ListView l = r.getListView();
		assertEquals(1, l.getAdapter().getCount());
		// The list is not attached to a window, so it gets no children until it is measured and
		// laid out by hand.
		l.measure(0, 0);
		l.layout(0, 0, 480, 800);
		View ligne = l.getChildAt(0);
		Calendar c = Calendar.getInstance();
		String[] textes = { "Glycémie", "Toutes les semaines", "07:05", String.format(Locale.US, "%1$td/%1$tm/%1$tY 07:05", c) };
		int[] vues = { R.id.val1, R.id.val2, R.id.val3, R.id.val4 };
		for (int i = 0; i < vues.length; i++) {
			assertEquals(textes[i], ((TextView) ligne.findViewById(vues[i])).getText().toString());
		}

		// long press, "Supprimer"
		l.showContextMenuForChild(ligne);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		// The list drops its adapter once the last reminder is deleted, rather than keeping an
		// empty one.
		assertEquals(null, l.getAdapter());
		assertEquals(0, rappels().size());
	}

	@Test
	public void programmation() {
		Calendar quotidien = dans(-120);
		// Arguments after app are device, rhythm, a time field left at "0000", and the next date;
		// rhythm 2 is daily, 4 weekly, 1 once.
		BDD.AjouterRappel(app, 1, 2, "0000", date(quotidien));            // daily, two hours ago
		BDD.AjouterRappel(app, 3, 4, "0000", date(dans(3 * 24 * 60)));   // weekly, in three days
		BDD.AjouterRappel(app, 5, 1, "0000", date(dans(-24 * 60)));       // once, yesterday
		quitterRappel();

		// the one-off is gone, the daily one moved to tomorrow and is the single alarm
		quotidien.add(Calendar.DAY_OF_MONTH, 1);
		ArrayList<InfoRappel> l = rappels();
		assertEquals(2, l.size());
		assertEquals(1, l.get(0).getAppareil());
		assertEquals(date(quotidien), l.get(0).getDateProchaineAAAAMMJJHHMM());
		// getNextScheduledAlarm removes the alarm it returns, so 411 finding none left shows
		// exactly one alarm was set.
		ShadowAlarmManager.ScheduledAlarm a = alarmes.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(a.triggerAtTime);
		assertEquals(date(quotidien), date(c));
		assertEquals(BroadCastReceiverFor.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(0, alarmes.getScheduledAlarms().size());

		// "Stop" cancels the pending alarm
		quitterRappel();
		// Leaving Rappel again schedules anew, giving one pending alarm for Stop to cancel.
		assertEquals(1, alarmes.getScheduledAlarms().size());
		Robolectric.buildActivity(Rappel.class).setup().get().findViewById(R.id.Stop).performClick();
		assertEquals(0, alarmes.getScheduledAlarms().size());
	}

	@Test
	public void alerte() {
		BDD.AjouterRappel(app, 1, 2, "0000", date(dans(0)));       // tension, daily, now
		BDD.AjouterRappel(app, 4, 1, "0000", date(dans(0)));       // temperature, once, now
		BDD.AjouterRappel(app, 2, 2, "0000", date(dans(60)));      // glycemie, in one hour
		// the device's alarm sound, ringer volume up
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		app.sendBroadcast(new Intent(app, BroadCastReceiverFor.class));
		// Idling the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();

		PowerManager.WakeLock verrou = ShadowPowerManager.getLatestWakeLock();
		assertTrue(verrou.isHeld());
		Intent i = shadowOf(app).getNextStartedActivity();
		// The exact flag value is compared, so adding or removing any launch flag on the alert
		// intent fails here.
		assertEquals(0x30440000, i.getFlags());
		ActivityController<Alarm> c = Robolectric.buildActivity(Alarm.class, i).setup();
		Alarm a = c.get();
		// Only reminders due now are listed, each as ∞, its text and CRLF; the glucose one an hour
		// away is left out.
		assertEquals("\u221E V\u00e9rifier votre tension\r\n\u221E V\u00e9rifier votre temp\u00e9rature\r\n", ((TextView) a.findViewById(R.id.Message)).getText().toString());
		assertTrue(a.sonnerie.isPlaying());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.servicetapsante);
		assertEquals(CarnetSante.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Three were added and two remain: the one-off reminder is removed once it has fired.
		assertEquals(2, rappels().size());

		// closes by itself after 10 s; OK opens the health notebook
		assertFalse(a.isFinishing());
		// Advancing the clock 10 s runs the delayed close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(a.isFinishing());
		a.findViewById(R.id.OK).performClick();
		assertEquals(CarnetSante.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Pressing OK clears the notification posted with the alert.
		assertEquals(0, shadowOf(nm).size());
		c.pause().stop().destroy();
		assertFalse(a.sonnerie.isPlaying());
		// Tearing the activity down stops the sound and releases the wake lock taken by the
		// receiver.
		assertFalse(verrou.isHeld());
	}
}
