package com.minotro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shows the text passed in the "Texte" extra and either prints it on a Bluetooth printer or writes
 * it to an NFC tag. The "Impression" preference picks the mode: "1" selects NFC, and any other
 * number selects Bluetooth.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class Impression extends Activity implements View.OnClickListener {
	// Debugging
	private static final String TAG = "BTPrinter";
	private static final boolean D = true;

	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	// Layout Views
	private TextView mTitle;
	
	private EditText mOutEditText;
	private Button mSendButton;
	private Button mPrintButton;
	private Button mClearButton;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the services
	private BluetoothService mService = null;

	private NfcAdapter mAdapter;
	private boolean mInWriteMode;
	
	private String adresseTapImprimante;
	private boolean ModeBT;

	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and the regex then
	 * removes the marks, so "é" becomes "e".
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String unAccent(String s) {
	    String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
	    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
	    return pattern.matcher(temp).replaceAll("");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D) Log.e(TAG, "+++ ON CREATE +++");

		// Set up the window layout
		setContentView(R.layout.impression);
		
		String s = getIntent().getStringExtra("Texte");
		// Normalizer exists only from API 9, so older devices keep the accents.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			s = unAccent(s);
		}
		// Removes every U+221E character from the text.
		s = s.replaceAll("\u221e", "");
		
		EditText Texte = (EditText) findViewById(R.id.edit_text_out);
		Texte.setText(s);
		
		mTitle = (TextView) findViewById(R.id.title_right_text);

		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		adresseTapImprimante = MyPreferences.getString("AdresseTapImprimante", "");
		// The preference is stored as a string and parsed here. "1" hides the Bluetooth buttons
		// and selects NFC mode.
		String temp = MyPreferences.getString("Impression", "0");
		if (Integer.parseInt(temp) == 1) {
			LinearLayout Lin = (LinearLayout) findViewById(R.id.linearLayout_Button);
			Lin.setVisibility(View.GONE);
			ModeBT = false;
		} else {
			LinearLayout Lin = (LinearLayout) findViewById(R.id.linearLayout_MessageNFC);
			Lin.setVisibility(View.GONE);
			ModeBT = true;
			// Get local Bluetooth adapter
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// If the adapter is null, then Bluetooth is not supported
			if (mBluetoothAdapter == null) {
				// Calling finish() from onCreate skips onStart and onResume, so mBluetoothAdapter
				// is never null wherever ModeBT is tested later.
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		// mAdapter stays null below API 10 or on devices without NFC, and every NFC path checks
		// for that.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mAdapter = NfcAdapter.getDefaultAdapter(this);
		}
		
        Button plus = (Button) findViewById(R.id.plus);
        plus.setOnClickListener(this);

        Button moins = (Button) findViewById(R.id.moins);
        moins.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		if (D) Log.e(TAG, "++ ON START ++");

		if ( ModeBT ) {
			// If BT is not on, request that it be enabled.
			// setupChat() will then be called during onActivityResult
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				// Otherwise, setup the chat session
			} else {
				if (mService == null) setupChat();
			}
		}

	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if ( D ) Log.e(TAG, "+ ON RESUME +");

		if ( ModeBT ) {
			// Performing this check in onResume() covers the case in which BT was
			// not enabled during onStart(), so we were paused to enable it...
			// onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
			if (mService != null) {
				// Only if the state is 0 (none), do we know that we haven't started already
				if (mService.getState() == 0) {
					// Start the Bluetooth services
					mService.start();
				}
			}
			else {
				setupChat();
			}
		}
		
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
    		enableWriteMode();
        }
    }

	/**
	 * Binds the print button and creates the service. It connects automatically only when a
	 * printer address is stored; an empty address leaves the service unconnected.
	 */
	private void setupChat() {
		Log.d(TAG, "setupChat()");

		// Initialize the compose field
		mOutEditText = (EditText) findViewById(R.id.edit_text_out);

		// Initialize the print button with a listener for click events
		mPrintButton = (Button) findViewById(R.id.button_print);
		mPrintButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Send a message using content of the edit text widget

				TextView view = (TextView) findViewById(R.id.edit_text_out);
		        TextView fontsize = (TextView) findViewById(R.id.fontGrayscaleValue);
				
				String message = view.getText().toString();
				String size = fontsize.getText().toString();
				int FontSize;
				try {
					FontSize = Integer.parseInt(size);
				} catch (Exception e) {
					FontSize = 1;
				}
				
				// The reset and size commands are sent before the text so the size applies to it.
				CommandeImprimante( FontSize );
	            sendMessage(message);
			}
		});

		// Initialize the BluetoothService to perform bluetooth connections
		mService = new BluetoothService(this, mHandler);

		// Initialize the buffer for outgoing messages
		mOutStringBuffer = new StringBuffer("");
		
		if ( mService != null ) {
			if ( adresseTapImprimante.length() > 0 ) {
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(adresseTapImprimante);
	            // Attempt to connect to the device
	            mService.connect(device);
	    	}
		}
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if ( D ) Log.e(TAG, "- ON PAUSE -");

		if ( ModeBT ) {
			// The connection is dropped whenever the activity leaves the foreground.
			if (mService != null) {
				mService.stop();
				mService = null;
			}
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			disableWriteMode();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if ( D ) Log.e(TAG, "-- ON STOP --");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( ModeBT ) {
			// Stop the Bluetooth services
			if (mService != null) {
				mService.stop();
				mService = null;
			}
		}

		if ( D ) Log.e(TAG, "--- ON DESTROY ---");

	}

	@Override
	public void onNewIntent(Intent intent) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (mAdapter != null) {
				// Only the first tag seen after each onResume is written. enableWriteMode sets the
				// flag again.
				if (!mInWriteMode) return;
				mInWriteMode = false;
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				EditText Texte = (EditText) findViewById(R.id.edit_text_out);
				String s = Texte.getText().toString();
				writeTag(tag, s);
			}
		}

	}

	private void enableWriteMode() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mInWriteMode = true;
			if (mAdapter != null) {
				// SINGLE_TOP makes the tag intent return to this instance through onNewIntent
				// instead of starting a new activity.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, 
						new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
				IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED); 
				IntentFilter[] writeTagFilters = new IntentFilter[] { tagDetected };
				mAdapter.enableForegroundDispatch(this, pendingIntent, writeTagFilters, null);
			}
		}
	}
	private void disableWriteMode() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (mAdapter != null) mAdapter.disableForegroundDispatch(this);
		}
	}
	
	private boolean writeTag(Tag tag, String data) {
		boolean result;
		
		String Langue = "en";
		
		EditText Taille = (EditText) findViewById(R.id.fontGrayscaleValue);
		String s = Taille.getText().toString();
		
		int FontSize;
		try {
			FontSize = Integer.valueOf(s);
		} catch (Exception e) {
			FontSize = 1;
		}
		// Clamps the size to 1..8. Text that can't be parsed counts as 1.
		if (FontSize <= 0) FontSize = 1;
		if (FontSize > 8) FontSize = 8;
		
		// Printer commands (reset + font size) placed before the text
		byte[] CommandePolice = new byte[5];

		CommandePolice[0] = 27;
		CommandePolice[1] = 64;
		CommandePolice[2] = 27;
		CommandePolice[3] = 33;
		// Sizes 1 to 4 choose the fifth byte. Sizes 5 to 8 replace the last two bytes and send
		// FontSize-4, so 8 gives 4.
		if ( FontSize <= 4 ) {
			if ( FontSize == 1 ) CommandePolice[4] = 1;
			else if ( FontSize == 2 ) CommandePolice[4] = 17;
			else if ( FontSize == 3 ) CommandePolice[4] = 33;
			else if ( FontSize == 4 ) CommandePolice[4] = 49;
		} else {
			CommandePolice[2] = 27;
			CommandePolice[3] = 85;
			CommandePolice[4] = (byte) (FontSize-4);
		}
		
		// The text is encoded with the platform default charset.
		byte[] textBytes2 = new byte[CommandePolice.length + data.getBytes().length];
		System.arraycopy(CommandePolice, 0, textBytes2, 0, CommandePolice.length);
		System.arraycopy(data.getBytes(), 0, textBytes2, CommandePolice.length, data.getBytes().length);
		
		byte[] langBytes = Langue.getBytes();
		int langLength = langBytes.length;
		int textLength = textBytes2.length;
		int off = 0;
		// Text record payload: one status byte holding the language length, then the language,
		// then the text. For "en" and two text bytes: 1 + 2 + (5 + 2) = 10 bytes.
		byte[] payload = new byte[1 + langLength + textLength];
		payload[off] = (byte) langLength;
		System.arraycopy(langBytes, 0, payload, off + 1, langLength);
		System.arraycopy(textBytes2, 0, payload, langLength + 1, textLength);

		NdefRecord textRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
		NdefMessage message = new NdefMessage(new NdefRecord[] { textRecord });
		

		Ndef ndef = null;
		NdefFormatable format = null;
		try {
			ndef = Ndef.get(tag);
			
			// If the tag is already formatted, just write the message to it
			if(ndef != null) {
				ndef.connect();
				
				// Make sure the tag is writable
				if(!ndef.isWritable()) {
					s = getResources().getString(R.string.ErreurDonneesTransferees);
					displayMessage(s);
					result = false;
				} else {
					// Check if there's enough space on the tag for the message
					int size = message.toByteArray().length;
					int max = ndef.getMaxSize();
					// Compares the size of the whole serialized message, not only the payload.
					if(ndef.getMaxSize() < size) {
						s = getResources().getString(R.string.ErreurDonneesTransferees);
						displayMessage(s);
						result = false;
					} else {
						// Write to the tag
						ndef.writeNdefMessage(message);
						
						s = getResources().getString(R.string.DonneesTransferees);
						displayMessage(s);
						result = true;
					}
				}
			} else {
				// If the tag is not formatted, format it with the message
				format = NdefFormatable.get(tag);
				// A tag with no NDEF data is formatted with the message in one step.
				if(format != null) {
					try {
						format.connect();
						format.format(message);
						
						s = getResources().getString(R.string.DonneesTransferees);
						displayMessage(s);
						result = true;
					} catch (IOException e) { 
						s = getResources().getString(R.string.ErreurDonneesTransferees);
						displayMessage(s);
						result = false;
					}
				} else { 
					s = getResources().getString(R.string.ErreurDonneesTransferees);
					displayMessage(s);
					result = false;
				}
			}

		} catch(Exception e) {
			// Any other failure, such as a lost tag or an IOException on connect or write, ends
			// here.
			s = getResources().getString(R.string.ErreurDonneesTransferees);
			displayMessage(s);
			result = false;
		} finally {
			try {
				if (ndef != null) ndef.close();
				if (format != null) format.close();
			} catch (IOException e) {
			}
		}

		return result;
	}
	
	private void displayMessage(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * The reset is written on its own, then the size command. This method does not clamp, so a
	 * size of 0 or below leaves the third byte at 0.
	 */
	private void CommandeImprimante( int FontSize ) {
		byte[] CommandePolice = { 27, 64 };
		mService.write(CommandePolice);
		CommandePolice = new byte[3];
		CommandePolice[0] = 27;
		CommandePolice[1] = 33;
		if ( FontSize <= 4 ) {
			if ( FontSize == 1 ) CommandePolice[2] = 1;
			else if ( FontSize == 2 ) CommandePolice[2] = 17;
			else if ( FontSize == 3 ) CommandePolice[2] = 33;
			else if ( FontSize == 4 ) CommandePolice[2] = 49;
			mService.write(CommandePolice);
		} else {
			CommandePolice = new byte[3];
			CommandePolice[0] = 27;
			CommandePolice[1] = 85;
			CommandePolice[2] = (byte) (FontSize-4);
			mService.write(CommandePolice);
		}
	}

	private void LigneSeparation() {
		String message = "";
		// Builds 20 copies of the character with code 196, then CRLF, encoded with the default
		// charset.
		for ( int x = 0; x < 20; x++ ) {
			message = message + String.format("%1$c", 196);
		}
		message = message + "\r\n";
		byte[] send = message.getBytes();
		mService.write(send);
	}
	private void Font6() {
		byte[] CommandePolice = { 27, 0x37 };
		mService.write(CommandePolice);
	}
	private void CaractereSpecial() {
		byte[] CommandePolice = { 27, 0x37 };
		mService.write(CommandePolice);
	}
	/**
	 * Sends a message.
	 * @param message  A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected (state 3) before trying anything
		if (mService.getState() != 3) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// All newlines are removed and exactly one is appended, so "a\nb" is sent as "ab\n".
			message = message.replace("\n", "");
			message = message + "\n";
			// Get the message bytes and tell the BluetoothService to write
			byte[] send;
			try {
				// Every Java platform must support UTF-8. The fallback exists only because the
				// exception is checked.
				send = message.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				send = message.getBytes();
			} 
			mService.write(send);
		}
	}

	// The Handler that gets information back from the BluetoothService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// Connection states: 0 none, 1 listen, 2 connecting, 3 connected
				switch (msg.arg1) {
				case 2:
					mTitle.setText(R.string.connecting);
					break;
				// Listening and idle are both shown as not connected.
				case 1:
				case 0:
					mTitle.setText(R.string.not_connected);
					break;
				case 3:
					mTitle.setText(R.string.connected_to);
					mTitle.append(mConnectedDeviceName);
					break;
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				String s = getResources().getString(R.string.connected_to);
				Toast.makeText(getApplicationContext(), s+mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_TOAST:
				// The TOAST key carries a string resource id, not text.
				Toast.makeText(getApplicationContext(), msg.getData().getInt(TOAST),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(D) Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// The address is saved so that the next setupChat connects automatically.
				SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor MyPreferenceseditor = MyPreferences.edit();
				MyPreferenceseditor.putString("AdresseTapImprimante", address);
				MyPreferenceseditor.commit();
				
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				// Attempt to connect to the device
				if ( mService != null ) {
					mService.connect(device);
				} else {
					setupChat();
				}
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				setupChat();
			} else {
				// User did not enable Bluetooth or an error occured
				Log.d(TAG,"BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Plus adds 1 and minus subtracts 1, with the result clamped to 1..8. For example, "8" plus
	 * gives 8, and "abc" minus gives 1. Other views only normalize the field.
	 */
	@Override
	public void onClick(View v) {
        
        EditText Taille = (EditText) findViewById(R.id.fontGrayscaleValue);
		String s = Taille.getText().toString();
		
		int Ajout = 0;
		int Font;
		
		try {
			Font = Integer.valueOf(s);
		} catch (Exception e) {
			Font = 1;
		}
		
		if (v.getId() == R.id.plus) {
			Ajout = 1;
		} else {
			if (v.getId() == R.id.moins) {
				Ajout = -1;
			}
		}
		Font = Font + Ajout;
		if (Font <= 0) Font = 1;
		if (Font > 8) Font = 8;
		// Locale.US keeps ASCII digits so that Integer.valueOf can parse the field back.
		s = String.format(Locale.US, "%1$d", Font);
		Taille.setText(s);

	}
}
