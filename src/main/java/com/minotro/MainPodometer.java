/*
 * Main dashboard activity of a pedometer and weight tracker: it may ask for a stored password,
 * styles seven buttons, slides the value blocks in from the screen edges and fills them from the
 * latest stored records. onCreate builds everything and calls Remplir, and onResume calls Remplir
 * again, so the values refresh whenever the screen returns to the front. Button clicks go through
 * onClick, which opens a chart when records exist or an entry screen when they do not. On SDK 10
 * and above the activity also runs NFC foreground dispatch, enabled in onResume and disabled in
 * onPause, and builds a TraitementNfc handler for the launch intent and for every new intent.
 */
package com.minotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

public class MainPodometer extends Activity implements View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener{
	
	
    /**
     * Log tag used by the onNewIntent trace.
     */
    private static final String TAG = "ObmeZa";

	/**
	 * Request code checked in onActivityResult; a result under this code other than RESULT_OK
	 * closes the activity.
	 */
	private  static final int VALIDATIONMOTPASSE=1;
	
	/**
	 * Handler for the NFC data of the current intent; replaced by a new instance on each
	 * onNewIntent, and only set on SDK 10 and above.
	 */
	TraitementNfc	GereNfc;
	
	 /**
	  * Stays null below SDK 10; onResume and onPause repeat the same SDK check before they use it.
	  */
	 NFCForegroundUtil nfcForegroundUtil = null;
	 
	 
	 


	
	/**
	 * Takes the bytes of S in the platform default encoding, decodes them as UTF-8, re-encodes the
	 * characters as ISO-8859-1 and builds a string from those bytes with the default charset
	 * again; characters outside Latin-1 become the encoder's replacement byte.
	 */
	String  Convert( String S)
	{
		Charset utf8charset = Charset.forName("UTF-8");	
		Charset iso88591charset = Charset.forName("ISO-8859-1");	
		ByteBuffer inputBuffer = ByteBuffer.wrap(S.getBytes());

	
		// decode UTF-8
		CharBuffer data = utf8charset.decode(inputBuffer);

		// encode ISO-8859-1
		ByteBuffer outputBuffer = iso88591charset.encode(data);
		byte[] outputData = outputBuffer.array();
		
		return new String(outputData);
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences AppPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
				
		// Marks in the shared preferences that this pedometer screen has run; commit writes
		// synchronously, before the password check.
		SharedPreferences.Editor editor = AppPreferences.edit();
		editor.putBoolean("VersionPodometre",true);	
		editor.commit();
		
		String MotPasse = AppPreferences.getString("MotPasse", "");
		
		// The dialog only appears when a non-empty password is stored. show() does not block, so
		// the layout below is built anyway; the dialog cannot be dismissed with back, and the
		// activity closes on a wrong entry or on cancel.
		if (MotPasse.length()>0)
		{
			 AlertDialog.Builder alert = new AlertDialog.Builder(this);

			  final EditText input = new EditText(this);
			  input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			  alert.setView(input);

			  String titre =  getResources().getString(R.string.titremdp);
			  String message = getResources().getString(R.string.mdptxt);
			  String ok = getResources().getString(R.string.validertxt);
			  String annuler = getResources().getString(R.string.quittertxt);
			  
			  alert.setTitle(titre);
			  alert.setMessage(message);
			  alert.setCancelable(false);
			  alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			  
				// The stored password is read again when the button is pressed; any mismatch,
				// including an empty entry, finishes the activity, and a match only closes the
				// dialog.
				SharedPreferences AppPreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
			String MotPasse = AppPreferences.getString("MotPasse", "");
		
			 	String MotPasse1 = input.getText().toString();
				if (MotPasse1.contentEquals(MotPasse)==false)
				{
					finish();					
				}
			 
			  }
			 });

			  alert.setNegativeButton(annuler, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
				  	finish();
			  }
			  });

			  alert.show();
		}
		
		
		setContentView(R.layout.principal_portrait_bw);

		// One asset font is shared by all seven buttons, and each routes its clicks to onClick, so
		// a button only does something if its id is handled there.
		Typeface type = Typeface.createFromAsset(getAssets(),"tt0001m_.ttf"); 
		Button t= (Button)findViewById(R.id.main_pas);
		t.setTypeface(type);
		t.setOnClickListener(this);
		t= (Button)findViewById(R.id.main_pasactifs);
		t.setTypeface(type);
		t.setOnClickListener(this);
		
		t= (Button)findViewById(R.id.main_calorie);
		t.setTypeface(type);
		t.setOnClickListener(this);
		
		t= (Button)findViewById(R.id.main_dist);
		t.setTypeface(type);
		t.setOnClickListener(this);
		
		t= (Button)findViewById(R.id.main_poids);
		t.setTypeface(type);
		t.setOnClickListener(this);
		
		t= (Button)findViewById(R.id.main_globe);
		t.setTypeface(type);
		t.setOnClickListener(this);
		
		t= (Button)findViewById(R.id.main_profil);
		t.setTypeface(type);
		t.setOnClickListener(this);
		
	
		
		// Screen width in pixels sets the start offsets: on a 720 px screen the left column starts
		// at -360, the right column at +360, the log block at +720 and the title at -720, and all
		// slide into place over one second.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// define the animation
		Animation animation = new TranslateAnimation(
		    -metrics.widthPixels / 2, 0, 0, 0);
		// animation duration 1 sec
		animation.setDuration(1000);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_nbpas);
		rl.startAnimation(animation);
		rl= (RelativeLayout) findViewById(R.id.rl_calories);
		rl.startAnimation(animation);
		rl= (RelativeLayout) findViewById(R.id.rl_poids);
		rl.startAnimation(animation);
		
		animation = new TranslateAnimation(
			    metrics.widthPixels / 2, 0, 0, 0);
		animation.setDuration(1000);
		rl= (RelativeLayout) findViewById(R.id.rl_nbpasactifs);
		rl.startAnimation(animation);
		rl= (RelativeLayout) findViewById(R.id.rl_distance);
		rl.startAnimation(animation);
		rl= (RelativeLayout) findViewById(R.id.rl_globe);
		rl.startAnimation(animation);
		
		animation = new TranslateAnimation(
			    metrics.widthPixels, 0, 0, 0);
		animation.setDuration(1000);
		LinearLayout rl2 = (LinearLayout) findViewById(R.id.rl_carnet);
		rl2.startAnimation(animation);
		
		animation = new TranslateAnimation(
			    - metrics.widthPixels, 0, 0, 0);
		animation.setDuration(1000);
		rl2 = (LinearLayout) findViewById(R.id.rl_titre);
		rl2.startAnimation(animation);
		
		
		// Buttons plus every value, unit and date label, handed together to the shared font-size
		// helper.
		int[] listid = {R.id.main_poids,R.id.main_globe,R.id.main_pas,R.id.main_pasactifs,R.id.main_calorie,R.id.main_dist,
				R.id.val_poids,R.id.val_calorie,R.id.val_pas,R.id.val_pasactifs,R.id.val_dist,
				R.id.unit_poids,R.id.unit_calorie,R.id.unit_pas,R.id.unit_pasactifs,R.id.unit_dist,
				R.id.date_poids,R.id.date_calorie,R.id.date_pas,R.id.date_pasactifs,R.id.date_dist,R.id.main_profil
						};
		
		ObmeZa.RectifierTaillePolice(this,listid,true,null);
		
		// At this point t holds the profile button; its tree observer reports layouts of the whole
		// window, and the listener is never removed, so onGlobalLayout runs after every layout
		// pass.
		ViewTreeObserver vto = t.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this); 
		
		
		ImageView v = ((ImageView)findViewById(R.id.main_titre));
		v.setOnClickListener(this);
		
		
	PubGoogle(this);
	
	
		
	
	// Below SDK 10 the NFC setup is skipped, which leaves nfcForegroundUtil null and GereNfc
	// unset.
	if( android.os.Build.VERSION.SDK_INT >= 10) {
		 	nfcForegroundUtil = new NFCForegroundUtil(this);
		    
		    String s = getResources().getString(R.string.DonneesTransferees);
		    GereNfc= new TraitementNfc(this,false,getIntent(),s);
	}
	
	// Fills the values now; on first start onResume fills them once more right after.
	Remplir();

	
	}
	
	 @Override
	    public void onNewIntent(Intent intent) {
	        Log.d(TAG,"onNewIntent()");
	        // setIntent makes later getIntent calls return this intent, and a fresh TraitementNfc
	        // is built from it.
	        setIntent(intent);
	        
	        if( android.os.Build.VERSION.SDK_INT >= 10) {
	        String s = getResources().getString(R.string.DonneesTransferees);
	        GereNfc= new TraitementNfc(this,false,intent,s);
	        }
	    }
	
	 @Override
		public void onGlobalLayout() {
			
		 	// Only the six data buttons are checked; the profile button keeps its size.
		 	int []id = {R.id.main_poids,R.id.main_globe,R.id.main_pas,R.id.main_pasactifs,R.id.main_calorie,R.id.main_dist};
			for(int i=0;i<id.length;i++)
			{
				Button t = (Button)findViewById(id[i]);
		
				// A label with a space may wrap onto two lines, while a single word must fit on
				// one.
				int nblignemax=1;
				if (t.getText().toString().contains(" "))
				{
					nblignemax=2;
				}
			
				Log.d("resize",t.getText().toString()+"("+t.getLineCount()+") : "+t.getTextSize());
				// Shrinks by one pixel per pass; setTextSize causes a new layout, which calls this
				// method again, so a 30 px button on three lines goes to 29, then 28 and so on
				// until it fits its allowed line count.
				if (t.getLineCount()>nblignemax)
				{
					t.setTextSize(TypedValue.COMPLEX_UNIT_PX,t.getTextSize()-1);
				}
			}
	}
	
	/**
	 * True when the current resources return the French text for the settings label, which means
	 * the French translation is in use.
	 */
	static boolean Francais( Activity a)
	{
		return (a.getResources().getString(R.string.parametrage)).contentEquals("Param\u00e9trages");
	}
	
	 static void PubGoogle(Activity Ac)
	 {
	 }
	
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared helper fills the menu, and its result is passed to the default
		// implementation.
		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu,this ));

	}
	
	 /**
	  * Delegates to the shared menu handler and falls back to the default handling only when that
	  * handler returns false.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 //	Handle item selection
		 if (ObmeZa.OptionsItemSelected(item,this)==true)
		 	return true;
		 else
		 	return super.onOptionsItemSelected(item);
		}
	

	@Override
	protected void onResume() {          
			
		super.onResume();
		if( android.os.Build.VERSION.SDK_INT >= 10) {

			// Foreground dispatch is enabled only when the device has an NFC adapter; if NFC is
			// switched off, the user gets a toast and is sent to the wireless settings screen.
			if (nfcForegroundUtil.getNfc() != null)
			{
			      nfcForegroundUtil.enableForeground();

			    	
			    	if ( nfcForegroundUtil.getNfc().isEnabled()==false)
			    	{
			    		String msg  = getResources().getString(R.string.MessageNfc);
			    		Toast.makeText(getApplicationContext(),msg,
			     	           Toast.LENGTH_LONG).show();
			    		
			    		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			         	startActivity(intent);
			    	}
			}
		}
		
	
		// Refreshes the dashboard each time the activity comes back to the front, for example
		// after an entry screen opened from onClick.
		Remplir();
	}

	
	 @Override
	 protected void onPause() { 
	 if( android.os.Build.VERSION.SDK_INT >= 10) {
		if (nfcForegroundUtil.getNfc() != null)
	 	{
		       // Dispatch is turned off before super.onPause, while the activity is still in the
		       // foreground.
		       nfcForegroundUtil.disableForeground();
	 	}
	 }
				  
	 super.onPause();
	 }

	/**
	 * Maps each menu id to its activity and slides it in with the in/out animations, except the
	 * about screen, which keeps the default transition; every path, an unknown id included,
	 * returns true.
	 */
	static boolean  OptionsItemSelected(MenuItem item,Activity a){
		 //	Handle item selection
		    switch (item.getItemId()) {
		    
	    
		    case ObmeZa.MENU_PROFIL:
		        Intent i = new Intent(a, Profil.class);
	         	a.startActivity(i);
	         	a.overridePendingTransition(R.anim.in,R.anim.out);
		        return true;
		    case ObmeZa.MENU_PARAM:
		    	 i = new Intent(a, Parametres.class);
		         a.startActivity(i);
		         a.overridePendingTransition(R.anim.in,R.anim.out);
		        return true;	        
		    case ObmeZa.MENU_AIDE:
		    	 i = new Intent(a, Infomedicale.class);
		         a.startActivity(i);
		         a.overridePendingTransition(R.anim.in,R.anim.out);
		        return true;
		    case ObmeZa.MENU_RAPPEL:
		    	 i = new Intent(a, Rappel.class);
		         a.startActivity(i);
		         a.overridePendingTransition(R.anim.in,R.anim.out);
		        return true;
			    case ObmeZa.MENU_COMMENTAIRE:
			    	 i = new Intent(a, Commentaire.class);
			         a.startActivity(i);
			         a.overridePendingTransition(R.anim.in,R.anim.out);
			        return true;
			    case ObmeZa.MENU_APROPOS:
			    	 i = new Intent(a, APropos.class);
			         a.startActivity(i);
			        return true;
		    
		    }
		   
		    return true;
	}
	 
	@Override
	 public void onClick(View v)
	  {
		int id = v.getId();
		if( id == R.id.main_profil)
		{
			// The profile button opens the health log with TypeInfo 18.
			Intent i = new Intent(MainPodometer.this, CarnetSantePodometre.class);  
			int lItemSelected=18;
			i.putExtra("TypeInfo", lItemSelected);				
			startActivity(i);
			overridePendingTransition(R.anim.in,R.anim.out);
		}
			else
		{
		
			if( id == R.id.main_globe)
			{
						Intent i = new Intent(this, Communaute.class);
						
						startActivity(i);
						overridePendingTransition(R.anim.in,R.anim.out);
			}
			else
			{
			
				// Active steps and calories open the same pedometer chart, TypeInfoPodo 0, once
				// pedometer data exists; with no data the user lands on the activity entry screen
				// instead.
				if(( id == R.id.main_pasactifs)||( id == R.id.main_calorie) )
				{
					Intent i;
					if( BDD.PresenceData(this, 1,DataItem.TYPE_PODOMETRE)==true)
					{				
					i = new Intent(this, Graphique.class);
					i.putExtra("TypeInfo", DataItem.TYPE_PODOMETRE);
					i.putExtra("TypeInfoPodo", 0);
					}
					else
					{
					i = new Intent(this, AddActivite.class);
					}
					
					 startActivity(i);
					 overridePendingTransition(R.anim.in,R.anim.out);
				}
				else
				{
					// Same choice as above, with TypeInfoPodo 2 for steps.
					if( id == R.id.main_pas)
					{	
						Intent i;
						if( BDD.PresenceData(this, 1,DataItem.TYPE_PODOMETRE)==true)
						{				
							i = new Intent(this, Graphique.class);
							i.putExtra("TypeInfo", DataItem.TYPE_PODOMETRE);
							i.putExtra("TypeInfoPodo", 2);
						}
						else
						{
							i = new Intent(this, AddActivite.class);
						}
						
						 startActivity(i);
						 overridePendingTransition(R.anim.in,R.anim.out);
					}
					else
					{
						// Same choice again, with TypeInfoPodo 3 for distance.
						if( id == R.id.main_dist)
						{
							Intent i;
							if( BDD.PresenceData(this, 1,DataItem.TYPE_PODOMETRE)==true)
							{				
								i = new Intent(this, Graphique.class);
								i.putExtra("TypeInfo", DataItem.TYPE_PODOMETRE);
								i.putExtra("TypeInfoPodo", 3);
							}
							else
							{
								i = new Intent(this, AddActivite.class);
							}
							
							 startActivity(i);
							 overridePendingTransition(R.anim.in,R.anim.out);
						}
						else
						{
							// Weight uses the scale records: a chart with no sub-type when data
							// exists, the scale entry screen otherwise; any other id, such as the
							// title image, does nothing.
							if( id == R.id.main_poids)
							{
								Intent i;
								if( BDD.PresenceData(this, 1,DataItem.TYPE_BALANCE)==true)
								{				
									i = new Intent(this, Graphique.class);
									i.putExtra("TypeInfo", DataItem.TYPE_BALANCE);
									
								}
								else
								{
									i = new Intent(this, AddBalance.class);
								}
								
								 startActivity(i);
								 overridePendingTransition(R.anim.in,R.anim.out);
							}
						
						}
					}
				}
			}
		}
	}
	
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

			// Any result other than RESULT_OK under this request code closes the activity, a
			// cancel included.
			if( requestCode==MainPodometer.VALIDATIONMOTPASSE)
			{
				if (resultCode != Activity.RESULT_OK)
				{
					finish();
				}
			}
			
		}
		
		/**
		 * Reads the unit choices and the latest weight and pedometer records, then writes the
		 * value, unit and date labels; a block with no record keeps its current text.
		 */
		void Remplir()
		{
			SharedPreferences MyPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			String temp;
			// Units are stored as strings and parsed, falling back to 6, 23 and 12 when unset; a
			// non-numeric stored value makes parseInt throw NumberFormatException.
			temp = MyPreferences.getString("UnitePoids", "6");
			int UnitePoids =Integer.parseInt(temp);			
			
			temp = MyPreferences.getString("UniteActivite", "23");
			int UniteActivite =Integer.parseInt(temp);
			
			temp = MyPreferences.getString("UniteDistance", "12");
			int UniteDistance =Integer.parseInt(temp);
			
			ArrayList<DataItem> data = new ArrayList<DataItem>();
			// Only the first item of the filled list is shown.
			BDD.LireValeurProfil(this,1, data,DataItem.TYPE_BALANCE,2,false,1,-1);
			if (data.size()>0)
			{
				TextView  Libelle= (TextView) findViewById(R.id.val_poids);
				// Weight slot 0 is converted from its stored unit to the chosen one and printed
				// with one decimal and a dot separator, so 72.46 becomes 72.5 in every locale.
				String valeur =String.format(Locale.US, "%1$.1f",ObmeZa.ConvertirUnite(data.get(0).getVal(0),
							data.get(0).getUnite(0),UnitePoids));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.unit_poids);
				valeur=String.format(Locale.US,"%1s",ObmeZa.DonneUnite(this,UnitePoids));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.date_poids);
				// The date prints as day/month with month+1, so monthDay 5 and month 2 give 5/3.
				valeur=String.format(Locale.US,"%1$d/%2$d",data.get(0).GetTime().monthDay,data.get(0).GetTime().month+1);
				Libelle.setText(valeur);
				
			}
			
			
			data = new ArrayList<DataItem>();
			BDD.LireValeurProfil(this,1, data,DataItem.TYPE_PODOMETRE,2,false,1,-1);
			
			if (data.size()>0)
			{
				// Pedometer record slots: 1 is calories, always shown in kcal; 3 is distance in
				// the chosen unit; 2 is steps; 0 is active steps.
				TextView  Libelle= (TextView) findViewById(R.id.val_calorie);
				String valeur = String.format(Locale.US, "%1$.1f",ObmeZa.ConvertirUnite(data.get(0).getVal(1),
						data.get(0).getUnite(1),ObmeZa.UNITE_ENERGIE_KCAL));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.unit_calorie);
				valeur=String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this,ObmeZa.UNITE_ENERGIE_KCAL));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.val_dist);
				valeur=String.format(Locale.US,"%1$.1f",ObmeZa.ConvertirUnite(data.get(0).getVal(3),
							data.get(0).getUnite(3),UniteDistance));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.unit_dist);
				valeur=String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this,UniteDistance));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.val_pas);
				// Step counts use the no-unit conversion and %.0f, so 1234.6 prints as 1235.
				valeur=String.format(Locale.US,"%1$.0f",ObmeZa.ConvertirUnite(data.get(0).getVal(2),
						data.get(0).getUnite(2),ObmeZa.UNITE_SANS));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.unit_pas);
				valeur=String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this,ObmeZa.UNITE_PAS));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.val_pasactifs);
				valeur=String.format(Locale.US,"%1$.0f",ObmeZa.ConvertirUnite(data.get(0).getVal(0),
						data.get(0).getUnite(0),ObmeZa.UNITE_SANS));
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.unit_pasactifs);
				valeur=String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this,ObmeZa.UNITE_PAS));
				Libelle.setText(valeur);
				
				// All four pedometer dates come from the same record time.
				Libelle= (TextView) findViewById(R.id.date_pas);
				valeur=String.format(Locale.US,"%1$d/%2$d",data.get(0).GetTime().monthDay,data.get(0).GetTime().month+1);
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.date_pasactifs);
				valeur=String.format(Locale.US,"%1$d/%2$d",data.get(0).GetTime().monthDay,data.get(0).GetTime().month+1);
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.date_calorie);
				valeur=String.format(Locale.US,"%1$d/%2$d",data.get(0).GetTime().monthDay,data.get(0).GetTime().month+1);
				Libelle.setText(valeur);
				
				Libelle= (TextView) findViewById(R.id.date_dist);
				valeur=String.format(Locale.US,"%1$d/%2$d",data.get(0).GetTime().monthDay,data.get(0).GetTime().month+1);
				Libelle.setText(valeur);
				
			
			}
	}

}
