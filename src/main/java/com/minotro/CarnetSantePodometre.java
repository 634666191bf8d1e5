/*
 * Shows the latest podometer and weight readings of profile 1 on six tappable tiles, with a
 * history list below whose long-press menu sends, texts, prints or deletes entries. onResume
 * reloads unit preferences and calls Remplir, which queries BDD three times into the shared data
 * field: it fills the tiles from the first two results and binds the list to the third. Speech is
 * off until the engine check in onActivityResult and the onInit callback both succeed; onInit then
 * calls Remplir again so the readings are spoken. A scale link is started on a background thread
 * when the BalanceBT preference is 1, and is stopped in onDestroy.
 */
package com.minotro;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fromtw.android.tools.TextProgressBar;
import com.norvefen.android.bt.BlueToothActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class CarnetSantePodometre extends BlueToothActivity implements View.OnClickListener,
		TextToSpeech.OnInitListener, ViewTreeObserver.OnGlobalLayoutListener {

	private final static String TAG = "ObmeZa";

    /**
     * Replaced by each query in Remplir. After Remplir returns, it holds the rows bound to the
     * list, which onContextItemSelected indexes by list position.
     */
    private ArrayList<DataItem> data = null;				// Données a afficher
    private DataListAdapter adapter;
    NFCForegroundUtil nfcForegroundUtil = null;				// Gestion NFC
    TraitementNfc GereNfc;
	/**
	 * Unit codes read from preferences in onResume and Remplir, and passed to conversions, list
	 * rows and menu actions.
	 */
	int UniteGlycemie;
	int UniteTension;
    int UnitePoids;
    int UniteTemperature;
    int UniteActivite;
    int UniteDistance;
	static final int INIT_TTS = 1;
	TextToSpeech mTts = null;
	/**
	 * True only after the speech engine has reported success in onInit; Vocaliser speaks nothing
	 * while it is false.
	 */
	boolean Vocalisation = false;
	BalanceBluetooth Bal = null;
	BluetoothListener BalanceListener = null;
	Thread ThreadBalance = null;
	Handler handler = null;
	boolean Balancebluetooth;
	private TextProgressBar aProgressBar = null;
	/**
	 * Entry type whose history fills the list; it comes from the launching intent and defaults to
	 * 18.
	 */
	private int TypeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Read before any query, because Remplir uses it for the list query.
		TypeInfo = getIntent().getIntExtra("TypeInfo", 18);

        setContentView(R.layout.carnet_podometer);

        // Fonte spéciale
        Typeface type = Typeface.createFromAsset(getAssets(), "tt0001m_.ttf");
        Button Lbl = (Button)findViewById(R.id.main_pas);
        Lbl.setTypeface(type);
        Lbl.setOnClickListener(this);
        Lbl = (Button)findViewById(R.id.main_pasactifs);
        Lbl.setTypeface(type);
        Lbl.setOnClickListener(this);
        Lbl = (Button)findViewById(R.id.main_calorie);
        Lbl.setTypeface(type);
        Lbl.setOnClickListener(this);
        Lbl = (Button)findViewById(R.id.main_dist);
        Lbl.setTypeface(type);
        Lbl.setOnClickListener(this);
        Lbl = (Button)findViewById(R.id.main_poids);
        Lbl.setTypeface(type);
        Lbl.setOnClickListener(this);
        Lbl = (Button)findViewById(R.id.main_imc);
        Lbl.setTypeface(type);
        Lbl.setOnClickListener(this);

		// Gestion NFC

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			nfcForegroundUtil = new NFCForegroundUtil(this);

			// Initialisation du NFC
			String transferode = getResources().getString(R.string.DonneesTransferees);
			GereNfc = new TraitementNfc(this,true,getIntent(),transferode);
		}

		// Vocalisation
		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		String temp = MyPreferences.getString("SyntheseVocale","0");
		int p = Integer.parseInt(temp);

        Vocalisation = (p == 1);

		// Activation de la synthèse vocale
        if(Vocalisation) {
			// Reset so nothing is spoken before the engine exists; onInit sets it back to true
			// once the check and initialisation both succeed.
			Vocalisation = false;
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, INIT_TTS);
		}

		// A preference value other than "1" leaves the scale unused and hides its progress bar.
		Balancebluetooth = (Integer.parseInt(MyPreferences.getString("BalanceBT","0"))==1);

		if(Balancebluetooth) StartBalance();
		else {
			aProgressBar = (TextProgressBar) findViewById(R.id.progressBar);
			aProgressBar.setVisibility(View.GONE);
		}

		int ids[] = {R.id.val_pas,R.id.val_pasactifs,R.id.val_calorie,R.id.val_dist,R.id.val_poids,R.id.val_imc,
					 R.id.main_pas,R.id.main_pasactifs,R.id.main_calorie,R.id.main_dist,R.id.main_poids,R.id.main_imc,
					 R.id.unit_pas,R.id.unit_pasactifs,R.id.unit_calorie,R.id.unit_dist,R.id.unit_poids,R.id.unit_imc,
					 R.id.date_pas,R.id.date_pasactifs,R.id.date_calorie,R.id.date_dist,R.id.date_poids,R.id.date_imc};

		ObmeZa.RectifierTaillePolice(this,ids,true,null);

		// On retaille les fontes si le texte est trop grand
		ViewTreeObserver viewTreeObserver = Lbl.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
	}

	// Creation du menu des options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu, this));
	}

	// Le menu des options a été selectionné
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(ObmeZa.OptionsItemSelected(item, this))  return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();

		// Each tile opens the chart when profile 1 already has data of its type, and the matching
		// entry form otherwise. TypeInfoPodo picks the series: 2 for steps, 3 for distance, 0 for
		// active steps and calories.
		if(id == R.id.main_pas) {
			if(BDD.PresenceData(this, 1, DataItem.TYPE_PODOMETRE)) {
				intent = new Intent(this, Graphique.class);
				intent.putExtra("TypeInfo",DataItem.TYPE_PODOMETRE);
				intent.putExtra("TypeInfoPodo",2);
			}
			else intent = new Intent(this, AddActivite.class);
			startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if(id == R.id.main_poids || id == R.id.main_imc) {
			if(BDD.PresenceData(this, 1, DataItem.TYPE_BALANCE)) {
				intent = new Intent(this, Graphique.class);
				intent.putExtra("TypeInfo",DataItem.TYPE_BALANCE);
			}
			else intent = new Intent(this, AddBalance.class);
			startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if(id == R.id.main_dist) {
			if(BDD.PresenceData(this, 1, DataItem.TYPE_PODOMETRE)) {
				intent = new Intent(this, Graphique.class);
				intent.putExtra("TypeInfo",DataItem.TYPE_PODOMETRE);
				intent.putExtra("TypeInfoPodo",3);
			}
			else intent = new Intent(this, AddActivite.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if(id == R.id.main_pasactifs || id == R.id.main_calorie) {
			if(BDD.PresenceData(this, 1, DataItem.TYPE_PODOMETRE)) {
				intent = new Intent(this, Graphique.class);
				intent.putExtra("TypeInfo",DataItem.TYPE_PODOMETRE);
				intent.putExtra("TypeInfoPodo",0);
			}
            else intent = new Intent(this, AddActivite.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}
	
	// La taille de la fenetre a été modifiée
	@Override
	public void onGlobalLayout() {

		// On s'assure que les textes tiennent dans leur zone

		int idstext[] = {R.id.val_pas,R.id.val_pasactifs,R.id.val_calorie,R.id.val_dist,R.id.val_poids,R.id.val_imc}; 
		int j;

		for(j=0;j<idstext.length;j++) {

			TextView Lbl = (TextView)findViewById(idstext[j]);

			if(Lbl != null) {

				int nblignemax = 1;

				Lbl.getLineCount();

				Log.d("resize",Lbl.getText().toString()+"("+Lbl.getLineCount()+") : "+Lbl.getTextSize());

				if (Lbl.getLineCount() > nblignemax) {

					Lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX,Lbl.getTextSize()-1);
				}
			}
		}

		int idsbutton[] = {R.id.main_pas,R.id.main_pasactifs,R.id.main_calorie,R.id.main_dist,R.id.main_poids,R.id.main_imc};

		for(j=0;j<idsbutton.length;j++) {
			Button ButtonLblj = (Button)findViewById(idsbutton[j]);

			if(ButtonLblj != null) {
				Layout layout = ButtonLblj.getLayout();
				if (layout != null) {
					int nblignes = layout.getLineCount();
					if (nblignes > 0) {
						// Only the last line is checked for an ellipsis, because that is where a
						// truncated single-line button text ends.
						if (layout.getEllipsisCount(nblignes - 1) > 0) {
							Log.d("resize",ButtonLblj.getText().toString() + "(contient ...) : " + ButtonLblj.getTextSize());

							// Once any button shows an ellipsis, all six are set together to one
							// pixel below the truncated button's size, read before it shrinks. The
							// row of tiles therefore keeps one size.
							float taille = ButtonLblj.getTextSize() - 1;
							for(int i=0;i<idsbutton.length;i++) {

								Button ButtonLbli = (Button)findViewById(idsbutton[i]);

								ButtonLbli.setTextSize(TypedValue.COMPLEX_UNIT_PX, taille);
							}
						}
					}
				}
			}
		}
	}
	
	// Menu contextuel

	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		String Titremenu = getResources().getString(R.string.Titremenu); 
		String[] menuItems_ = getResources().getStringArray(R.array.menucarnet);

	    for (int i = 0; i<menuItems_.length; i++) menu.add(Menu.NONE, i, i, menuItems_[i]);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean traite = false;

		// Positions are checked against data, the same list the adapter shows, so a stale position
		// returns false and no action runs.
		if(data != null) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			int position = info.position;

			String Texte="";
			String s;

			if((position < 0) || (position >= data.size())) return traite;

			traite = true;

			// A date-break row stands for its whole day, so the text passed to the action gathers
			// every entry up to the next break. For any other row Texte stays empty.
			if(data.get(position).getType()==DataItem.TYPE_RUPTUREDATE) {

				// Concatenation pour mail et sms

				position++;
				DataItem current = null;

				String[] mois = new DateFormatSymbols().getMonths();

				// A break that is the last row has no entries under it, so the menu action is
				// skipped.
				if(position < data.size()) current = data.get(position);
				else current = null;

				if(current == null) return false;

				HashMap<String, String> User = new HashMap<String, String>();

				BDD.LireProfil(1, User);

				// The greeting with the name and first name is added only when profile 1 exists.
				if(!User.isEmpty()) {
					s = getResources().getString(R.string.debutmail);
					Texte+=s+" "+User.get("nom")+" "+User.get("prenom")+"\r\n\r\n";
				}

				// Header: day on two digits, month name in capitals, year on four digits. The
				// month field is used as an index into the month-name array, so it counts from
				// zero.
				s = String.format(Locale.US,"%1$02d %2$s %3$04d",current.GetTime().monthDay,mois[current.GetTime().month].toUpperCase(),current.GetTime().year);
				Texte+=s+"\r\n\r\n";

				// Each entry adds an "HH:MM :" line followed by its value in the current units.
				// current is only advanced while position is still inside the list, so the
				// position test is what ends the loop at the end of the data.
				while((position<data.size())&&(current.getType()!=DataItem.TYPE_RUPTUREDATE)) {
					s = String.format(Locale.US,"%1$02d:%2$02d :",current.GetTime().hour,current.GetTime().minute);
					Texte+=s+"\r\n";
					Texte+=current.LibelleValeur(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance)+"\r\n";
					position++;
					if(position<data.size()) current = data.get(position);
				}
			}

			switch (item.getItemId()) {
			case 0:
				// The action is applied to the row that was pressed (info.position), not to the
				// advanced position used to build the text.
				data.get(info.position).Envoyer(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,Texte);
		        break;
			case 1:
				data.get(info.position).SMS(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,Texte);
		        break;
			case 2:
				data.get(info.position).Imprimer(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,Texte);
		        break;
			case 3:
				data.get(info.position).Supprimer(getApplicationContext());
				// The list is rebuilt after a delete so that the tiles and data match the database
				// again.
				Remplir();
		        break;
			default:
				break;
			}
		}
		return traite;
	}

	// Resultat d'une activité (synthèse vocale)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == INIT_TTS) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// The activity is its own init listener; speech is enabled only when onInit
				// reports success.
				mTts = new TextToSpeech(this,this);
			} else {
				Intent installIntent = new Intent();
				// When the engine check fails, the install screen is opened and no engine is
				// created, so speech stays off for this screen.
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			Vocalisation = true;
			Remplir();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Foreground NFC dispatch is turned on only when the device has an adapter. If the
			// adapter is present but switched off, a message is shown and the wireless settings
			// are opened.
			if(nfcForegroundUtil.getNfc() != null) {

				nfcForegroundUtil.enableForeground();

				if(!nfcForegroundUtil.getNfc().isEnabled()) {
					String s = getResources().getString(R.string.MessageNfc);
					Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		}

		// Units are read again on each resume so that changes made in the settings take effect.
		// The values are stored as strings, so a non-numeric value would throw in parseInt.
		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		String temp = MyPreferences.getString("UniteGlycemie","14");
		UniteGlycemie = Integer.parseInt(temp);
		UniteTension = Integer.parseInt(MyPreferences.getString("UniteTension","1"));
		UnitePoids = Integer.parseInt(MyPreferences.getString("UnitePoids","6"));
		UniteTemperature = Integer.parseInt(MyPreferences.getString("UniteTemperature","4"));
		UniteActivite = Integer.parseInt(MyPreferences.getString("UniteActivite","23"));

		Remplir();
	}

	// Traitement NFC de la nouvelle intention
	@Override
	public void onNewIntent(Intent intent) {

		Log.d(TAG, "onNewIntent()");

		// Replaces the stored intent so that getIntent, which is passed to TraitementNfc, returns
		// the NFC intent just received.
		setIntent(intent);
		
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			String transferode = getResources().getString(R.string.DonneesTransferees);
			GereNfc = new TraitementNfc(this,true,getIntent(),transferode);
		}

	}

	@Override
	public void onPause() {
		
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			if(nfcForegroundUtil.getNfc() != null) {
				// Turned off before super.onPause, the counterpart of enableForeground in
				// onResume.
				nfcForegroundUtil.disableForeground();
			}
		}
        super.onPause();
	}

	@Override
	public void onDestroy() {
		
		if(mTts != null) {
			// The engine is stopped and released here, since it is created only after the engine
			// check.
			mTts.stop();
			mTts.shutdown();
		}

		TerminerConnexionBalance();

		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
	}

	// On parcourt la base de donnee pour afficher les dernieres valeurs
	// Cette liste est affichée grace à l'adapter

	void Remplir() {

		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		String temp = MyPreferences.getString("UnitePoids","6");
		UnitePoids = Integer.parseInt(temp);

		UniteActivite = Integer.parseInt(MyPreferences.getString("UniteActivite","23"));
		UniteDistance = Integer.parseInt(MyPreferences.getString("UniteDistance","12"));

		data = new ArrayList<DataItem>();

		// Poids / IMC le plus recent

		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_BALANCE, 2, false, 1, -1);

		if(data.size()>0) {
            TextView Libelle;
            String s;

            Libelle = (TextView)findViewById(R.id.val_poids);

			s = String.format(Locale.US,"%1$.1f",ObmeZa.ConvertirUnite(data.get(0).getVal(0), data.get(0).getUnite(0), UnitePoids));
            // Vocaliser reads data.get(0), so each call must stay before data is replaced by the
            // next query.
            Vocaliser();

			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.unit_poids);

			s = String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this, UnitePoids));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.val_imc);

			s = String.format(Locale.US,"%1$.1f",data.get(0).IMC());
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.unit_imc);
			Libelle.setText("");

			Libelle = (TextView)findViewById(R.id.date_poids);
			// The month is stored from zero, hence the +1 in the day/month label.
			s = String.format(Locale.US,"%1$d/%2$d", data.get(0).GetTime().monthDay,  (data.get(0).GetTime().month+1));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.date_imc);
			s = String.format(Locale.US,"%1$d/%2$d", data.get(0).GetTime().monthDay,  (data.get(0).GetTime().month+1));
			Libelle.setText(s);
		}

		// Pas actifs, Calories et distance : recherche de la derniere valeur
		
		data = new ArrayList<DataItem>();
		
		// Podometer value slots, as used below: 0 active steps, 1 calories in kcal, 2 steps, 3
		// distance in the chosen unit. Step counts are shown with no decimals.
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_PODOMETRE, 2, false, 1, -1);

		if(data.size()>0) {

            TextView Libelle;
            String s;

			Libelle = (TextView)findViewById(R.id.val_calorie);

			s = String.format(Locale.US,"%1$.1f",ObmeZa.ConvertirUnite(data.get(0).getVal(1), data.get(0).getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL));
            Vocaliser();

			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.unit_calorie);

			s = String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this, ObmeZa.UNITE_ENERGIE_KCAL));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.val_dist);

			s = String.format(Locale.US,"%1$.1f",ObmeZa.ConvertirUnite(data.get(0).getVal(3), data.get(0).getUnite(3), UniteDistance));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.unit_dist);

			s = String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this, UniteDistance));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.val_pas);

			s = String.format(Locale.US,"%1$.0f",ObmeZa.ConvertirUnite(data.get(0).getVal(2), data.get(0).getUnite(2), ObmeZa.UNITE_SANS));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.unit_pas);

			s = String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this, ObmeZa.UNITE_PAS));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.val_pasactifs);

			s = String.format(Locale.US,"%1$.0f",ObmeZa.ConvertirUnite(data.get(0).getVal(0), data.get(0).getUnite(0), ObmeZa.UNITE_SANS));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.unit_pasactifs);

			s = String.format(Locale.US,"%1$s",ObmeZa.DonneUnite(this, ObmeZa.UNITE_PAS));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.date_pas);

			s = String.format(Locale.US,"%1$d/%2$d", data.get(0).GetTime().monthDay,  (data.get(0).GetTime().month+1));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.date_pasactifs);

			s = String.format(Locale.US,"%1$d/%2$d", data.get(0).GetTime().monthDay,  (data.get(0).GetTime().month+1));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.date_calorie);

			s = String.format(Locale.US,"%1$d/%2$d", data.get(0).GetTime().monthDay,  (data.get(0).GetTime().month+1));
			Libelle.setText(s);

			Libelle = (TextView)findViewById(R.id.date_dist);

			s = String.format(Locale.US,"%1$d/%2$d", data.get(0).GetTime().monthDay,  (data.get(0).GetTime().month+1));
			Libelle.setText(s);
		}

		data = new ArrayList<DataItem>();
		// This third query leaves data equal to the list contents, which the context menu depends
		// on.
		BDD.LireValeurProfil(this, 1, data,TypeInfo, 2, true, 0, -1);

		if(data != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			adapter = new DataListAdapter(this,data,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,metrics);
			ListView listView = (ListView)this.findViewById(android.R.id.list);
			listView.setAdapter(adapter);

			// Long-presses on list rows open the menu built in onCreateContextMenu.
			registerForContextMenu(listView);
		}
	}

	void Vocaliser() {
		// Vocalisation
		if ((Vocalisation) && (mTts != null)) {
			// Line breaks in the message become spaces before it is spoken. QUEUE_ADD makes the
			// weight and activity messages play one after the other, and a failed speak call
			// queues a spoken error notice.
			String temp = data.get(0).MessageVocal_bw(this, UnitePoids, UniteActivite, UniteDistance);

			temp = temp.replace("\r\n", " ");

			if(mTts != null) {
				int err = mTts.speak(temp, TextToSpeech.QUEUE_ADD, null);
				if(err == TextToSpeech.ERROR) mTts.speak("erreur !", TextToSpeech.QUEUE_ADD, null);
			}
		}
	}

	// On tente de se connecter directement à la balance par bluetooth

	boolean StartBalance() {

		EtablirConnexionBalance();
		// Always returns true; the connection outcome is not reported here.
		return true;
    }

	void EtablirConnexionBalance() {
		// The progress bar is handed to the listener together with a Handler created on the UI
		// thread, and the listener runs on its own thread.
		TextProgressBar PG = (TextProgressBar)findViewById(R.id.progressBar);
		PG.setTextSize(20.0f);

		Bal = new BalanceBluetooth(this);

		handler = new Handler();
		BalanceListener = new BluetoothListener(this,handler,PG,Bal);
		ThreadBalance = new Thread(BalanceListener);

		ThreadBalance.start();
	}

	void TerminerConnexionBalance() {
		// Asks a running listener to stop and drops the references. When no connection was started
		// it only clears the null fields.
		if(BalanceListener != null) BalanceListener.Terminer();
		BalanceListener = null;
		ThreadBalance = null;
	}

	/**
	 * The Bluetooth status hooks of BlueToothActivity are left empty; this screen reacts to none
	 * of them.
	 */
	@Override
	protected void statusDetectingBTDevice() {}

	@Override
	protected void BlueToothNotFound() {}

	@Override
	protected void statusDeviceConnected() {}

	@Override
	protected void statusDeviceFound(String devicemac) {}

	@Override
	protected void statusDeviceNotFound() {}

	@Override
	protected void statusConnectionFail() {}

	@Override
	protected void statusConnectionLost() {}

	@Override
	protected void statusTryBTPairing(String DeviceMac) {}

	@Override
	protected void statusTransferingData() {}

	@Override
	protected void statusFinish(int finishStatus) {}

	@Override
	protected void statusGetConnectedBTDeviceMacAddress(String connectedBTDeviceMacAddress) {}
}
