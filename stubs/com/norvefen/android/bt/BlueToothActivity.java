/*
 * Stand-in for the vendor's com.norvefen.android.bt.BlueToothActivity, the base of CarnetSante and
 * CarnetSantePodometre, written from them and from the two given commands.
 *
 * startBTCommunication runs one session on a worker thread, which reports to the hooks on the UI
 * thread, in this order: statusDetectingBTDevice; with Bluetooth off it stops there and forResume
 * starts it again once Bluetooth is on. Then the first bonded device whose name starts with a name
 * of the filter: none -> statusDeviceNotFound; statusDeviceFound(name); RFCOMM socket to the SPP
 * UUID, failing -> statusConnectionFail; statusDeviceConnected, statusGetConnectedBTDeviceMacAddress
 * (mac), statusTransferingData; then the device's dialogue, which ends by setting aValues/aHeader
 * and calling statusFinish(status), or statusConnectionLost when the link breaks.
 *
 * "BT-BPM" (blood-pressure monitor): the given commands, with their bytes.
 *   CommandSetDeviceCurrentUser(user zone): phone A5 04 (zone 0; 08 zone 1, 0C zone 2);
 *   the monitor answers A6 as one of its first two bytes. No A6 within 800 ms: statusConnectionFail.
 *   CommandRemoteStarting: phone A0; monitor 50, then any 54 hh ll real-time packets, then the
 *   result 55 mm SP SS DD pp uu (mm minute <= 60, SP hundreds of systolic/diastolic in its two
 *   nibbles, SS/DD tens and ones as hex digits, pp pulse, uu < 0x32: user bits 4-5, IHB bit 0);
 *   the phone answers AB. CommandRemoteStarting.getBPRecord decodes it (date and hour from the
 *   phone clock): aValues = BPValues of that record, aHeader = null, STATUS_FINISH_OK; a packet it
 *   rejects (null) gives STATUS_FINISH_DATA_FORMAT_ERROR. Instead of the result: 53 (cancelled)
 *   gives STATUS_FINISH_OK_BUT_NO_DATA; 57, 67 and 56 xx (errors) STATUS_FINISH_DATA_FORMAT_ERROR.
 *   stopBTCommunication during the measurement sends CommandRemoteStop (A1) first.
 *
 * "BT-BGM" (glucose meter), format defined here as no command class exists for it:
 *   phone B0 (send the readings); meter B1 unit count, unit 0 = mg/dL, other = mmol/L, then count
 *   readings of 10 bytes: year-2000, month, day, hour, minute, mg/dL (2 bytes, high first),
 *   mmol/L x 10 (2 bytes, high first), ACPC code. aHeader = BGHeader(unit, count, 0), aValues =
 *   BGValues, STATUS_FINISH_OK, or STATUS_FINISH_OK_BUT_NO_DATA when count is 0; a first byte other
 *   than B1 gives STATUS_FINISH_DATA_FORMAT_ERROR.
 */
package com.norvefen.android.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.android.bt.command.bpm.CommandRemoteStarting;
import com.norvefen.android.bt.command.bpm.CommandRemoteStop;
import com.norvefen.android.bt.command.bpm.CommandSetDeviceCurrentUser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public abstract class BlueToothActivity extends Activity {
	public static final int STATUS_FINISH_OK = 0;
	public static final int STATUS_FINISH_OK_BUT_NO_DATA = 1;
	public static final int STATUS_FINISH_DATA_FORMAT_ERROR = 2;

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// Steps the worker reports; the commands' own codes (2013-2038) come through the same handler.
	private static final int DETECTION = 1, TROUVE = 2, CONNECTE = 3, ADRESSE = 4, TRANSFERT = 5,
			NON_TROUVE = 6, ECHEC = 7, PERTE = 8, FIN = 9;

	protected Object aValues = null;
	protected Object aHeader = null;
	private BluetoothAdapter aAdapter = null;
	private int iUserZone = 0;
	private Vector<String> aFilter = new Vector<String>();
	private Echange aEchange = null;
	private volatile boolean bAttenteBT = false;

	private final Handler aRetour = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DETECTION:
				statusDetectingBTDevice();
				break;
			case TROUVE:
				statusDeviceFound((String)msg.obj);
				break;
			case CONNECTE:
				statusDeviceConnected();
				break;
			case ADRESSE:
				statusGetConnectedBTDeviceMacAddress((String)msg.obj);
				break;
			case TRANSFERT:
				statusTransferingData();
				break;
			case NON_TROUVE:
				statusDeviceNotFound();
				break;
			case ECHEC:
			case 2014:	// CommandRemoteStarting timeout
			case 2038:	// CommandSetDeviceCurrentUser timeout
				statusConnectionFail();
				break;
			case PERTE:
				statusConnectionLost();
				break;
			case FIN:
				aValues = ((Object[])msg.obj)[0];
				aHeader = ((Object[])msg.obj)[1];
				statusFinish(msg.arg1);
				break;
			case 2016:	// result packet
				BPRecord aRecord = CommandRemoteStarting.getBPRecord(msg.getData().getByteArray("Data"));
				if (aRecord == null) {
					statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
				} else {
					BPValues aBPValues = new BPValues();
					aBPValues.getRecordList().add(aRecord);
					aValues = aBPValues;
					aHeader = null;
					statusFinish(STATUS_FINISH_OK);
				}
				break;
			case 2017:	// measurement cancelled
				statusFinish(STATUS_FINISH_OK_BUT_NO_DATA);
				break;
			case 2018:
			case 2019:
			case 2020:	// monitor errors
				statusFinish(STATUS_FINISH_DATA_FORMAT_ERROR);
				break;
			}
		}
	};

	protected abstract void BlueToothNotFound();

	protected abstract void statusDetectingBTDevice();

	protected abstract void statusTryBTPairing(String sDeviceName);

	protected abstract void statusDeviceFound(String sDeviceName);

	protected abstract void statusDeviceConnected();

	protected abstract void statusGetConnectedBTDeviceMacAddress(String sMacAddress);

	protected abstract void statusTransferingData();

	protected abstract void statusFinish(int iStatus);

	protected abstract void statusDeviceNotFound();

	protected abstract void statusConnectionFail();

	protected abstract void statusConnectionLost();

	public void prepareBluetoothAdapter() {
		aAdapter = BluetoothAdapter.getDefaultAdapter();
		if (aAdapter == null)
			BlueToothNotFound();
	}

	/** Asks the user to switch Bluetooth on; forResume then starts the waiting session. */
	public void enableBTAdapter() {
		if (aAdapter != null && !aAdapter.isEnabled())
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
	}

	public void setUserZone(int iZone) {
		iUserZone = iZone;
	}

	public void setBlueToothDeviceNameFilter(Vector<String> aNames) {
		aFilter = aNames;
	}

	public boolean isBTCommunicationRunning() {
		return aEchange != null && aEchange.isAlive();
	}

	public void startBTCommunication() {
		if (aAdapter == null)
			return;
		aEchange = new Echange();
		aEchange.start();
	}

	public void stopBTCommunication() {
		if (aEchange != null)
			aEchange.arreter();
		aEchange = null;
	}

	public void forResume() {
		if (bAttenteBT && aAdapter.isEnabled()) {
			bAttenteBT = false;
			startBTCommunication();
		}
	}

	private static int lire(InputStream aIn) throws IOException {
		int iData = aIn.read();
		if (iData < 0)
			throw new IOException("connection lost");
		return iData;
	}

	/** The chat the commands write through: state 3 while connected, 0 once closed or broken. */
	private static class Liaison implements BTCommands.BTChat {
		private final OutputStream aOut;
		volatile int iEtat = 3;

		Liaison(OutputStream aOut) {
			this.aOut = aOut;
		}

		@Override
		public int getState() {
			return iEtat;
		}

		@Override
		public void write(byte[] aData) {
			try {
				aOut.write(aData);
			} catch (IOException e) {
				iEtat = 0;
			}
		}
	}

	/** One session: find the device, connect, run its dialogue. */
	private class Echange extends Thread {
		private volatile boolean bArret = false;
		private volatile BluetoothSocket aSocket = null;
		private volatile Liaison aLiaison = null;
		private volatile BTCommands aCommande = null;

		@Override
		public void run() {
			aRetour.obtainMessage(DETECTION).sendToTarget();
			if (!aAdapter.isEnabled()) {
				bAttenteBT = true;
				return;
			}
			// getBondedDevices gives null on error: no device then.
			BluetoothDevice aDevice = null;
			Set<BluetoothDevice> aBondedSet = aAdapter.getBondedDevices();
			if (aBondedSet != null)
				for (BluetoothDevice aBonded : aBondedSet)
					for (String sName : aFilter)
						if (aDevice == null && aBonded.getName() != null && aBonded.getName().startsWith(sName))
							aDevice = aBonded;
			if (aDevice == null) {
				aRetour.obtainMessage(NON_TROUVE).sendToTarget();
				return;
			}
			aRetour.obtainMessage(TROUVE, aDevice.getName()).sendToTarget();
			try {
				aSocket = aDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				aSocket.connect();
				aLiaison = new Liaison(aSocket.getOutputStream());
				aRetour.obtainMessage(CONNECTE).sendToTarget();
				aRetour.obtainMessage(ADRESSE, aDevice.getAddress()).sendToTarget();
			} catch (IOException e) {
				if (!bArret)
					aRetour.obtainMessage(ECHEC).sendToTarget();
				fermer();
				return;
			}
			aRetour.obtainMessage(TRANSFERT).sendToTarget();
			BTInfo aInfo = new BTInfo(aDevice.getName(), aDevice.getAddress());
			try {
				InputStream aIn = aSocket.getInputStream();
				if (aDevice.getName().startsWith("BT-BPM")) {
					if (executer(new CommandSetDeviceCurrentUser(iUserZone), aInfo, aIn))
						executer(new CommandRemoteStarting(), aInfo, aIn);
				} else {
					lireGlucometre(aIn);
				}
			} catch (IOException e) {
				if (!bArret)
					aRetour.obtainMessage(PERTE).sendToTarget();
			} catch (InterruptedException e) {
				// stopped by stopBTCommunication
			}
			fermer();
		}

		/** False when the command timed out (already reported through its callback). */
		private boolean executer(BTCommands aCmd, BTInfo aInfo, InputStream aIn) throws IOException, InterruptedException {
			aCmd.setCallBackHandler(aRetour);
			aCmd.setBTInfo(aInfo);
			aCommande = aCmd;
			return aCmd.execute(aLiaison, aIn);
		}

		private void lireGlucometre(InputStream aIn) throws IOException {
			aLiaison.write(new byte[] {(byte)0xB0});
			if (lire(aIn) != 0xB1) {
				aRetour.obtainMessage(FIN, STATUS_FINISH_DATA_FORMAT_ERROR, 0, new Object[] {null, null}).sendToTarget();
				return;
			}
			int iUnit = lire(aIn);
			int iCount = lire(aIn);
			BGValues aBGValues = new BGValues();
			for (int i = 0; i < iCount; i++) {
				int[] b = new int[10];
				for (int j = 0; j < b.length; j++)
					b[j] = lire(aIn);
				aBGValues.getRecordList().add(new BGRecord(
						String.format(Locale.US, "%04d%02d%02d", 2000 + b[0], b[1], b[2]),
						String.format(Locale.US, "%02d:%02d", b[3], b[4]),
						b[5] * 256 + b[6], (b[7] * 256 + b[8]) / 10.0, b[9]));
			}
			aRetour.obtainMessage(FIN, iCount == 0 ? STATUS_FINISH_OK_BUT_NO_DATA : STATUS_FINISH_OK, 0,
					new Object[] {aBGValues, new BGHeader(iUnit, iCount, 0)}).sendToTarget();
		}

		void arreter() {
			bArret = true;
			BTCommands aCmd = aCommande;
			if (aCmd != null && !aCmd.isDataTransferingCompleted())
				aCmd.handleException(new CommandRemoteStop());
			fermer();
			interrupt();
		}

		private void fermer() {
			if (aLiaison != null)
				aLiaison.iEtat = 0;
			try {
				if (aSocket != null)
					aSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
