/*
 * Runs on a worker thread, connects to a paired scale, reads it until a settled weight arrives,
 * saves that weight and refreshes the screen. The constructor looks up the scale's address once.
 * run then loops: it calls EtablirConnexion, opens the socket streams and feeds them to
 * BalanceBluetooth.LectureData, with a five-second pause between passes. Progress text and
 * percentages are posted through the handler. FinSession ends one connection, and FinTache ends
 * the whole loop and can be set from outside by Terminer. The activity must be a
 * CarnetSantePodometre, since RemplirBis casts it.
 */
package com.minotro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.fromtw.android.tools.TextProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

class BluetoothListener implements Runnable
{
	private Handler	handler;
	private BalanceBluetooth Bal;
	private Activity		activity;
	private TextProgressBar	progression;
	private String IdBalance;
	/**
	 * Compared ignoring case with each paired device name, so the trailing spaces must match too.
	 */
	private String NOMBALANCE = "iFit Scale    ";
	boolean FinSession = false;
	boolean FinTache = false;
	BluetoothAdapter bluetooth = null;
	BluetoothDevice device = null;
	BluetoothSocket Socket = null;
	/**
	 * The standard Serial Port Profile UUID used for RFCOMM serial links.
	 */
	UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	InputStream instream = null;
	OutputStream outstream = null;
	private static final int BLUETOOTH_ACTIVATION = 1;
	// Le constructeur requiert un handler et un composant a mettre a jour
	public BluetoothListener(Activity activity, Handler InputHandler,
			TextProgressBar pb, BalanceBluetooth ABal)
	{
		progression = pb;
		handler = InputHandler;
		Bal = ABal;
		this.activity = activity;
     	IdBalance = "";
		progression.setMax(100);
		// The address is looked up here only, so a scale paired later needs a new listener.
		TrouveIdBalance();
		FinTache = false;
		FinSession = false;
	}

	/**
	 * If several paired devices match, the last one wins. If none match, or the device has no
	 * Bluetooth adapter, IdBalance stays "".
	 */
	public void TrouveIdBalance()
	{
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth == null)
			return;
		Set<BluetoothDevice> pairedDevices = bluetooth.getBondedDevices();
		if (pairedDevices.size() > 0)
		{
			for(BluetoothDevice device : pairedDevices)
			{
				if (NOMBALANCE.equalsIgnoreCase(device.getName()))
					IdBalance = device.getAddress();
			}
		}
	}

	/**
	 * device is looked up only once and reused afterwards. An empty Id (no paired scale) is reported
	 * as not found and sets both flags, as when the adapter is off.
	 */
	public void EtablirConnexion(String Id)
	{
		String msg = activity.getResources().
				getString(R.string.DetectingWeightScale);
		handler.post(new MessagePosterBalance(msg, progression, 10));

		if (bluetooth == null)
			bluetooth = BluetoothAdapter.getDefaultAdapter();

		if (bluetooth != null && bluetooth.isEnabled() && Id != null && !Id.equals(""))
		{
			try {
				if (device == null && Id != null && !Id.equals(""))
					device = bluetooth.getRemoteDevice(Id);
				if (device != null)
					Socket = device.createRfcommSocketToServiceRecord(uuid);
				if (Socket != null)
				{
					// Blocks until the connection is made or throws.
					Socket.connect();
					msg = activity.getResources().
							getString(R.string.FoundWeightScale);
					handler.post(new MessagePosterBalance(msg, progression, 30));
				}
			} catch (IOException e) {
				// Connection failure closes the socket and sets both flags, so run leaves its loop
				// after this pass.
				Terminer();
				Socket = null ;
				FinTache = true;
				FinSession = true;
				msg = activity.getResources().
						getString(R.string.WeightScaleNotfound);
				handler.post(new MessagePosterBalance(msg, progression, 100));
			}
		}
		else
		{
			Socket = null ;
			FinTache = true;
			FinSession = true;
			msg = activity.getResources().
					getString(R.string.WeightScaleNotfound);
			handler.post(new MessagePosterBalance(msg, progression, 100));
		}
	}

	/**
	 * Closing the socket makes a blocking read on it fail, which ends the session; FinTache then
	 * stops run after its current pass.
	 */
	public void Terminer()
	{
		try {
			if (Socket != null)
				Socket.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		FinTache = true;
	}

	@Override
	public void run() // methode executee dans le thread
	{
		String msg ;
		while (!FinTache)
		{
			// Each pass reconnects, since the socket is closed at the end of the previous one.
			EtablirConnexion(IdBalance);
			try
			{
				instream = null;
				outstream= null;
				if (Socket != null)
				{
					instream = Socket.getInputStream();
					outstream= Socket.getOutputStream();
				}

				if (instream != null && outstream != null)
				{
					// Resets the buffer, the values and FinSession for each connection, so bytes
					// from an earlier socket are never parsed and each connection is read.
					Bal.Init();
					FinSession = false;
					msg = activity.getResources().
							getString(R.string.ConnectingWeightScale);
					handler.post(new MessagePosterBalance(msg, progression, 50));
					// Runs until a read fails or a settled weight is decoded; INCONNU results
					// simply read again.
					while (!FinSession)
					{
						int res = Bal.LectureData(instream);
						if (res == BalanceBluetooth.ECHEC)
						{
							msg = activity.getResources().
									getString(R.string.WeightScaleNotfound);
							handler.post(new MessagePosterBalance(msg, progression, 100));
							FinSession = true;
						}
						else if (res == BalanceBluetooth.INSTABLE)
						{
							msg = activity.getResources().
									getString(R.string.ImportingDataWeightScale);
							handler.post(new MessagePosterBalance(msg, progression, 70));
							Log.d("UW",msg+"");
						}
						else if (res == BalanceBluetooth.FIXE)
						{
							msg = activity.getResources().
									getString(R.string.DataTransfertOKWeightScale);
							handler.post(new MessagePosterBalance(msg, progression, 100));
                            // The record is dated today at 00:00, formatted as yyyyMMddHHmm with
                            // hour and minute fixed at 0; Time.month counts from 0, hence the +1.
                            Time Datecourante = new Time();
                            Datecourante.setToNow() ;
                            int jour = Datecourante.monthDay;
                            int mois = Datecourante.month+1 ;
                            int annee = Datecourante.year;
                            int heure = 0 ;
                            int minute = 0 ;
                            SQLiteDatabase db = BDD.OpenBDD();
                            // The weight and a fat entry of 0 are written in one transaction, so
                            // they are saved together.
                            db.beginTransaction();
                            String sDate = String.format(Locale.US, "%04d%02d%02d%02d%02d", annee,mois,jour,heure,minute);


                            BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate,ObmeZa.TYPE_POIDS,Bal.Weight,ObmeZa.UNITE_POIDS_KG,"",  2);
                            BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate,ObmeZa.TYPE_GRAISSE,0,ObmeZa.UNITE_POURCENTGRAISSE,"",  2);


                            db.setTransactionSuccessful();
                            db.endTransaction();
                            db.close();


                            RemplirBis();
							FinSession = true;
							// A saved weight ends the whole task, not just this session.
							FinTache = true;
						}

					}
					if (instream != null)
						instream.close();
					if (outstream != null)
						outstream.close();
				}
				if (Socket != null)
					Socket.close();
			}
			catch (IOException e)
			{
				msg = activity.getResources()
						.getString(R.string.WeightScaleNotfound);
				handler.post(new MessagePosterBalance(msg, progression, 100));
				Socket = null;
				// After an I/O error the loop tries again unless FinTache was already set.
				FinSession = false;
			}
			// The pause also runs once more after success or failure, before the loop ends.
			SystemClock.sleep(5000);// le thread s'arrete pendant cinq secondes
		}
	}

	private void RemplirBis()
	{
		// Toast and Remplir touch views, so they run on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				String msg = activity.getResources()
						.getString(R.string.DonneesTransferees);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				((CarnetSantePodometre) activity).Remplir();
			}
		});
	}
};
