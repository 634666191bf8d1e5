/*
 * Shows due health-check reminders or reschedules the next one. Without a TypeAppel extra it is
 * the alarm path: it shows over the lock screen, turns the screen on, and builds a message from
 * the reminders due within the next minute. It then plays the alarm ringtone, posts a status-bar
 * notification and closes itself after ten seconds. With TypeAppel "start" it only reschedules and
 * finishes. Scheduling first calls RecalculerRappels, which moves past periodic reminders forward
 * and deletes past one-off ones in BDD. It then sets an RTC_WAKEUP alarm aimed at
 * BroadCastReceiverFor for the first reminder LireRappels returns.
 */
package com.minotro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class Alarm extends Activity implements View.OnClickListener {

	
    // une réference au service
    private NotificationManager mNM;
    final String TAG = "Debug ObmeZa";
    /**
     * Kept so onDestroy can stop the sound.
     */
    Ringtone sonnerie;
    /**
     * Null when launched by the alarm broadcast.
     */
    String AppelManuel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Instantiate the NotificationManager
	    mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    
		// TypeAppel
		AppelManuel = getIntent().getStringExtra("TypeAppel");

		Log.d(TAG, "onCreate()");

		if (AppelManuel == null) // Appel via l'alarme
		{
			final Window win = getWindow();

		     // Don't ask for that password!
		     win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	                 |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		     // Turn on the Screen 
		     win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		                 |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		     win.setGravity(Gravity.TOP);
			setContentView(R.layout.affichagerappel);
			// Bouton OK 
			Button b = (Button) findViewById(R.id.OK);
			b.setOnClickListener(this);

			AfficherRappel(); // Afficher l'alerte
		}
		else // On programme le rappel suivant
		{
			// Only "start" reschedules; fermeture=true then finishes the activity.
			if (AppelManuel.contentEquals("start"))
				ProgrammerRappelSuivant(true);  // Programmer le prochain rappel quand chargement service
		}

	}


	@Override
	public void onBackPressed() { 
	    // Fermeture avec animation
		this.finish();
	    overridePendingTransition(R.anim.in,R.anim.out);
	}

	public void onNewIntent(Intent intent){
		Log.d(TAG, "onNewIntent()");
		// Replaces the stored intent for later getIntent calls; onCreate does not run again, so
		// AppelManuel keeps its first value.
		setIntent(intent);
	}


    @Override
    public void onResume() {
    	super.onResume();
    }
	    
	@Override
	public void onDestroy() {
		// sonnerie stays null on the start path or when no reminder was due.
		if (sonnerie != null) sonnerie.stop();
		
		AlarmAlertWakeLock.releaseCpuLock();
		super.onDestroy();
	}

	/**
	 * The notification id is the resource id R.string.servicetapsante, so each post replaces the
	 * previous one. Tapping it opens CarnetSante.
	 */
	private void AfficherStatusBar(String msg) {
		
		
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.logotapsantebluebg50x50, msg,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, CarnetSante.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.servicetapsante),
                       msg, contentIntent);

        if (mNM != null)
        {
        	// Send the notification.
        	mNM.notify(R.string.servicetapsante, notification);
        }
	}

	private void AfficherRappel() {
		String msg;

		Log.d(TAG, "AfficherRappel()");        

		final Calendar datecourante = Calendar.getInstance();
		datecourante.setTimeInMillis(System.currentTimeMillis());
		// The cutoff is one minute ahead, so reminders due within the next minute count as due.
		datecourante.add(Calendar.MINUTE, 1);

		// Charge les rappels
		ArrayList<InfoRappel> list = new ArrayList<InfoRappel>();
		BDD.LireRappels(list);

		if (list.size() > 0)
		{
			InfoRappel ir = list.get(0);

			ir.getDateProchaine().getTimeInMillis();
			datecourante.getTimeInMillis();


			msg = "";
			// The loop advances ir one entry per pass and stops at the first reminder later than
			// the cutoff, so it treats LireRappels' order as the firing order. Device code 6 and
			// unknown codes add no line.
			for (int i = 0; ((i <list.size()) && (ir.getDateProchaine().getTimeInMillis() <= datecourante.getTimeInMillis())); ++i)
			{
				String libelle = "";
				switch (ir.getAppareil())
				{
				case InfoRappel.TENSIOMETRE:  // Tension
					libelle = "\u221E " + getResources().getString(R.string.verifiertension);
					break;
				case InfoRappel.GLUCOMETRE:  // Glycemie
					libelle = "\u221E " +  getResources().getString(R.string.verifierglycemie);
					break;

				case InfoRappel.BALANCE:  // Poids
					libelle = "\u221E " +  getResources().getString(R.string.verifierpoids);
					break;

				case InfoRappel.THERMOMETRE:  // Temperature
					libelle = "\u221E " +  getResources().getString(R.string.verifiertemperature);
					break;

				case InfoRappel.CARDIO:  // Frequence cardiaque
					libelle = "\u221E " +  getResources().getString(R.string.verifierpouls);
					break;
				case 6:  // GPS
					break;
				}

				if (libelle.length() > 0) msg +=  libelle + "\r\n";

				if (i+1 < list.size()) ir = list.get(i+1);
			}

			// Scheduled before showing anything; false keeps the window open.
			ProgrammerRappelSuivant(false);
			// With no message the activity finishes at once, without sound or notification.
			if (msg.length() > 0) {
				// Play le son
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				sonnerie = RingtoneManager.getRingtone(getApplicationContext(), notification);
				sonnerie.play();
	            TextView v= (TextView) findViewById(R.id.Message);
	            v.setText(msg);
	
	            this.AfficherStatusBar(msg);
				
				RelacherAllumageForce();
			}
			
			else
				finish();
		}
		else
			finish();
	}

	// Ferme automatiquement la fenêtre au bout de 10 secondes
	public void RelacherAllumageForce()
	{
    
		//CountDown 10 secondes
		long startTime = 10000;
		long interval = 1000;
 
		// Timer CountDown
		new CountDownTimer(startTime, interval) {
 
		     public void onTick(long millisUntilFinished) {
		    	 Log.d(TAG, "Compte \u2021 rebours : " + millisUntilFinished);
		     }

		     public void onFinish() {
		    	 Log.d(TAG, "Fermeture automatique de la fen\u00cdtre");
		    	 finish();
		     }
		  }.start();
	}
	
	private void ProgrammerRappelSuivant(boolean fermeture)
	{
		// Programmer le prochain rappel
		Intent i = new Intent(this, BroadCastReceiverFor.class);
		// Fixed request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching
		// PendingIntent, so only the alarm set below can fire.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Recalcule de la date de PROCHAIN comme il faut
		RecalculerRappels();

		// Charge les rappels
		ArrayList<InfoRappel> list = new ArrayList<InfoRappel>();
		BDD.LireRappels(list);

		// With no reminders left no alarm is set.
		if (list.size() > 0)
		{
			InfoRappel ir = list.get(0);
			Calendar daterappel = ir.getDateProchaine();

			alarmManager.set(AlarmManager.RTC_WAKEUP, daterappel.getTimeInMillis(), pendingIntent);
		}	


		// Ferme l'activité
		if (fermeture) finish();
	}


	void RecalculerRappels ()
	{
		// Extraction date du jour
		final Calendar datecourante = Calendar.getInstance();
		datecourante.setTimeInMillis(System.currentTimeMillis());
		// Same one-minute-ahead cutoff as AfficherRappel, so a reminder it just showed counts as
		// past.
		datecourante.add(Calendar.MINUTE, 1);

		// Charge les rappels
		ArrayList<InfoRappel> list = new ArrayList<InfoRappel>();

		BDD.LireRappels(list);

		for (int i = 0; i < list.size(); ++i)
		{
			InfoRappel ir = list.get(i);
			if (ir.getDateProchaine().getTimeInMillis() < datecourante.getTimeInMillis())
			{
				// RYTHME1 marks a one-off reminder; any other rhythm repeats.
				if (ir.getRythme() != InfoRappel.RYTHME1) // Rappel périodique : avance à la prochaine échéance
				{
					// Steps forward with CalculeDateProchaine until the date reaches the cutoff,
					// then saves only the final date.
					while (ir.getDateProchaine().getTimeInMillis() < datecourante.getTimeInMillis())
						ir.CalculeDateProchaine();
					BDD.UpdateRappel(this, ir.getId(), ir.getDateProchaineAAAAMMJJHHMM());
				}
				else // Rappel unique dépassé : suppression
				{
					BDD.SupprimerRappel(this, ir.getId());
				}				
			}



		}
	}
	
	// Gestion des clicks boutons
	public void onClick(View v) {
		int id = v.getId();

		// OK clears all notifications from this manager, opens CarnetSante and closes the alarm
		// window.
		if (id == R.id.OK) {
			// Annuler les notifications
			mNM.cancelAll();
			
			Intent i = new Intent(this, CarnetSante.class);
			startActivity(i);
			overridePendingTransition(R.anim.in,R.anim.out);
			finish();
		}
	}
}
