/*
 * Settings screen for measurement units, voice output, print mode, date range and three Bluetooth
 * toggles, all kept as numeric strings in the default SharedPreferences. onCreate stores a default
 * for every missing key. onResume looks up the list preferences, registers the listener and runs
 * the change handler once per key so that every summary is set; onPause unregisters it. The
 * handler turns each stored code into summary text. In print mode 2 with no printer on record it
 * starts DeviceListActivity, and onActivityResult saves the chosen printer or falls back to mode
 * 0.
 */
package com.minotro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Parametres extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Null until onResume looks them up, and still null if the XML has no preference for the key;
	 * every summary update checks for that.
	 */
	private ListPreference		mGlycemie;
	private ListPreference		mPoids;
	private ListPreference		mTemperature;
	private ListPreference		mDistance;
	private ListPreference		mSynthese;
	private ListPreference		mImpression;
	private ListPreference		mPlageDate;
	private ListPreference		mBluetoothBPM;
	private ListPreference		mBluetoothBGM;
	private ListPreference		mBluetoothBalance;

    /**
     * Keys the change handler compares against; they spell the same strings as the literals used
     * in onCreate and onResume.
     */
    static public final String KEY_GLYCEMIE = "UniteGlycemie";
    static public final String KEY_POIDS = "UnitePoids";
    static public final String KEY_TEMPERATURE = "UniteTemperature";
    static public final String KEY_DISTANCE = "UniteDistance";
    static public final String KEY_VERSIONPODO = "VersionPodometre";

    static public final String KEY_SYNTHESE = "SyntheseVocale";
    static public final String KEY_IMPRESSION = "Impression";
    static public final String KEY_PLAGEDATE = "PlageDate";

    static public final String KEY_BTBPM = "TensioBT";
    static public final String KEY_BTBGM = "GlucoBT";
    static public final String KEY_BTBALANCE = "BalanceBT";

    // Codes de retour des activités lancées
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// The preference hierarchy must be loaded here before onResume calls
		// getPreferenceScreen().
		addPreferencesFromResource(R.xml.parametres);

		// Mise en place des valeurs par défaut
		SharedPreferences	MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor	editor = MyPreferences.edit();
		
		// An empty string marks a missing key, so a value the user already chose is left alone;
		// the defaults are numeric so that the handler's Integer.parseInt can read them.
		String	temp = MyPreferences.getString("UniteGlycemie", "");
		if (temp.length()==0)
			editor.putString("UniteGlycemie", "14");
		temp = MyPreferences.getString("UnitePoids", "");
		if (temp.length()==0)
			editor.putString("UnitePoids", "6");
		temp = MyPreferences.getString("UniteTemperature", "");
		if (temp.length()==0)
			editor.putString("UniteTemperature", "4");
		temp = MyPreferences.getString("UniteDistance", "");
		if (temp.length()==0)
			editor.putString("UniteDistance", "12");

		temp = MyPreferences.getString("SyntheseVocale", "");
		if (temp.length()==0)
			editor.putString("SyntheseVocale", "0");
		temp = MyPreferences.getString("PlageDate", "");
		if (temp.length()==0)
			editor.putString("PlageDate", "6");
		temp = MyPreferences.getString("Impression", "");
		if (temp.length()==0)
			editor.putString("Impression", "0");

		temp = MyPreferences.getString("TensioBT", "");
		if (temp.length()==0)
			editor.putString("TensioBT", "0");
		temp = MyPreferences.getString("GlucoBT", "");
		if (temp.length()==0)
			editor.putString("GlucoBT", "0");
		temp = MyPreferences.getString("BalanceBT", "");
		if (temp.length()==0)
			editor.putString("BalanceBT", "0");

		// Written in one synchronous commit before onResume runs, so the first summary pass
		// already sees every default.
		editor.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mGlycemie = (ListPreference) getPreferenceScreen().findPreference("UniteGlycemie");
		mPoids = (ListPreference) getPreferenceScreen().findPreference("UnitePoids");
		mTemperature = (ListPreference) getPreferenceScreen().findPreference("UniteTemperature");
		mDistance = (ListPreference) getPreferenceScreen().findPreference("UniteDistance");
		mSynthese = (ListPreference) getPreferenceScreen().findPreference("SyntheseVocale");
		mImpression = (ListPreference) getPreferenceScreen().findPreference("Impression");
		mPlageDate = (ListPreference) getPreferenceScreen().findPreference("PlageDate");
		mBluetoothBPM = (ListPreference) getPreferenceScreen().findPreference("TensioBT");
		mBluetoothBGM = (ListPreference) getPreferenceScreen().findPreference("GlucoBT");
		mBluetoothBalance = (ListPreference) getPreferenceScreen().findPreference("BalanceBT");
		
		// Registered here and unregistered in onPause, so the handler reacts to changes only while
		// this screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Calling the handler directly for each key fills every summary at start. For Impression
		// this pass also checks or clears the stored printer, so that work repeats on every
		// resume.
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "UniteGlycemie");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "UnitePoids");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "UniteTemperature");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "UniteDistance");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "SyntheseVocale");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "Impression");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "PlageDate");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "TensioBT");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "GlucoBT");
		onSharedPreferenceChanged(getPreferenceScreen().getSharedPreferences(), "BalanceBT");
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		int	val;
		String	Temp;
		
		// Each branch reads its value with the same fallback onCreate writes, parses it as an int
		// and shows matching text; Integer.parseInt throws NumberFormatException on a non-numeric
		// value. A key that matches no branch, such as the printer address and name written below,
		// is ignored, so the handler's own commits do not recurse.
		if (key.equals(KEY_GLYCEMIE))
		{
			// The stored unit code goes to ObmeZa.DonneUnite, and its result becomes the summary.
			val = Integer.parseInt(sharedPreferences.getString(key, "14"));
			if (mGlycemie!=null)
				mGlycemie.setSummary(ObmeZa.DonneUnite(this, val));
		}
		else if (key.equals(KEY_POIDS))
		{
			val = Integer.parseInt(sharedPreferences.getString(key, "6"));
			if (mPoids!=null)
				mPoids.setSummary(ObmeZa.DonneUnite(this, val));
		}
		else if (key.equals(KEY_TEMPERATURE))
		{
			val = Integer.parseInt(sharedPreferences.getString(key, "4"));
			if (mTemperature!=null)
				mTemperature.setSummary(ObmeZa.DonneUnite(this, val));
		}
		else if (key.equals(KEY_DISTANCE))
		{
			val = Integer.parseInt(sharedPreferences.getString(key, "12"));
			if (mDistance!=null)
				mDistance.setSummary(ObmeZa.DonneUnite(this,val));
		}
		else if (key.equals(KEY_SYNTHESE))
		{
			val = Integer.parseInt(sharedPreferences.getString(key, "0"));
			// Only the value 1 reads as active; 0 and any other number give the inactive text.
			if (val==1)
				Temp = getResources().getString(R.string.actif);
			else
				Temp = getResources().getString(R.string.inactif);
			if (mSynthese!=null)
				mSynthese.setSummary(Temp);				
		}
		else if (key.equals(KEY_IMPRESSION))
		{
			val = Integer.parseInt(sharedPreferences.getString(key, "0"));
			// Codes 0, 1 and 2 map to the three printer texts; any other code leaves the summary
			// empty.
			switch (val)
			{
			case 0:
				Temp = getResources().getString(R.string.autre_imprimante);
				break;
			case 1:
				Temp = getResources().getString(R.string.taprimante_nfc);
				break;
			case 2:
				Temp = getResources().getString(R.string.taprimante_bt);
				break;
			default:
				Temp = "";
				break;
			}
			
			// Mode 2 needs a stored printer: with no address on record DeviceListActivity is
			// started; otherwise the stored name is appended to the mode text after a space.
			if (val==2)
			{
				// Est-ce qu'une imprimante a déjà été sélectionnée ?
				SharedPreferences	MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				String	adresseTapImprimante=MyPreferences.getString("AdresseTapImprimante","");
				String	nomTapImprimante=MyPreferences.getString("NomTapImprimante", "");
				if (adresseTapImprimante.length()==0)
				{
		            // Lance l'activité de sélection du périphérique
		            Intent serverIntent = new Intent(this, DeviceListActivity.class);
		            // Because this branch also runs from onResume, the picker opens again on each
		            // resume while mode 2 has no address; a cancelled pick sets the mode back to
		            // "0" in onActivityResult, which ends that.
		            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				}
				else
				{
					Temp=Temp+" "+nomTapImprimante;
				}
			}
			else
			{
				// Vide les données de la tap imprimante
				SharedPreferences	MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor	editor = MyPreferences.edit();

				// Any mode other than 2 erases the stored printer, and since onResume calls this
				// branch, that also happens on each resume. The commit notifies the listener with
				// keys that match no branch.
				editor.putString("AdresseTapImprimante", "");
				editor.putString("NomTapImprimante", "");
				editor.commit();			
			}
			if (mImpression!=null)
				mImpression.setSummary(Temp);				
		}
		else if (key.equals(KEY_PLAGEDATE))
		{
			String Temp2;
			
			// The fallback is "0", unlike the "6" onCreate stores, but it is only reached if the
			// key is missing.
			Temp2 = String.format(Locale.US, "%1$d", 0);
			val = Integer.parseInt(sharedPreferences.getString(key, Temp2));
			// Codes are compared with BDD's period constants; a code that matches none leaves the
			// summary empty.
			switch (val)
			{
			case BDD.PERIODE_TOUT:
				Temp = getResources().getString(R.string.toutesdates);
				break;
			case BDD.PERIODE_SEMAINE:
				Temp = getResources().getString(R.string.dernieresemaine);
				break;
			case BDD.PERIODE_MOIS:
				Temp = getResources().getString(R.string.derniermois);
				break;
			case BDD.PERIODE_TRIMESTRE:
				Temp = getResources().getString(R.string.derniertrimestre);
				break;
			case BDD.PERIODE_SEMESTRE:
				Temp = getResources().getString(R.string.derniersemestre);
				break;
			case BDD.PERIODE_ANNEE:
				Temp = getResources().getString(R.string.derniereannee);
				break;
			default:
				Temp = "";
				break;
			}
			if (mPlageDate!=null)
				mPlageDate.setSummary(Temp);				
		}
		else if (key.equals(KEY_BTBPM))
		{
			// Each Bluetooth toggle follows the same rule as voice output: 1 is active, anything
			// else inactive.
			val = Integer.parseInt(sharedPreferences.getString(key, "0"));
			if (val==1)
				Temp = getResources().getString(R.string.actif);
			else
				Temp = getResources().getString(R.string.inactif);
			if (mBluetoothBPM!=null)
				mBluetoothBPM.setSummary(Temp);				
		}
		else if (key.equals(KEY_BTBGM))
		{
			val = Integer.parseInt(sharedPreferences.getString(key, "0"));
			if (val==1)
				Temp = getResources().getString(R.string.actif);
			else
				Temp = getResources().getString(R.string.inactif);
			if (mBluetoothBGM!=null)
				mBluetoothBGM.setSummary(Temp);				
		}
		else if (key.equals(KEY_BTBALANCE))
		{
			val = Integer.parseInt(sharedPreferences.getString(key, "0"));
			if (val==1)
				Temp = getResources().getString(R.string.actif);
			else
				Temp = getResources().getString(R.string.inactif);
			if (mBluetoothBalance!=null)
				mBluetoothBalance.setSummary(Temp);				
		}
	}

    /**
     * Stores the printer chosen in DeviceListActivity
     */ 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		// Only REQUEST_CONNECT_DEVICE is handled; any other request code returns without
    		// touching preferences.
    		switch (requestCode) {
	        	case REQUEST_CONNECT_DEVICE:
	        		// When DeviceListActivity returns with a device
	        		String address="";
	        		String nom="";
	        		
	        		SharedPreferences	MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	        		SharedPreferences.Editor	editor = MyPreferences.edit();
	        		// On RESULT_OK the address and name come from the returned extras; any other
	        		// result code keeps both empty and sets the print mode back to "0".
	        		if (resultCode == Activity.RESULT_OK) {
	        			// Get the device MAC address
	            		address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	            		// Get the device name
	            		nom = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
	        		}
	        		else
	        		{
	        			// C'est ce qui se passe en cas d'annulation de la sélection ... on repasse à la saisie manuelle
	        			editor.putString("Impression", "0");
	        		}
	        		// Written in both cases, so a cancelled pick also clears an older printer. The
	        		// result arrives before onResume, while the listener is unregistered, so the
	        		// onResume pass is what refreshes the print summary from these values.
	        		editor.putString("AdresseTapImprimante", address);
	        		editor.putString("NomTapImprimante", nom);
	        		editor.commit();
	        		break;
    		}
    		return;
    }
}
