/*
 * Shows the about screen and, while it is in the foreground, writes an NFC tag that can start the
 * app. onCreate swaps the logo and fetches the default NFC adapter. onResume turns on foreground
 * dispatch so that a discovered tag is delivered back to this activity through onNewIntent, and
 * onPause turns it off again. The mInWriteMode flag is set on resume and cleared by the first tag,
 * so one tag is written per resume. writeTag builds a two-record message, writes it through Ndef
 * or formats a blank tag with it, and reports the result in a text view.
 */
package com.minotro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.Charset;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class APropos extends Activity{
	
	// Donnees pour NFC	
	private NfcAdapter mAdapter;
	 /**
	  * True from each resume until a tag arrives; onNewIntent checks and clears it so only the
	  * first tag seen after resuming is written.
	  */
	 private boolean mInWriteMode;

	@Override
	 protected void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		setContentView(R.layout.apropos);
		
		
		if(ObmeZa.EstVersionPodometre(this)){ 
			ImageView i = (ImageView)findViewById(R.id.Logo);
			i.setImageResource(R.drawable.logotapcheck_activity_blue_100x100);
		}

		
		 if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
		        // Null on devices without NFC; every later use checks for null before touching it.
		        mAdapter = NfcAdapter.getDefaultAdapter(this);
		  }		  
		        
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
	    	enableWriteMode();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
	       disableWriteMode();
	}
	@SuppressWarnings("deprecation")
	@Override  
	public void onNewIntent(Intent intent) {  
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
				if (mAdapter != null && mInWriteMode) {
		    		mInWriteMode = false;
		    		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		    		writeTag(tag);
				}
		}
	}
	private void enableWriteMode() {
	    mInWriteMode = true;
	    if(mAdapter != null){
	    	// The pending intent targets this same activity with SINGLE_TOP, so a discovered tag
	    	// is handed to onNewIntent of the running instance instead of starting a new one.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	    	IntentFilter discoveredTag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
	    	IntentFilter[] intentFilter = new IntentFilter[] { discoveredTag };
	    	
	    	// With the TAG_DISCOVERED filter and a null tech list, this activity receives any tag
	    	// while it is in the foreground; dispatch has to be switched off again in onPause.
	    	mAdapter.enableForegroundDispatch(this, pendingIntent, intentFilter, null);       
	    }
	}
	private void disableWriteMode() {
	    if(mAdapter != null){
	    	mAdapter.disableForegroundDispatch(this);
	    }
	}


	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean writeTag(Tag tag) {
		
		// Ecriture pour lancer les applications Tapcheck
		// Android application record est utilise pour lancer l'application
		// Creation de l'application Record fait en sorte que android gere le lancement du programme
		// apres la detection
		String text,mime;
		NdefRecord relayRecord;
		// Each branch picks a matching text payload, MIME type and package name for the
		// application record, depending on ObmeZa.EstVersionPodometre.
		if(ObmeZa.EstVersionPodometre(this)){ 
			text  = "TAPcheck activity";
			mime  = "application/tapcheck activity";
			relayRecord = NdefRecord.createApplicationRecord("com.tapsantepodometre");
		}
		else{
			text  = "TAPcheck health";
			mime  = "application/tapcheck health";
			relayRecord = NdefRecord.createApplicationRecord("com.obmeza");		
		}
		byte[] payload = text.getBytes(Charset.forName("US-ASCII"));
		byte[] payloadtype = mime.getBytes(Charset.forName("US-ASCII"));
		// The MIME record comes first and the application record second; an empty id array is
		// passed because the record carries no id.
		NdefRecord TextRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, payloadtype, new byte[0], payload);

		
		NdefMessage message = new NdefMessage(new NdefRecord[] {TextRecord,relayRecord});

		NdefFormatable format = null;
		Ndef ndef = null;
		try {
			ndef = Ndef.get(tag);
			
			if(ndef != null){
				
				// Serialized length of the whole message, compared with the tag's capacity before
				// anything is written.
				int size = message.toByteArray().length;
		        ndef.connect();

		        if (!ndef.isWritable()) {
		            displayMessage("Read-only tag.");
		            return false;
		        }
		        
		        if (ndef.getMaxSize() < size) {
		            displayMessage("Tag doesn't have enough free space.");
		            return false;
		        }
		        

		        ndef.writeNdefMessage(message);
		        displayMessage("Tag written successfully.");
		        return true;
			}
			else{		        
		        // A tag without NDEF data may still be formattable, and formatting writes the
		        // message in the same step.
		        format = NdefFormatable.get(tag);
		        if (format != null){
		            try {
		                format.connect();
		                format.format(message);
		                displayMessage("Tag written successfully!\nClose this app and scan tag.");
		                return true;
		            } catch (IOException e)  {
		                displayMessage("Unable to format tag to NDEF.");
		                return false;
		            }
		        } 
		        else{
		            displayMessage("Tag doesn't appear to support NDEF format.");
		            return false;
		        }
		    }
		} catch (Exception e) {
			displayMessage("Failed to write tag");
	    return false;
	   } finally {
			// Both connections are closed whatever the outcome, and a failure while closing is
			// ignored so it cannot replace the value already returned.
			try {
				if (ndef != null) ndef.close();
				if (format != null) format.close();
			} catch (IOException e) {
			}
	   }

	}
	private void displayMessage(String message) {
		TextView t = (TextView) findViewById(R.id.web);
		t.setText(message);
	}

}
