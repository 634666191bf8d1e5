/*
 * Handles an NFC intent for a host activity by importing health-device readings from the tag into
 * the local database, then refreshing or opening the health notebook screen. For tags without
 * NfcF, the constructor first reads the tag directly as NfcV: a scale block area, then a
 * blood-pressure header, then a glucose header. For NfcF tags, or when that direct read stores
 * nothing, it starts a reader-mode tag manager whose detectors parse the tag and report through
 * mListener. dataRead passes each tag to dispatchTag, which stores pedometer or scale data or
 * writes a text summary back to an NDEF tag; a true result runs RemplirBis on the UI thread.
 * Background reads and closeSonyNFC lock the same instance, and each discovered tag reschedules
 * closing the manager one second later.
 */
package com.minotro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.norvefen.android.bgm.nfc.NfcBgmValue;
import com.norvefen.android.bpm.WrongUserException;
import com.norvefen.android.bpm.nfc.NfcBpmValue;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRecord;
import com.sony.nfc.AndroidNfcTagManager;
import com.sony.nfc.NdefTag;
import com.sony.nfc.NfcDynamicTag;
import com.sony.nfc.NfcDynamicTagDetector;
import com.sony.nfc.NfcTag;
import com.sony.nfc.NfcTagDetector;
import com.sony.nfc.NfcTagDetectorUtil;
import com.sony.nfc.NfcTagListener;
import com.sony.nfc.NfcTagManager;
import com.sony.nfc.bpmonitor.BloodPressureData;
import com.sony.nfc.bpmonitor.BloodPressureMonitor;
import com.sony.nfc.err.NfcTagException;
import com.sony.nfc.glucosemeter.GlucoseData;
import com.sony.nfc.glucosemeter.GlucoseMeter;
import com.sony.nfc.pedometer.PedometerData;
import com.sony.nfc.pedometer.PedometerJp700;
import com.sony.nfc.thermometer.Thermometer;
import com.sony.nfc.thermometer.ThermometerData;
import com.sony.nfc.wscale.WScaleUc411NfcDetector;
import com.sony.nfc.wscale.WeighingScale;
import com.sony.nfc.wscale.WeighingScaleData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class TraitementNfc {
	
	private static final String TAG = "ObmeZa";
	/**
	 * Host screen used for toasts, intents and the database context; when AppelCarnet is true it
	 * is also cast to the notebook activity class so it can be refilled in place.
	 */
	Activity activity;
	/**
	 * True when the host is already a notebook screen and only needs Remplir(); false starts a new
	 * notebook activity instead.
	 */
	boolean AppelCarnet;
	/**
	 * Static, so it is shared by every instance; the constructor resets it to an empty string and
	 * SetTexteAImprimer overwrites it.
	 */
	static private String TexteAImprimer;
	/**
	 * Toast text shown once data has been stored; each new instance overwrites this static value.
	 */
	static private String MessageReception;
	private NfcTagDetector[] mTagDetectors;
	
	
	
	private AndroidNfcTagManager mAndroidNfcTagManager;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread constructing this
	 * object, so the delayed close message is handled on that thread.
	 */
	private CloseSonyNfcHandler mCloseSonyNfcHandler = new CloseSonyNfcHandler(this);
	/**
	 * Stays null until the constructor creates the reader-mode manager; closeSonyNFC sets it back
	 * to null, and the reader callback then ignores later tags.
	 */
	private NfcTagManager mNfcTagManager;
	
    /**
     * Reader-mode entry point, called for each tag the adapter sees; it returns at once for a null
     * tag or when no reader-mode manager is active.
     */
    AndroidNfcTagManager.ReaderCallback mReaderCallback = new AndroidNfcTagManager.ReaderCallback() {
        @Override
        public void onTagDiscovered(final Tag tag) {
            Log.d("ObmeZa", "onTagDiscovered()");
            if (tag == null || mNfcTagManager == null || !AndroidNfcTagManager.class.isAssignableFrom(mNfcTagManager.getClass())) {
                return;
            }
            // A fresh single-thread executor per tag keeps tag I/O off the calling thread;
            // shutdown() below lets the queued task finish before the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                	Log.d("ObmeZa", "run");
                    // Cancels any pending close message and posts a new one, so the manager is
                    // closed one second after the most recent tag rather than the first.
                    mCloseSonyNfcHandler.sleep(1000);
                    try {
                        // Locks the same monitor as closeSonyNFC, so the manager cannot be stopped
                        // and nulled while readTag is still using it; the null check covers a
                        // close that ran before the lock was taken.
                        synchronized (TraitementNfc.this) {
                            if (mNfcTagManager == null) return;
                            AndroidNfcTagManager manager = (AndroidNfcTagManager) mNfcTagManager;
                            manager.readTag(tag, mTagDetectors, mListener);
                            mNfcTagManager = manager;
                        }
                    } catch (NfcTagException e) {
                        Log.e("ObmeZa", "Error:" + e);
                    }
                }
            });
            executor.shutdown();
        }
    };

	
	/**
	 * Does all its work in the constructor: intent is the NFC intent that started the host, and
	 * Message is the toast shown after a successful import.
	 */
	public TraitementNfc (Activity hostActivity,boolean appelcarnet, Intent intent,String Message) {
		
		String action = intent.getAction();
		
		activity = hostActivity;
		AppelCarnet = appelcarnet;
		TexteAImprimer ="";
		MessageReception = Message;
		
		// Only the three standard NFC discovery actions are processed; any other action leaves the
		// object with no manager and no side effects.
		if ("android.nfc.action.NDEF_DISCOVERED".equals(action) || "android.nfc.action.TECH_DISCOVERED".equals(action) || "android.nfc.action.TAG_DISCOVERED".equals(action)) {
			
			HashMap<String, String> Info = new HashMap<String, String>();
			// An empty map means no profile with id 1 exists, so the profile screen opens and the
			// tag is not read at all.
			BDD.LireProfil(1, Info);
			
			if(Info.isEmpty()) {
				//ouvrir fenetre profil
				
				Intent in = new Intent(activity, Profil.class); 
				activity.startActivity(in);
								
			} else {
			
			Boolean is_nfcf= false;
			Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			
			//recupérer tech list 
			String[] NFCList =nfcTag.getTechList();
			// A tech list containing NfcF selects the reader-mode path without trying the NfcV
			// direct read.
			for(String s : NFCList){
				if(s.contains("NfcF")){
					is_nfcf = true;
					break;
				}
			}

			
			// Because of the short-circuit, IsHealthLifeMessage runs only for tags without NfcF,
			// and it stores any readings it finds as a side effect; it returns false when nothing
			// was stored, and reader mode is then tried instead.
			if(is_nfcf ||!IsHealthLifeMessage(intent)) {
				/** SONY */
				mTagDetectors = NfcTagDetectorUtil.append(	new NfcTagDetector[] {new WScaleUc411NfcDetector(1,1,-1, -1, true)},
															NfcTagDetectorUtil.getRegularDetectors(),new NfcTagDetector[] { new NfcDynamicTagDetector() });
	            try {
	                // Always true on this path, because the field starts null in a newly built
	                // object.
	                if (mNfcTagManager == null) {
	                	//Android v2.3.3+ devices
	                    AndroidNfcTagManager manager = new AndroidNfcTagManager(activity);
	                    // Reader mode sends tags to mReaderCallback. mListener is usable here even
	                    // though it is declared later, since field initializers run before the
	                    // constructor body.
	                    manager.setReaderMode(mReaderCallback);
	                    mNfcTagManager= manager;
	                    
                        // Retry counts and timeouts are set before startDetect so the detection
                        // started below uses them.
                        mNfcTagManager.setType3RetryCount(3);
                        mNfcTagManager.setType3SelectRetryCount(10);
                        mNfcTagManager.setPollingInterval(500);
                        mNfcTagManager.setType3SelectTimeout(200);
	                    mNfcTagManager.setType3Timeout(500);
	                    mNfcTagManager.startDetect(mTagDetectors, mListener);
	                } 
	            } catch (NfcTagException e) {
	                Log.e(TAG, "Error: new AndroidNfcTagManager() ==> " + e.getMessage());
	            }	
				
				
			}
			else{
				// Direct-read success path: same follow-up as RemplirBis, but run inline on the
				// constructing thread.
				displayMessage(MessageReception);
				if(AppelCarnet) { 
					
					// The pedometer build uses a different notebook activity class, so the cast
					// and the target class must match EstVersionPodometre.
					if(!ObmeZa.EstVersionPodometre(hostActivity))
						((CarnetSante)activity).Remplir();
					else
						((CarnetSantePodometre)activity).Remplir();
				}
				else //ouvrir carnet vierge de suivi
				{
					Intent in;
					if(ObmeZa.EstVersionPodometre(hostActivity)) {					
						in = new Intent(activity, CarnetSantePodometre.class);}
						else {
						
						in = new Intent(activity, CarnetSante.class);
					}
					activity.startActivity(in);
				}
			}
			
			}
		} 
		

	}
	
	/**
	 * Stores the text to write back to a tag: accents are removed through Impression.unAccent on
	 * GINGERBREAD and later, and every "∞" character is dropped.
	 */
	public void SetTexteAImprimer(String Texte)
	{
		
		String s=Texte;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) 
			s=Impression.unAccent(Texte);
		
		s = s.replaceAll("∞", "");
		TexteAImprimer = s;
		
	}
	
	//---------------------------------------------------------------------------------------
	//------------------------ Gestion/Détection/Lecture Balance  ---------------------------
	//---------------------------------------------------------------------------------------
	
	public synchronized byte[] SendReadSingleBlockCommand(Tag myTag,byte [] StartAddress) {
		// Sends a single-block read frame to an NfcV tag and returns the raw response; its first
		// byte is a status byte, and 0 or 1 stops the loop.
		byte[] response = new byte [] {(byte)0x0A};
		 	
		// The two fixed bytes come first, then the address bytes in reverse order: StartAddress[1]
		// and then StartAddress[0].
		byte[] ReadSingleBlockFrame = new byte []{(byte)0x0A,(byte)0x20,StartAddress [1],StartAddress [0]};
		// Loop state: 1 means keep trying, 0 means an accepted response, and 2 is reached on the
		// first exception and ends the loop.
		int errorOccured=1;

		// A response whose first byte is neither 0 nor 1 resends the frame without counting as a
		// failure, so only an exception ends the loop early.
		while(errorOccured!=0){
			try {
				NfcV nfcvTag = NfcV.get(myTag);	
				// Closing before connect drops any connection still open from an earlier read on
				// the same tag object.
				nfcvTag.close();
				nfcvTag.connect();

				response = nfcvTag.transceive(ReadSingleBlockFrame);	
				if((response[0]==0)||(response[0]==(byte)0x01))
					errorOccured = 0;
			} 
			catch (Exception e) {
				// After an exception the method returns the last response received, or the
				// one-byte placeholder {0x0A} if no transceive succeeded.
				errorOccured++;
				if(errorOccured==2){
					break;
				}  		
			}
		}		
		return response;
	}
	
	/**
	 * Reads blocks 0x44 through 0x4F (12 blocks) and joins their payloads, skipping each status
	 * byte, into a 100-byte buffer; the unfilled tail stays zero. The buffer is then checked as a
	 * scale record.
	 */
	public synchronized boolean IsBalanceSTMicro(Tag t){
	    byte[] data = new byte[100];
		int pos = 0;
		byte[] StartAddress = new byte[2];      
		for (byte i = (byte) 0x44; i < 0x50; i++) {
			StartAddress[0] = 0;
			StartAddress[1] = i;
			byte []buff = SendReadSingleBlockCommand(t, StartAddress);
			// A one-byte response adds nothing, so a failed block shifts all later block data
			// toward the start of the buffer.
			System.arraycopy(buff, 1, data, pos, buff.length-1);
			pos+=buff.length-1;
		}
		
		// The buffer is always 100 bytes, so decodeNDEF's length check passes; whether it is
		// accepted depends on the product/model bytes and the decoded values.
		return decodeNDEF(data);
	}
	
	/**
	 * Tries three direct NfcV decoders in turn and stops at the first that stores data: the scale
	 * blocks, then a blood-pressure header, then a glucose header. Returns true when any of them
	 * stored readings.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public synchronized boolean IsHealthLifeMessage(Intent intent) {
	    boolean res = false;
   
	    Log.d("ObmeZa", "entrÈe dans IsHealthLifeMessage()");
	    Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	    
	    if(IsBalanceSTMicro(nfcTag)){
	    	res = true;
	    }else{
	    	// Opened here so both the blood-pressure and glucose decoders use the same connection;
	    	// the finally block closes it whatever happens.
	    	NfcV nfcvTag = NfcV.get(nfcTag);
			try {
			      nfcvTag.close();
			      nfcvTag.connect();
			      
			      BPHeader aHeader = NfcBpmValue.getInstance().getHeaderObject(nfcvTag);
				
				  if (aHeader != null) {
				       
				    	SQLiteDatabase db = BDD.OpenBDD();
						db.beginTransaction();
		
						// Only user zone 0 is read, so records in other zones on the monitor are
						// not imported.
						int iUserZone = 0;
						
						try {
					        boolean iFullBit = aHeader.getPersonFull(iUserZone);
					        int iIndex = aHeader.getPersonIndex(iUserZone);
					       
					        // The record index and the full flag for the zone tell the decoder
					        // where the record ring starts and whether it has wrapped.
					        ArrayList<BPRecord> aDataList = NfcBpmValue.getInstance().getDataObject(nfcvTag, aHeader.getMemType(), iUserZone, iIndex, iFullBit, aHeader.getBaseYear());
					        for(BPRecord aBPMValue : aDataList) {
					        	String sDate = aBPMValue.getDate();
					        	String sTime = aBPMValue.getTime();
					        	
					        	// Turns "HH:MM" into "HHMM", for example "14:35" into "1435", so
					        	// that date plus time forms one timestamp key.
					        	sTime = sTime.substring(0, 2) + sTime.substring(3, 5);
							        
					        	double val = aBPMValue.getSystolic();
						        BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate + sTime,ObmeZa.TYPE_SYSTOLE,val,ObmeZa.UNITE_TENSION_MMHG,"",1);
						        val = aBPMValue.getDiastolic();
						        BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate + sTime,ObmeZa.TYPE_DIASTOLE,val,ObmeZa.UNITE_TENSION_MMHG,"",1);	
						        val = aBPMValue.getPulse();
						        BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate + sTime,ObmeZa.TYPE_POULS,val,ObmeZa.UNITE_POULS,"",1);	
						        // The pulse value is saved twice, under TYPE_POULS and
						        // TYPE_PULSATION, with the same unit.
						        BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate + sTime,ObmeZa.TYPE_PULSATION,val,ObmeZa.UNITE_POULS,"",1);	
						        // Set for each record, so res is true as soon as the list holds at
						        // least one record; an empty list leaves res false and the glucose
						        // path runs next.
						        res = true;
					    	}
					        
					    } catch(WrongUserException e) {
					    	this.displayMessage("Exception WrongUser : +"+e.toString());
					    } catch(Exception e) {
					    	this.displayMessage("Exception autre : +"+e.toString());
					    }
					        
					    if(res) {
					      nfcvTag.close();
					 
					    }			        
					    // The transaction is committed even after an exception, so records
					    // inserted before the failure are kept.
					    db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
					}
					
					// Glucose is tried only when the blood-pressure path stored nothing, on the
					// same open connection.
					if(!res) {
				      BGHeader aHeadergluco = NfcBgmValue.getInstance().getHeaderObject(nfcvTag);
				       
				      if (aHeadergluco != null) {
				        
				        SQLiteDatabase db = BDD.OpenBDD();
						db.beginTransaction();
		
				        try {
				        	 aHeadergluco.getRecords();
		                     aHeadergluco.getOffsets();

		                	 // Records are located from the header's record count and offsets; the
		                	 // two getter calls above have no effect on the result.
		                	 ArrayList<BGRecord> aDatagluco = NfcBgmValue.getInstance().getDataObject(nfcvTag, aHeadergluco.getRecords(), aHeadergluco.getOffsets());
		                	 
		                	 for (int n = 0; n < aDatagluco.size(); n++) {
		                		 BGRecord aBGMValue = aDatagluco.get(n);
		                		 if(aBGMValue!=null){
		                			 String sDate = aBGMValue.getDate();
		                			 String sTime = aBGMValue.getTime();
		                			 
		                			 // Missing fields get defaults so the substring below cannot
		                			 // fail; a time shorter than five characters becomes "00:00",
		                			 // which turns into "0000".
		                			 if(sTime==null){
		                				 displayMessage("Heure retournée invalide");
		                				 sTime = "00:00";
		                			 }
		                			 if(sDate==null){
		                				 displayMessage("Date retournée invalide");
		                				 sDate = "20140101";
		                			 }
		                			 if(sTime.length()<5){
		                				 displayMessage("Heure lue :"+sTime);
		                				 sTime = "00:00";
		                			 }
		                			 sTime = sTime.substring(0, 2) + sTime.substring(3, 5);
		                			 
		                			 double val = aBGMValue.getMGDL();	
		                			 // Readings of 0 or below, and readings of exactly 4095, are
		                			 // skipped, but the loop still counts the record.
		                			 if(val>0 && val!=4095){
		                				 //enregistrer val = getMGDL
										 BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate + sTime,ObmeZa.TYPE_GLYCEMIE,val,ObmeZa.UNITE_GLUCO_MGDL,"",1);
										 val = aBGMValue.getACPC();
										 BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate + sTime,ObmeZa.TYPE_MOMENT,val,ObmeZa.UNITE_SANS,"",1);
		                			}
		                				 
		           	        	     Log.d("GLUCO",sDate + sTime +" : "+ val);
		                		 }	
		                		 // Set even for null records, so any non-empty list makes the
		                		 // method return true.
		                		 res = true;
		                		 
		                	 }
			        	} catch(WrongUserException e) {
				        	this.displayMessage("Exception WrongUser : +"+e.toString());
				        } catch(Exception e) {
				        	this.displayMessage("Exception autre : +"+e.toString());
				        }
					        
				        nfcvTag.close();
				        db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
				      }
					  //fin gluco
				    }
		
		      } catch(Exception ex) {
		        ex.printStackTrace();
		      } finally {
		        try {
		          // Runs on every path, including after the earlier close calls above.
		          if(nfcvTag != null) nfcvTag.close();
		        } catch(IOException e) {
		        }
		      }
			Log.d("ObmeZa", "sortie dans IsHealthLifeMessage()");
	    }
	   
	    return res;
	  }
	
	
	/**
	 * Posts the success follow-up to the UI thread, because it is reached from the tag listener on
	 * the reader's background thread and touches views and activities.
	 */
	void RemplirBis() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayMessage(MessageReception);
				if(AppelCarnet) {
					if(ObmeZa.EstVersionPodometre(activity))
						((CarnetSantePodometre)activity).Remplir();
					else ((CarnetSante)activity).Remplir();
				}
				else //ouvrir carnet de suivi
				{
					Intent in;
					if(ObmeZa.EstVersionPodometre(activity)) {					
						in = new Intent(activity, CarnetSantePodometre.class);}
						else {
						
						in = new Intent(activity, CarnetSante.class);
					}
					activity.startActivity(in);
				}
			}
	     });
		
	}
 
	
	/**
	 * Imports data by the detected device type and returns true only when the notebook should be
	 * refreshed. Only the pedometer branch (with at least one entry) and the NDEF branch (with
	 * data that decodes as a scale reading) can return true.
	 */
	private boolean dispatchTag(NfcTag tag) {
		boolean mUpdateTagFlag = false;
		
		if (BloodPressureMonitor.class.isAssignableFrom(tag.getClass())) {
			BloodPressureMonitor BPMTag = (BloodPressureMonitor) tag;
			BloodPressureData[] Data = BPMTag.getBloodPressureData();
			if (Data != null) {
				for (int isData=0; isData<Data.length; isData++) {
					Calendar Date = Data[isData].getDate();
					int iYear = Date.get(Calendar.YEAR);
			    	int iMonth = Date.get(Calendar.MONTH) + 1;
			        int iDate = Date.get(Calendar.DAY_OF_MONTH); 
				    int iHour = Date.get(Calendar.HOUR_OF_DAY); 
				    int iMinute = Date.get(Calendar.MINUTE); 
					int iSecond = Date.get(Calendar.SECOND);
				}
			}
		} else if (GlucoseMeter.class.isAssignableFrom(tag.getClass())) {
			GlucoseMeter GMTag = (GlucoseMeter) tag;
			GlucoseData[] Data = GMTag.getGlucoseData();
			if (Data != null) {
				for (int isData=0; isData<Data.length; isData++) {
					Calendar Date = Data[isData].getDate();
					int iYear = Date.get(Calendar.YEAR);
				    int iMonth = Date.get(Calendar.MONTH) + 1;
				    int iDate = Date.get(Calendar.DAY_OF_MONTH); 
				    int iHour = Date.get(Calendar.HOUR_OF_DAY); 
				    int iMinute = Date.get(Calendar.MINUTE); 
					int iSecond = Date.get(Calendar.SECOND);
				}
			}
			
		} else if (PedometerJp700.class.isAssignableFrom(tag.getClass())) {
			PedometerJp700 PDMTag = (PedometerJp700) tag;
			PedometerData[] Data = PDMTag.getStepData();
			
			
			if (Data != null) {
				// All pedometer entries go into one transaction, so they are committed together at
				// the end.
				SQLiteDatabase db = BDD.OpenBDD();
				db.beginTransaction();
				
				
				for (int isData=0; isData<Data.length; isData++) {
					Calendar Date = Data[isData].getDate();
					int iYear = Date.get(Calendar.YEAR);
			    	int iMonth = Date.get(Calendar.MONTH) + 1;
			        int iDate = Date.get(Calendar.DAY_OF_MONTH); 
				    int iHour = Date.get(Calendar.HOUR); 
				    int iMinute = Date.get(Calendar.MINUTE);  
				    // Pedometer entries are daily: hours and minutes are forced to "0000", so an
				    // entry for day 5 of month 3 ends in "03050000".
				    String sDate = String.format("%04d%02d%02d0000",iYear,iMonth,iDate);			
				    BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate,ObmeZa.TYPE_NBPASACTIF,Data[isData].getActiveStep(),ObmeZa.UNITE_PAS,"",1);
				    BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate,ObmeZa.TYPE_ENERGIE,Data[isData].getCalorie(),ObmeZa.UNITE_ENERGIE_CAL,"",1);
				    BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate,ObmeZa.TYPE_NBPAS,Data[isData].getStep(),ObmeZa.UNITE_PAS,"",1);
				    // Distance is steps times stride divided by 10; for example 1000 steps with a
				    // stride of 700 gives 70000, stored in the centimetre unit.
				    BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate,ObmeZa.TYPE_DISTANCE,((double)Data[isData].getStep()*PDMTag.getStride())/10,ObmeZa.UNITE_DISTANCE_CM,"",1);
				}			
				db.setTransactionSuccessful();
				db.endTransaction();			  
				db.close();
				
				mUpdateTagFlag = (Data.length > 0);
			}
			
			
		} else if (Thermometer.class.isAssignableFrom(tag.getClass())) {
			Thermometer TMTag = (Thermometer) tag;
			ThermometerData[] Data = TMTag.getThermometerData();
			if (Data != null) {
				for (int isData=0; isData<Data.length; isData++) {
					Calendar Date = Data[isData].getDate();
					int iYear = Date.get(Calendar.YEAR);
				    int iMonth = Date.get(Calendar.MONTH) + 1;
				    int iDate = Date.get(Calendar.DAY_OF_MONTH); 
				    int iHour = Date.get(Calendar.HOUR_OF_DAY); 
				    int iMinute = Date.get(Calendar.MINUTE); 
					int iSecond = Date.get(Calendar.SECOND);
				}
			}
		} else if (WeighingScale.class.isAssignableFrom(tag.getClass())) {
			WeighingScale WSTag = (WeighingScale) tag;
			WeighingScaleData[] Data = WSTag.getScaleData();
			if (Data != null) {
				for (int isData=0; isData<Data.length; isData++) {
					Calendar Date = Data[isData].getDate();
					int iYear = Date.get(Calendar.YEAR);
				    int iMonth = Date.get(Calendar.MONTH) + 1;
				    int iDate = Date.get(Calendar.DAY_OF_MONTH); 
				    int iHour = Date.get(Calendar.HOUR_OF_DAY); 
				    int iMinute = Date.get(Calendar.MINUTE); 
					int iSecond = Date.get(Calendar.SECOND);
				}
			}
			
		} else if (NdefTag.class.isAssignableFrom(tag.getClass())) {
			
			NdefTag NDEFTag = (NdefTag) tag;
			// An NDEF tag that does not hold a scale reading is treated as a writable tag: the
			// current summary is written to it and the notebook is not refreshed.
			byte[] Data = NDEFTag.getNdefData();
			if(Data!=null){
				if(!decodeNDEF(Data))
				{   
					// Rebuilds TexteAImprimer from the database right before writing, so the tag
					// receives the latest stored values.
					PrepareImpressionResume();
					writeTag(tag,TexteAImprimer);
					mUpdateTagFlag = false;
				}else mUpdateTagFlag=true;
			}
		}else if (NfcDynamicTag.class.isAssignableFrom(tag.getClass())) {
			mUpdateTagFlag = false;
			NfcDynamicTag DynTag = (NfcDynamicTag) tag;
		
		} else {
			
			mUpdateTagFlag = false;
		}
		return mUpdateTagFlag;
		
	}
	
	
	/**
	 * Decodes a scale record: byte 0 is product and byte 1 is model, 14 label bytes follow, then
	 * day, month, a two-byte year, hour, minute, weight unit and two-byte measures. It stores
	 * weight and fat and returns true only for an accepted product/model pair, a valid date and a
	 * weight of 200 or less.
	 */
	public synchronized boolean decodeNDEF(byte[] ndef) {
		int product=0,model=0,jour=0,mois=0,annee=0,minute=0,heure=0,unitepoids=0;
		double poids=0, graisse=0,BMI=0,Hydratation = 0,Os=0,Muscle=0;
		int KCAL =0;
		char [] libelle = new char[15];
		
		if(ndef.length>=38){
			// Masking with 0xFF reads each signed byte as 0 to 255.
			product  = ndef[0]&0x000000FF;
			model    = ndef[1]&0x000000FF;
			for(int i=0;i<14;i++){
				libelle[i]= (char) (ndef[2+i]&0x000000FF);
			}
			libelle[14]='\0';
			jour    =ndef[16]&0x000000FF;
			mois    =ndef[17]&0x000000FF;
			// Two-byte fields are stored low byte first, so the higher offset is multiplied by
			// 256.
			annee   =(ndef[19]&0x000000FF)*256+(ndef[18]&0x000000FF);
			heure   =ndef[20]&0x000000FF;
			minute  =ndef[21]&0x000000FF;
			unitepoids=ndef[22]&0x000000FF;
			// Weight is stored in tenths; bytes 23 = 0x2C and 24 = 0x03 give 3*256+44 = 812, which
			// is 81.2.
			poids   =(double)((ndef[24]&0x000000FF)*256)+(ndef[23]&0x000000FF);
			poids   = poids / 10;
			graisse=(double) (((ndef[26]&0x000000FF)*256)+(ndef[25]&0x000000FF));
			graisse = graisse / 10;	
			BMI=(double) (((ndef[28]&0x000000FF)*256)+(ndef[27]&0x000000FF));
			// BMI is in hundredths, unlike the other tenths fields; bytes 0xC4 and 0x09 give 2500,
			// which is 25.00.
			BMI=BMI/100; 
			KCAL = (((ndef[30]&0x000000FF)*256)+(ndef[29]&0x000000FF));
			Hydratation = (double) (((ndef[33]&0x000000FF)*256)+(ndef[32]&0x000000FF));
			Hydratation = Hydratation / 10;
			Muscle = (double) (((ndef[35]&0x000000FF)*256)+(ndef[34]&0x000000FF));
			Muscle = Muscle / 10;
			Os	   = (double) (((ndef[37]&0x000000FF)*256)+(ndef[36]&0x000000FF));
			Os     = Os / 10;
			
			// Only these four product/model pairs are accepted; any other buffer returns false
			// without writing anything.
			if((product ==1 && model ==100)||(product ==1 && model ==1)||(product ==2 && model ==2)||(product ==3 && model ==3) ){
				
				Time Datecourante = new Time();
				Datecourante.setToNow();
				
				
				// An all-zero date is replaced with today. Android Time months start at 0, hence
				// the +1.
				if(jour == 0 && mois == 0 && annee == 0){
					jour = Datecourante.monthDay;
					mois = Datecourante.month+1;
					annee = Datecourante.year;					
				}
				// A zero hour and minute are replaced with the current time; a zero date with a
				// non-zero time keeps the tag's time.
				if(heure == 0 && minute == 0){
					heure = Datecourante.hour;
					minute = Datecourante.minute;				
				}
						
				// Produces the yyyyMMddHHmm key used for every stored reading; for example hour 9
				// and minute 5 end the key with "0905".
				String sDate = String.format("%04d%02d%02d%02d%02d",annee,mois,jour,heure,minute);
				
				// Strict parsing rejects impossible values such as month 13, so random buffer
				// contents rarely get through.
				if(isThisDateValid(sDate,"yyyyMMddHHmm" )){
					if(poids<=200){
										
										
						SQLiteDatabase db = BDD.OpenBDD();
						db.beginTransaction();
						
						// A unit byte of 0 means kilograms; any other value is stored as pounds.
						BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate,ObmeZa.TYPE_POIDS,poids,unitepoids==0?ObmeZa.UNITE_POIDS_KG:ObmeZa.UNITE_POIDS_POUND,"",1);
						BDD.AjoutDATA_fast(db,activity.getApplicationContext(),1,sDate,ObmeZa.TYPE_GRAISSE,graisse,ObmeZa.UNITE_POURCENTGRAISSE,"",1);
						
						db.setTransactionSuccessful();
						db.endTransaction();			  
						db.close();
						
						
						String NDEFTextMessage = String.format(Locale.US,
								"%1$02d/%2$02d/%3$04d %4$02d:%5$02d Weight = %6$.1f %7$s, FAT = %8$.1f, BMI = %9$.2f, KCAL = %10$d, Hydratation = %11$.1f, Muscle =%12$.1f, Bone = %13$.1f\n",
								jour,mois,annee,heure,minute,poids,(unitepoids==0?"kg":"lb"),graisse,BMI,KCAL,Hydratation,Muscle,Os);

						return true;	
					}
				}
			}
			return false;
		}
		return false;
		
	}
	
	
	/**
	 * Writes text as a single NDEF well-known Text record and returns true only if the write call
	 * finishes without throwing.
	 */
	private boolean writeTag(NfcTag tag, String text) {
		boolean mUpdateTagFlag = false;
		String lang = "en";
		byte[] textBytes = text.getBytes();
		byte[] payload = new byte[lang.length()+1+textBytes.length];
		// The Text record status byte holds the language code length, so "en" gives 2; text "Hi"
		// yields the payload [2,'e','n','H','i'].
		payload[0]=(byte) lang.getBytes().length;
		System.arraycopy(lang.getBytes(), 0, payload, 1, lang.getBytes().length);
		System.arraycopy(textBytes, 0, payload, lang.getBytes().length+1, textBytes.length);
		
		
		NdefRecord recordNFC=new NdefRecord(NdefRecord.TNF_WELL_KNOWN,NdefRecord.RTD_TEXT,new byte[0],payload);
		NdefMessage message =new NdefMessage(new NdefRecord[]{recordNFC});	    	

		try {
			// A tag that is not an NdefTag throws on the cast, which is caught below and returns
			// false.
			NdefTag NDEFTag = (NdefTag) tag;
			if (NDEFTag != null) {

				NDEFTag.writeNdefData(message.toByteArray());

				mUpdateTagFlag = true;
			}

		} catch (Exception e) {
			mUpdateTagFlag = false;
		}

		return mUpdateTagFlag;
	}
	
	/**
	 * Callbacks from the tag manager; only dataRead acts, and the rest just log.
	 */
	private final NfcTagListener mListener = new NfcTagListener() {

		@Override
		public void errorOccurred(NfcTagException e) {
			Log.d("TAPCHECK", e.getClass().getSimpleName());

		}

		@Override
		public void started() {
			Log.d("TAPCHECK", "started");

		}

		@Override
		public void stopped() {
			Log.d("TAPCHECK", "stopped");
		}

		@Override
		public void tagDetected(NfcTag tag) {
			Log.d("TAPCHECK", "tagDetected");
		}

		@Override
		public void dataRead(NfcTag tag) {
			// Storing happens on the reader thread, and the UI follow-up runs only when
			// dispatchTag reports that data was stored.
			if (dispatchTag(tag)) {
				
				RemplirBis();
			}
		}


	};

	/**
	 * Toast needs a thread with a Looper, which holds for the constructor path and the UI-thread
	 * runnable.
	 */
	private void displayMessage(String Message) {
		
		Toast.makeText(activity, Message, Toast.LENGTH_LONG).show();
	}
	/**
	 * Builds the text written to blank NDEF tags from stored values: one block per device type
	 * that has data, separated by CRLF, ending with a blank line when any block exists.
	 */
	@SuppressWarnings("deprecation")
	void PrepareImpressionResume(){
		String temp;
		String Texte ="";
		String s;
		boolean ajoutnom = true;
		//On recupere les preferences utilisateurs
		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Units are stored as strings in preferences and parsed as ints, so a non-numeric stored
		// value throws NumberFormatException.
		temp = MyPreferences.getString("UniteGlycemie", "14");
		int UniteGlycemie=Integer.parseInt(temp);
		int UniteTension=Integer.parseInt(MyPreferences.getString("UniteTension", "1"));
		int UnitePoids=Integer.parseInt(MyPreferences.getString("UnitePoids", "6"));
		int UniteTemperature=Integer.parseInt(MyPreferences.getString("UniteTemperature", "4"));
		int UniteActivite=Integer.parseInt(MyPreferences.getString("UniteActivite", "23"));
		int UniteDistance=Integer.parseInt(MyPreferences.getString("UniteDistance", "12"));
		
		// The full build lists blood pressure, glucose, thermometer, cardio, scale and pedometer;
		// the pedometer build lists only pedometer and then scale.
		if(ObmeZa.EstVersionPodometre(activity)==false){
			
			//Ajouter les données s'il y en a dans la base de données DATA, remplir la liste DataList avec les valeurs enregistrees
			ArrayList<DataItem> data = new ArrayList<DataItem>();
			BDD.LireValeurProfil(activity,1,data,DataItem.TYPE_TENSIOMETRE,2,false,1,-1);
			if(data.size()>0){
				if(Texte.length()>0)
					Texte = Texte+"\r\n";
				s = data.get(0).FormaterInformation(activity,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,ajoutnom);
				Texte = Texte+s;
				// Only the first block found receives ajoutnom true; every later block is
				// formatted with false.
				ajoutnom=false;
			}
			
			
			data = new ArrayList<DataItem>();
			BDD.LireValeurProfil(activity,1,data,DataItem.TYPE_GLUCOMETRE,2,false,1,-1);
			if(data.size()>0){
				if(Texte.length()>0)
					Texte = Texte+"\r\n";
				s = data.get(0).FormaterInformation(activity,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,ajoutnom);
				Texte = Texte+s;
				ajoutnom=false;
			}
			data = new ArrayList<DataItem>();
			BDD.LireValeurProfil(activity,1,data,DataItem.TYPE_THERMOMETRE,2,false,1,-1);
			if(data.size()>0){
				if(Texte.length()>0)
					Texte = Texte+"\r\n";
				s = data.get(0).FormaterInformation(activity,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,ajoutnom);
				Texte = Texte+s;
				ajoutnom=false;
			}
			data = new ArrayList<DataItem>();
			BDD.LireValeurProfil(activity,1,data,DataItem.TYPE_CARDIO,2,false,1,-1);
			if(data.size()>0){
				if(Texte.length()>0)
					Texte = Texte+"\r\n";
				s = data.get(0).FormaterInformation(activity,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,ajoutnom);
				Texte = Texte+s;
				ajoutnom=false;
			}
			data = new ArrayList<DataItem>();
			BDD.LireValeurProfil(activity,1,data,DataItem.TYPE_BALANCE,2,false,1,-1);
			if(data.size()>0){
				if(Texte.length()>0)
					Texte = Texte+"\r\n";
				s= data.get(0).FormaterInformation(activity,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,ajoutnom);
				Texte = Texte+s;
				ajoutnom=false;
			}
			data = new ArrayList<DataItem>();
			BDD.LireValeurProfil(activity,1,data,DataItem.TYPE_PODOMETRE,2,false,1,-1);
			if(data.size()>0){
				if(Texte.length()>0)
					Texte = Texte+"\r\n";
				s = data.get(0).FormaterInformation(activity,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,ajoutnom);
				Texte = Texte+s;
			}
			
			
		}else{//juste version podometre
			Texte ="";
			//Ajouter les données s'il y en a dans la base de données DATA, remplir la liste DataList avec les valeurs enregistrees
			ArrayList<DataItem> data2 = new ArrayList<DataItem>();
			BDD.LireValeurProfil(activity,1,data2,DataItem.TYPE_PODOMETRE,2,false,1,-1);
			if(data2.size()>0){
				if(Texte.length()>0)
					Texte = Texte+"\r\n";
				s = data2.get(0).FormaterInformation(activity,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,ajoutnom);
				Texte = Texte+s;
				ajoutnom=false;
			}
			data2 = new ArrayList<DataItem>();
			BDD.LireValeurProfil(activity,1,data2,DataItem.TYPE_BALANCE,2,false,1,-1);
			if(data2.size()>0){
				if(Texte.length()>0)
					Texte = Texte+"\r\n";
				s = data2.get(0).FormaterInformation(activity,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,ajoutnom);
				Texte = Texte+s;				
			}
			
		}
		
		if(Texte.length()>0)
			Texte = Texte+"\r\n\r\n";
		
		// Goes through SetTexteAImprimer, so accents and "∞" are removed before the text reaches a
		// tag.
		SetTexteAImprimer(Texte);

	}
	
	
	/**
	 * Returns true when the string parses strictly with the given pattern; null or unparseable
	 * input returns false.
	 */
	public boolean isThisDateValid(String dateToValidate, String dateFromat){
		 
		boolean res = false;
		
		if(dateToValidate != null){

			SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
			// With leniency off, out-of-range fields such as day 31 in a 30-day month are rejected
			// rather than rolled into the next month.
			sdf.setLenient(false);

			try {
				//if not valid, it will throw ParseException
				sdf.parse(dateToValidate);
				res = true;

			} catch (ParseException e) {
				e.printStackTrace();
				res = false;
			}
		}

		return res;
	}

	/**
	 * Stops detection and clears the manager under the instance lock, so later reader callbacks
	 * find null and return. An exception from stopDetect is only printed, and the field then stays
	 * set.
	 */
	private synchronized void closeSonyNFC() {
        try {
	        if (mNfcTagManager != null) {
	            mNfcTagManager.stopDetect();
	            mNfcTagManager = null;
	        }
		} catch (NfcTagException e) {          
			e.printStackTrace();
		}
	}
	
	private void openSonyNFC() {
		
	}
	
	//---------------------------------------------------------------------------------------
    //------------------------------------ Handler ------------------------------------------
    //---------------------------------------------------------------------------------------
    static class CloseSonyNfcHandler extends Handler {
        /**
         * A weak reference lets the handler, which may outlive this object, avoid keeping it alive
         * through its pending message.
         */
        WeakReference<TraitementNfc> mTraitementNfc;

        CloseSonyNfcHandler(TraitementNfc traitementNfc) {
            mTraitementNfc = new WeakReference<TraitementNfc>(traitementNfc);
        }

        @Override
        public void handleMessage(Message msg) {
        	TraitementNfc traitementNfc = mTraitementNfc.get();
            traitementNfc.closeSonyNFC();
        }

        public void sleep(long delayMillis) {
            // Message 0 is the only message used, so removing it first keeps at most one delayed
            // close pending.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };

    /**
     * Same delayed, single-message pattern as CloseSonyNfcHandler, but it calls openSonyNFC.
     */
    static class OpenSonyNfcHandler extends Handler {
        WeakReference<TraitementNfc> mTraitementNfc;

        OpenSonyNfcHandler(TraitementNfc traitementNfc) {
            mTraitementNfc = new WeakReference<TraitementNfc>(traitementNfc);
        }
    	

        @Override
        public void handleMessage(Message msg) {
        	TraitementNfc traitementNfc = mTraitementNfc.get();
            traitementNfc.openSonyNFC();
        }

        public void sleep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };


}
