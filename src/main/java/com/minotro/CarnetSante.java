/*
 * Shows a health logbook home screen where six buttons display the latest stored reading of each
 * measurement type, each with a unit label, an optional alert icon, and a list below of records of
 * one chosen type. Remplir is the central refresh: it reads unit preferences, queries BDD for each
 * type, fills the labels, optionally speaks each latest value, and rebuilds the list adapter,
 * leaving the field data holding the rows the context menu indexes. Text-to-speech is switched on
 * in three steps: onCreate starts a data check, onActivityResult creates the engine, and onInit
 * enables speech and refreshes. Readings also arrive through NFC intents passed to TraitementNfc
 * and from Bluetooth meters, whose status callbacks drive a progress bar and whose final status
 * inserts records in one transaction before refreshing.
 */
package com.minotro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Extends the Bluetooth base activity, whose status callbacks are overridden below, and handles
 * its own button clicks, text-to-speech initialization and global layout passes of its view tree.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class CarnetSante extends BlueToothActivity implements View.OnClickListener,
		TextToSpeech.OnInitListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Log tag used by onNewIntent.
	 */
	private static final String TAG = "ObmeZa";
	/**
	 * Rows most recently loaded by Remplir; Remplir reuses it for each latest-value query and
	 * assigns the list rows last, so onContextItemSelected can map a pressed position straight to
	 * a row, and Vocaliser, which reads element 0, must run right after the matching query.
	 */
	private ArrayList<DataItem> data;
	private DataListAdapter adapter;
	/**
	 * Unit codes read from preferences as integer strings and passed to every conversion, alert
	 * check and formatting call, so Remplir refreshes them before anything else.
	 */
	int UniteGlycemie;
	int UniteTension;
	int UnitePoids;
	int UniteTemperature;
	int UniteActivite;
	int UniteDistance;
	/**
	 * Record type shown in the list, taken from the launching intent's TypeInfo extra, with 63
	 * when the extra is absent.
	 */
	private int TypeInfo;
	/**
	 * Created only on API level GINGERBREAD_MR1 and above; onResume and onPause test the same
	 * level before touching it.
	 */
	NFCForegroundUtil nfcForegroundUtil = null;
	TextToSpeech mTts = null;
	/**
	 * Request code that ties the text-to-speech data check started in onCreate to its answer in
	 * onActivityResult.
	 */
	static final int INIT_TTS = 1;
	/**
	 * Stays false until onInit reports a working engine, even when the preference asks for speech,
	 * so Vocaliser is silent meanwhile.
	 */
	boolean Vocalisation = false; // option de synthese vocale
	boolean BPMbluetooth = false; // tensiomètre bluetooth
	boolean BGMbluetooth = false; // glucomètre bluetooth
	TraitementNfc GereNfc;
	/**
	 * Hidden in onCreate when neither Bluetooth option is set; otherwise updated by the status
	 * callbacks.
	 */
	private TextProgressBar aProgressBar = null;
	/**
	 * Static reference set in InitHLBluetooth and used by statusFinish to reach the application
	 * context for the database inserts.
	 */
	protected static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TypeInfo = getIntent().getIntExtra("TypeInfo", 63);
		setContentView(R.layout.carnet);

		// The asset font is applied to all six buttons below, and each button routes its clicks to
		// onClick.
		Typeface type = Typeface.createFromAsset(getAssets(), "tt0001m_.ttf");

		Button t = (Button) findViewById(R.id.main_tensio);
		t.setTypeface(type);
		t.setOnClickListener(this);

		t = (Button) findViewById(R.id.main_glycemie);
		t.setTypeface(type);
		t.setOnClickListener(this);

		t = (Button) findViewById(R.id.main_temp);
		t.setTypeface(type);
		t.setOnClickListener(this);

		t = (Button) findViewById(R.id.main_cardio);
		t.setTypeface(type);
		t.setOnClickListener(this);

		t = (Button) findViewById(R.id.main_activite);
		t.setTypeface(type);
		t.setOnClickListener(this);

		t = (Button) findViewById(R.id.main_poids);
		t.setTypeface(type);
		t.setOnClickListener(this);

		ObmeZa.PubGoogle(this);

		// Option de transfert par NFC
		// La gestion du transfert par NFC est prévue à partir d'Android
		// GINGERBREAD_MR1
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// The launching intent and the transferred-data message are handed to TraitementNfc,
			// so an intent that opened this screen is given to the NFC handling from the start.
			nfcForegroundUtil = new NFCForegroundUtil(this);
			String s = getResources().getString(R.string.DonneesTransferees);
			GereNfc = new TraitementNfc(this, true, getIntent(), s);
		}

		// Recup options de l'utilisateurs
		SharedPreferences MyPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// +Synthese vocale
		String temp = MyPreferences.getString("SyntheseVocale", "0");
		// The preference is stored as a string; "1" requests speech and any other integer leaves
		// it off, while a non-numeric value would make Integer.parseInt throw.
		Vocalisation = (Integer.parseInt(temp) == 1);
		if (Vocalisation) {
			// Speech stays off until the check succeeds; the answer comes back in onActivityResult
			// with request code INIT_TTS.
			Vocalisation = false; // Le temps que la vérification soit faite
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, INIT_TTS);
		}

		// +Accessoires bluetooth
		BPMbluetooth = (Integer.parseInt(MyPreferences.getString("TensioBT",
				"0")) == 1);
		// Both Bluetooth options follow the same "1" string convention as the speech option.
		BGMbluetooth = (Integer.parseInt(MyPreferences.getString("GlucoBT", "0")) == 1);

		// With either meter enabled, InitHLBluetooth prepares the adapter and starts the transfer;
		// otherwise the progress bar is removed from the layout.
		if (BPMbluetooth || BGMbluetooth) {
			// Démarrage accessoire bluetooth
			InitHLBluetooth();
		} else {
			// Gone si pas d'accessoirie bluetooth
			aProgressBar = (TextProgressBar) findViewById(R.id.progressBar);
			aProgressBar.setVisibility(View.GONE);
		}

		// il semble nécessaire dans certains cas de redéfinir la taille des
		// libellés
		// sans avoir des textes trop grands ou trop petit
		int[] listid = { R.id.val_tensio, R.id.val_glycemie, R.id.val_temp,
				R.id.val_poids, R.id.val_activite, R.id.val_cardio,

				R.id.main_tensio, R.id.main_glycemie, R.id.main_temp,
				R.id.main_poids, R.id.main_activite, R.id.main_cardio,

				R.id.unit_tensio, R.id.unit_glycemie, R.id.unit_temp,
				R.id.unit_poids, R.id.unit_activite, R.id.unit_cardio };
		ObmeZa.RectifierTaillePolice(this, listid, true, null);

		// pour la prise en compte des modifications des textes:
		ViewTreeObserver vto = t.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu,
				this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items the shared helper handles are consumed here; the rest fall back to the default
		// handling.
		if (ObmeZa.OptionsItemSelected(item, this)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		int id = v.getId();
		// Each button follows one rule: if BDD reports stored data of its type for profile 1, the
		// chart screen opens with that type in the TypeInfo extra; otherwise the entry screen for
		// that type opens, so an empty category starts with data entry.
		if (id == R.id.main_tensio) {
			if (BDD.PresenceData(this, 1, DataItem.TYPE_TENSIOMETRE) == true) {
				i = new Intent(this, Graphique.class);
				i.putExtra("TypeInfo", DataItem.TYPE_TENSIOMETRE);
			} else {
				i = new Intent(this, AddTensio.class);
			}
			this.startActivity(i);
			// use framework animation to transition
			overridePendingTransition(R.anim.in, R.anim.out);
		} else if (id == R.id.main_activite) {
			if (BDD.PresenceData(this, 1, DataItem.TYPE_PODOMETRE) == true) {
				i = new Intent(this, Graphique.class);
				i.putExtra("TypeInfo", DataItem.TYPE_PODOMETRE);
			} else {
				i = new Intent(this, AddActivite.class);
			}
			this.startActivity(i);
			// use framework animation to transition
			overridePendingTransition(R.anim.in, R.anim.out);
		} else if (id == R.id.main_glycemie) {
			if (BDD.PresenceData(this, 1, DataItem.TYPE_GLUCOMETRE) == true) {
				i = new Intent(this, Graphique.class);
				i.putExtra("TypeInfo", DataItem.TYPE_GLUCOMETRE);
			} else {
				i = new Intent(this, AddGlycemie.class);
			}
			this.startActivity(i);
			// use framework animation to transition
			overridePendingTransition(R.anim.in, R.anim.out);
		} else if (id == R.id.main_temp) {
			if (BDD.PresenceData(this, 1, DataItem.TYPE_THERMOMETRE) == true) {
				i = new Intent(this, Graphique.class);
				i.putExtra("TypeInfo", DataItem.TYPE_THERMOMETRE);
			} else {
				i = new Intent(this, AddThermo.class);
			}
			this.startActivity(i);
			// use framework animation to transition
			overridePendingTransition(R.anim.in, R.anim.out);
		} else if (id == R.id.main_poids) {
			if (BDD.PresenceData(this, 1, DataItem.TYPE_BALANCE) == true) {
				i = new Intent(this, Graphique.class);
				i.putExtra("TypeInfo", DataItem.TYPE_BALANCE);
			} else {
				i = new Intent(this, AddBalance.class);
			}
			this.startActivity(i);
			// use framework animation to transition
			overridePendingTransition(R.anim.in, R.anim.out);
		} else if (id == R.id.main_cardio) {
			if (BDD.PresenceData(this, 1, DataItem.TYPE_CARDIO) == true) {
				i = new Intent(this, Graphique.class);
				i.putExtra("TypeInfo", DataItem.TYPE_CARDIO);
			} else {
				i = new Intent(this, AddCardio.class);
			}
			this.startActivity(i);
			// use framework animation to transition
			overridePendingTransition(R.anim.in, R.anim.out);
		}

	}

	@Override
	public void onGlobalLayout() {
		// si le texte ne rentre pas dans l'espace défini, il est découpé
		// et se termine par ... dans ce cas il serait préférable de le
		// réduire jusqu'à ce que la fin soit aussi visible

		int[] id1 = { R.id.val_tensio, R.id.val_glycemie, R.id.val_temp,
				R.id.val_poids, R.id.val_activite, R.id.val_cardio };

		// Each value label should fit on one line; when it wraps, its size drops by one pixel, and
		// since changing the size triggers another layout pass that calls this method again, a
		// label at 40 px that wraps goes to 39 px, is checked again, and so on until it fits.
		for (int i = 0; i < id1.length; i++) {
			TextView t = (TextView) findViewById(id1[i]);
			if (t != null) {
				int nblignemax = 1;
				t.getLineCount();
				Log.d("resize", t.getText().toString() + "(" + t.getLineCount()
						+ ") : " + t.getTextSize());

				if (t.getLineCount() > nblignemax) {
					t.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getTextSize()
							- 1);
				}
			}
		}
		// si un texte des btn contient ... , les btn sont réduits
		int[] id2 = { R.id.main_tensio, R.id.main_glycemie, R.id.main_temp,
				R.id.main_poids, R.id.main_activite, R.id.main_cardio };
		// A button whose last line is ellipsized is truncated; all six buttons then get that
		// button's size minus one pixel, so they shrink together and keep the same size.
		for (int i = 0; i < id2.length; i++) {
			Button t = (Button) findViewById(id2[i]);
			if (t != null) {
				Layout l = t.getLayout();
				// getLayout is null before a button has been laid out, so such a button is skipped
				// in this pass.
				if (l != null) {
					int lines = l.getLineCount();
					if (lines > 0)
						if (l.getEllipsisCount(lines - 1) > 0) {
							Log.d("resize", t.getText().toString()
									+ "(contient ...) : " + t.getTextSize());

							for (int j = 0; j < id2.length; j++) {
								Button t2 = (Button) findViewById(id2[j]);
								t2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										t.getTextSize() - 1);
							}
						}
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Les choix spécifiques du menu
		String title = getResources().getString(R.string.Titremenu);
		String[] menuItems = getResources().getStringArray(R.array.menucarnet);

		// One item per string of the menucarnet array, with the item id equal to its index;
		// onContextItemSelected maps ids 0 to 3 to Envoyer, SMS, Imprimer and Supprimer on the
		// pressed row.
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean b = false;
		String Texte = "";

		// Conversion vers les valeurs spéficiques du menu
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The pressed position indexes data, which holds the rows Remplir last gave the adapter; a
		// null list or an out-of-range position returns false.
		if (data != null) {
			if ((info.position >= 0) && (info.position < data.size())) {
				b = true;

				DataItem di = null;
				String[] months = new DateFormatSymbols().getMonths();
				// A date-break row stands for a whole day: the text gathers the rows after it up
				// to the next date break or the end of the list; for any other row Texte stays
				// empty.
				if (data.get(info.position).getType() == DataItem.TYPE_RUPTUREDATE) {
					int i = info.position + 1;
					if (i < data.size()) {
						di = data.get(i);
					}
					// A date break that ends the list has no rows after it, so nothing is done and
					// false is returned.
					if (di == null)
						return false;
					// en-tête
					HashMap<String, String> map = new HashMap<String, String>();
					// Profile 1's fields fill the map; when it stays empty the greeting line with
					// nom and prenom is left out.
					BDD.LireProfil(1, map);
					if (!map.isEmpty()) {
						String s = getResources().getString(R.string.debutmail);
						Texte = s + " " + map.get("nom") + " "
								+ map.get("prenom") + "\r\n\r\n";
					}
					// Day and year are zero-padded and the month name comes from DateFormatSymbols
					// in upper case, so day 5 gives "05", then the month name, then the year in
					// four digits.
					String s = String.format(Locale.US, "%1$02d %2$s %3$04d",
							di.GetTime().monthDay, months[di.GetTime().month]
									.toUpperCase(), di.GetTime().year);
					Texte += s + "\r\n\r\n";

					// Each row adds an "hh:mm :" line, e.g. hour 7 minute 5 gives "07:05 :", then
					// its value text in the current units; di is only replaced while i is in
					// range, so reaching the list end stops the loop without reading past it.
					while ((i < data.size()) && (di.getType() != DataItem.TYPE_RUPTUREDATE)) {
						s = String.format(Locale.US, "%1$02d:%2$02d :",
								di.GetTime().hour, di.GetTime().minute);
						Texte += s + "\r\n";

						Texte += di
								.LibelleValeur(this, UniteGlycemie,
										UniteTension, UnitePoids,
										UniteTemperature, UniteActivite,
										UniteDistance) + "\r\n";
						i++;

						if ((i < data.size())) {
							di = data.get(i);
						}
					}
				}

				// The item id picks the action on the pressed row with the day text passed along;
				// deletion reloads everything through Remplir so the list and the top values drop
				// the removed row, and any in-range position returns true whatever the id.
				switch (item.getItemId()) {
				case 0:
					data.get(info.position).Envoyer(this, UniteGlycemie,
							UniteTension, UnitePoids, UniteTemperature,
							UniteActivite, UniteDistance, Texte);
					break;
				case 1:
					data.get(info.position).SMS(this, UniteGlycemie,
							UniteTension, UnitePoids, UniteTemperature,
							UniteActivite, UniteDistance, Texte);
					break;
				case 2:
					data.get(info.position).Imprimer(this, UniteGlycemie,
							UniteTension, UnitePoids, UniteTemperature,
							UniteActivite, UniteDistance, Texte);
					break;
				case 3:
					data.get(info.position).Supprimer(getApplicationContext());
					Remplir();
					break;
				}
			}
		}
		return b;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INIT_TTS) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
				mTts = new TextToSpeech(this, this);
			} else {
				// missing data, install it
				Intent installIntent = new Intent();
				// Without voice data the install screen opens and mTts is never created, so
				// Vocaliser stays silent.
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	public void onInit(int status) {
		// Speech is enabled only on success; Remplir then runs again so the latest values already
		// on screen are spoken.
		if (status == TextToSpeech.SUCCESS) {
			Vocalisation = true;
			Remplir();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// A null from getNfc skips all NFC handling; when NFC is present but switched off, a
			// toast explains and the wireless settings screen opens.
			if (nfcForegroundUtil.getNfc() != null) {
				// active si nécessaire la reception de messages NFC
				// lorsque l'application est au 1er plan
				nfcForegroundUtil.enableForeground();
				if (!nfcForegroundUtil.getNfc().isEnabled()) {
					// demande d'activer si nécessaire le mode NFC
					String msg = getResources()
							.getString(R.string.MessageNfc);
					Toast T = Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG);
					T.show();
					// affichage du panneau de configuration
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		}

		// Recup les préférences utilisateurs
		SharedPreferences MyPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Unités utilisées
		String temp = MyPreferences.getString("UniteGlycemie", "14");
		UniteGlycemie = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteTension", "1");
		UniteTension = Integer.parseInt(temp);

		temp = MyPreferences.getString("UnitePoids", "6");
		UnitePoids = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteTemperature", "4");
		UniteTemperature = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteActivite", "23");
		UniteActivite = Integer.parseInt(temp);

		// Remplir runs each time the screen returns to the foreground, so values added or deleted
		// in the chart and entry screens appear here.
		Remplir();
		forResume();
	}

	public void onNewIntent(Intent intent) {
		// Lorsqu'un message NFC est reçu alors que l'application est déjà au 1er
		// plan
		Log.d(TAG, "onNewIntent()");

		// setIntent makes getIntent return the new NFC intent, which is then given to a fresh
		// TraitementNfc.
		setIntent(intent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			String s = getResources().getString(R.string.DonneesTransferees);
			GereNfc = new TraitementNfc(this, true, getIntent(), s);
		}
	}

	@Override
	public void onPause() {
		// Foreground dispatch is turned off while paused, mirroring its enabling in onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (nfcForegroundUtil.getNfc() != null) {
				nfcForegroundUtil.disableForeground();
			}
		}
		super.onPause();
	}

	public void onDestroy() {
		// mTts is null when speech was never set up; otherwise the engine is stopped and released.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
		stopBTCommunication(); // On ferme le traitement du multiple thread
	}

	/**
	 * Finishing directly instead of calling super lets the same in/out animation play as when
	 * screens open.
	 */
	public void onBackPressed() {
		// use super to exit, use intent to go to another activity
		finish();

		// use framework animation to transition
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * Refreshes the six summary tiles and the list: for each type the latest value of profile 1 is
	 * read into a fresh list; with no rows the label shows "-/-" for pressure or "-" otherwise and
	 * no alert icon, and with a row the value is converted, formatted, spoken and flagged when
	 * AlerteValeur returns non-empty text.
	 */
	void Remplir() {
		// Recup les préférences utilisateurs

		SharedPreferences MyPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Unités utilisées
		String temp = MyPreferences.getString("UniteGlycemie", "14");
		// Each unit preference is an integer string with a default code; a non-numeric stored
		// value would make Integer.parseInt throw.
		UniteGlycemie = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteTension", "1");
		UniteTension = Integer.parseInt(temp);

		temp = MyPreferences.getString("UnitePoids", "6");
		UnitePoids = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteTemperature", "4");
		UniteTemperature = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteActivite", "23");
		UniteActivite = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteDistance", "12");
		UniteDistance = Integer.parseInt(temp);

		// mise a jour dernières données
		// tension:
		data = new ArrayList<DataItem>();
		String s = "-/-";
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_TENSIOMETRE, 2, false, 1, -1); // il ne
																	// devrait
																	// y avoir
																	// q'un seul
																	// résultat
																	// normal !
		boolean alerte = false;
		TextView Libelle = (TextView) findViewById(R.id.val_tensio);
		if (data.size() > 0) {
			// Both values are converted to the pressure unit and printed without decimals, e.g.
			// 120.4 and 79.6 give "120/80".
			s = String.format(Locale.US, "%1$.0f/%2$.0f", ObmeZa
					.ConvertirUnite(data.get(0).getVal(0), data.get(0)
							.getUnite(0), UniteTension), ObmeZa
					.ConvertirUnite(data.get(0).getVal(1), data.get(0)
							.getUnite(1), UniteTension));
			// Vocaliser reads data.get(0), so it must follow the query that filled data and come
			// before data is replaced.
			Vocaliser();

			if (data.get(0).AlerteValeur(this, UniteGlycemie, UniteTension,
					UnitePoids, UniteTemperature, UniteActivite,
					UniteDistance).length() > 0)
				alerte = true;
			else
				alerte = false;
		}
		Libelle.setText(s);
		Libelle = (TextView) findViewById(R.id.unit_tensio);
		s = String.format(Locale.US, "%1s",
				ObmeZa.DonneUnite(this, UniteTension));
		Libelle.setText(s);

		// The warning icon goes on the left of the unit label; 0 removes any icon left from an
		// earlier refresh.
		Libelle.setCompoundDrawablesWithIntrinsicBounds(
				alerte ? R.drawable.upperwarning : 0, 0, 0, 0);

		// glycemie:
		data = new ArrayList<DataItem>();
		s = "-";
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_GLUCOMETRE, 2, false, 1, -1); // il ne devrait
																	// y avoir
																	// q'un seul
																	// résultat
																	// normal !
		alerte = false;
		Libelle = (TextView) findViewById(R.id.val_glycemie);
		if (data.size() > 0) {
			// mg/dL shows whole numbers and other units one decimal, e.g. 5.56 shows "5.6".
			if (UniteGlycemie == ObmeZa.UNITE_GLUCO_MGDL)
				s = String.format(Locale.US, "%1$.0f", ObmeZa
						.ConvertirUnite(data.get(0).getVal(0), data.get(0)
								.getUnite(0), UniteGlycemie));
			else
				s = String.format(Locale.US, "%1$.1f", ObmeZa
						.ConvertirUnite(data.get(0).getVal(0), data.get(0)
								.getUnite(0), UniteGlycemie));
			Vocaliser();

			if (data.get(0).AlerteValeur(this, UniteGlycemie, UniteTension,
					UnitePoids, UniteTemperature, UniteActivite,
					UniteDistance).length() > 0)
				alerte = true;
			else
				alerte = false;
		}
		Libelle.setText(s);
		Libelle = (TextView) findViewById(R.id.unit_glycemie);
		s = String.format(Locale.US, "%1s",
				ObmeZa.DonneUnite(this, UniteGlycemie));
		Libelle.setText(s);
		Libelle.setCompoundDrawablesWithIntrinsicBounds(
				alerte ? R.drawable.upperwarning : 0, 0, 0, 0);

		// temperature:
		data = new ArrayList<DataItem>();
		s = "-";
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_THERMOMETRE, 2, false, 1, -1); // il ne devrait
																	// y avoir
																	// q'un seul
																	// résultat
																	// normal !
		alerte = false;
		Libelle = (TextView) findViewById(R.id.val_temp);
		if (data.size() > 0) {
			s = String.format(Locale.US, "%1$.1f", ObmeZa
					.ConvertirUnite(data.get(0).getVal(0), data.get(0)
							.getUnite(0), UniteTemperature));
			Vocaliser();

			if (data.get(0).AlerteValeur(this, UniteGlycemie, UniteTension,
					UnitePoids, UniteTemperature, UniteActivite,
					UniteDistance).length() > 0)
				alerte = true;
			else
				alerte = false;
		}
		Libelle.setText(s);
		Libelle = (TextView) findViewById(R.id.unit_temp);
		s = String.format(Locale.US, "%1s",
				ObmeZa.DonneUnite(this, UniteTemperature));
		Libelle.setText(s);
		Libelle.setCompoundDrawablesWithIntrinsicBounds(
				alerte ? R.drawable.upperwarning : 0, 0, 0, 0);

		// rythme cardiaque au repos:
		data = new ArrayList<DataItem>();
		s = "-";
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_CARDIO, 2, false, 1, -1); // il ne
																	// devrait
																	// y avoir
																	// q'un seul
																	// résultat
																	// normal !
		alerte = false;
		Libelle = (TextView) findViewById(R.id.val_cardio);
		if (data.size() > 0) {
			// Heart rate always uses the pulse unit rather than a preference.
			s = String.format(Locale.US, "%1$.0f", ObmeZa
					.ConvertirUnite(data.get(0).getVal(0), data.get(0)
							.getUnite(0), ObmeZa.UNITE_POULS));
			Vocaliser();

			if (data.get(0).AlerteValeur(this, UniteGlycemie, UniteTension,
					UnitePoids, UniteTemperature, UniteActivite,
					UniteDistance).length() > 0)
				alerte = true;
			else
				alerte = false;
		}
		Libelle.setText(s);
		Libelle = (TextView) findViewById(R.id.unit_cardio);
		s = String.format(Locale.US, "%1s", ObmeZa.DonneUnite(this, ObmeZa.UNITE_POULS));
		Libelle.setText(s);
		Libelle.setCompoundDrawablesWithIntrinsicBounds(
				alerte ? R.drawable.upperwarning : 0, 0, 0, 0);

		// poids:
		data = new ArrayList<DataItem>();
		s = "-";
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_BALANCE, 2, false, 1, -1); // il ne
																	// devrait
																	// y avoir
																	// q'un seul
																	// résultat
																	// normal !
		alerte = false;
		Libelle = (TextView) findViewById(R.id.val_poids);
		if (data.size() > 0) {
			s = String.format(Locale.US, "%1$.1f", ObmeZa
					.ConvertirUnite(data.get(0).getVal(0), data.get(0)
							.getUnite(0), UnitePoids));
			Vocaliser();

			if (data.get(0).AlerteValeur(this, UniteGlycemie, UniteTension,
					UnitePoids, UniteTemperature, UniteActivite,
					UniteDistance).length() > 0)
				alerte = true;
			else
				alerte = false;
		}
		Libelle.setText(s);
		Libelle = (TextView) findViewById(R.id.unit_poids);
		s = String.format(Locale.US, "%1s",
				ObmeZa.DonneUnite(this, UnitePoids));
		Libelle.setText(s);
		Libelle.setCompoundDrawablesWithIntrinsicBounds(
				alerte ? R.drawable.upperwarning : 0, 0, 0, 0);

		// activité:
		data = new ArrayList<DataItem>();
		s = "-";
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_PODOMETRE, 2, false, 1, -1); // il ne devrait
																	// y avoir
																	// q'un seul
																	// résultat
																	// normal !
		alerte = false;
		Libelle = (TextView) findViewById(R.id.val_activite);
		if (data.size() > 0) {
			// Activity shows the row's second value converted to kilocalories with one decimal,
			// whatever the activity unit preference is.
			s = String.format(
					Locale.US,
					"%1$.1f",
					ObmeZa.ConvertirUnite(data.get(0).getVal(1), data
							.get(0).getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL));
			Vocaliser();

			if (data.get(0).AlerteValeur(this, UniteGlycemie, UniteTension,
					UnitePoids, UniteTemperature, UniteActivite,
					UniteDistance).length() > 0)
				alerte = true;
			else
				alerte = false;
		}
		Libelle.setText(s);
		Libelle = (TextView) findViewById(R.id.unit_activite);
		s = String.format(Locale.US, "%1s", ObmeZa.DonneUnite(this, ObmeZa.UNITE_ENERGIE_KCAL));
		Libelle.setText(s);
		Libelle.setCompoundDrawablesWithIntrinsicBounds(
				alerte ? R.drawable.upperwarning : 0, 0, 0, 0);

		// Affichage des résultats de recherche dans la liste
		data = new ArrayList<DataItem>();
		// The list holds records of type TypeInfo for profile 1; as the last assignment, it leaves
		// data matching the adapter rows used by the context menu.
		BDD.LireValeurProfil(this, 1, data, TypeInfo, 2, true, 0, -1);

		if (data != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			adapter = new DataListAdapter(this, data, UniteGlycemie,
					UniteTension, UnitePoids, UniteTemperature, UniteActivite,
					UniteDistance, metrics);

			ListView l = (ListView) findViewById(android.R.id.list);
			l.setAdapter(adapter);
			// Registering the list makes a long press open onCreateContextMenu.
			registerForContextMenu(l); // menu contextuel
		}
	}

	void Vocaliser() {
		// Speaks only when speech is on and the engine exists; QUEUE_ADD places each message after
		// the previous one, so the six categories play in turn, line breaks become spaces, and an
		// ERROR from speak queues a short error phrase.
		if (Vocalisation) {
			if (mTts != null) {
				String temp2 = data.get(0).MessageVocal(this, UniteGlycemie,
						UniteTension, UnitePoids, UniteTemperature,
						UniteActivite, UniteDistance);
				temp2 = temp2.replace("\r\n", " ");
				if (mTts.speak(temp2, TextToSpeech.QUEUE_ADD, null) == TextToSpeech.ERROR) {
					mTts.speak("erreur !", TextToSpeech.QUEUE_ADD, null);
				}
			}
		}
	}

	// ***
	// Fin gestion carnetsante
	// ***

	// Gestion du tensiomètre et du glucomètre bluetooth

	@Override
	public void onStart() {

		super.onStart();
		// Demande d'activer le Bluetooth si nécessaire

		if (BPMbluetooth || BGMbluetooth) {
			// When either meter option is set, the base activity is asked to enable the Bluetooth
			// adapter each time the screen starts.
			enableBTAdapter();
		}
	}

	void InitHLBluetooth() {
		prepareBluetoothAdapter();
		// Le contexte
		activity = this;

		// Activation et initialisation des composants graphiques
		aProgressBar = (TextProgressBar) findViewById(R.id.progressBar);
		// Larger text keeps the status messages readable on the bar.
		aProgressBar.setTextSize(25);
		DemarreHLBluetooth();
	}

	void DemarreHLBluetooth() {
		setUserZone(0);
		Vector<String> aFilter = new Vector<String>();
		// The device-name filter keeps only "BT-BPM" and/or "BT-BGM" devices, one entry per
		// enabled option.
		if (BPMbluetooth)
			aFilter.add("BT-BPM");
		if (BGMbluetooth)
			aFilter.add("BT-BGM");
		this.setBlueToothDeviceNameFilter(aFilter); // On ajoute un filtre de
													// nom pour
													// ne selectionner que la
													// BPM ou la BGM
		if (isBTCommunicationRunning() == false) {
			this.startBTCommunication(); // Lancement du traitement des
											// données
		} else {
			this.stopBTCommunication(); // cloture du
										// traitement des données
		}
	}

	// Gestion de la progress bar
	@Override
	protected void BlueToothNotFound() {
		// Ajouter la gestion de l'abscence de Bluetooth

	}

	@Override
	protected void statusDetectingBTDevice() {
		// Statue de la recherche. On peut écrire une boite de dialogue ou autre
		// sympa.
		String s = getResources().getString(R.string.DetectingBPMBGM);
		aProgressBar.setText(s);
		aProgressBar.setTextColor(Color.BLACK);

		// Detection is the first status shown, at 10; later callbacks advance to 40, 50, 60 and
		// 70, finish at 100, or drop to 0 in red on failure.
		aProgressBar.setVisibility(View.VISIBLE);
		aProgressBar.setProgress(10);
	}

	@Override
	protected void statusTryBTPairing(String sDeviceName) {
	}

	@Override
	protected void statusDeviceFound(String sDeviceName) {
		// Ajouter dans une liste les devices ?
		String s = getResources().getString(R.string.FoundBPMBGM);
		aProgressBar.setText(s);
		aProgressBar.setProgress(40);
	}

	@Override
	protected void statusDeviceConnected() {
		String s = getResources().getString(R.string.ConnectingBPMBGM);
		aProgressBar.setText(s);
		aProgressBar.setProgress(50);
	}

	@Override
	protected void statusGetConnectedBTDeviceMacAddress(String sMacAddress) {
		String s = getResources().getString(R.string.ConnectingBPMBGM);
		aProgressBar.setText(s);
		aProgressBar.setProgress(60);
	}

	@Override
	protected void statusTransferingData() {
		aProgressBar.setProgress(70);
		String s = getResources().getString(R.string.ImportingData);
		aProgressBar.setText(s);
	}

	@Override
	protected void statusDeviceNotFound() {
		String s = getResources().getString(R.string.BPMBGMNotfound);
		aProgressBar.setText(s);
		aProgressBar.setProgress(100);
		// A meter that is not found ends the bar at 100 with red text.
		aProgressBar.setTextColor(Color.RED);
	}

	@Override
	protected void statusFinish(int iSTATUS) {
		String s;
		aProgressBar.setProgress(100);
		// Format errors and empty transfers only change the message; records are stored only on
		// STATUS_FINISH_OK.
		if (iSTATUS == BlueToothActivity.STATUS_FINISH_DATA_FORMAT_ERROR) {
			s = getResources().getString(R.string.BPMBGMDataError);
			aProgressBar.setText(s);
		} else {
			if (iSTATUS == BlueToothActivity.STATUS_FINISH_OK_BUT_NO_DATA) {
				s = getResources().getString(R.string.BPMBGMNoData);
				aProgressBar.setText(s);
			} else if (iSTATUS == BlueToothActivity.STATUS_FINISH_OK) {
				if (aValues instanceof BPValues) {
					String sDate = "";
					String sTime = "";
					double val = 0.0;
					s = getResources().getString(R.string.DataTransfertOK);
					aProgressBar.setText(s);

					// Alimenter la BDD ici
					// Ouverture de la BDD pour tout insérer
					SQLiteDatabase db = BDD.OpenBDD();
					db.beginTransaction();

					for (BPRecord record : ((BPValues) aValues).getRecordList()) {
						sDate = record.getDate();
						sTime = record.getTime();
						// The time keeps characters 0-1 and 3-4, dropping the separator, so
						// "08:30" becomes "0830", which is appended to the date to form the
						// record's timestamp.
						sTime = sTime.substring(0, 2) + sTime.substring(3, 5);
						val = record.getSystolic();
						// Each pressure record becomes four rows for profile 1 with the same
						// timestamp: systolic and diastolic in mmHg, and the pulse stored twice,
						// as TYPE_POULS and TYPE_PULSATION.
						BDD.AjoutDATA_fast(db,
								activity.getApplicationContext(), 1,
								sDate + sTime, ObmeZa.TYPE_SYSTOLE, val, ObmeZa.UNITE_TENSION_MMHG, "",
								2);

						val = record.getDiastolic();
						BDD.AjoutDATA_fast(db,
								activity.getApplicationContext(), 1,
								sDate + sTime, ObmeZa.TYPE_DIASTOLE, val, ObmeZa.UNITE_TENSION_MMHG, "",
								2);

						val = record.getPulse();
						BDD.AjoutDATA_fast(db,
								activity.getApplicationContext(), 1,
								sDate + sTime, ObmeZa.TYPE_POULS, val, ObmeZa.UNITE_POULS, "",
								2);

						BDD.AjoutDATA_fast(db,
								activity.getApplicationContext(), 1,
								sDate + sTime, ObmeZa.TYPE_PULSATION, val, ObmeZa.UNITE_POULS, "",
								2);

					}
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();

					Remplir();

				} else if (aValues instanceof BGValues) {
					String sDate = "";
					String sTime = "";
					double val = 0.0;
					int Unite = 0;
					s = getResources().getString(R.string.DataTransfertOK);
					aProgressBar.setText(s);

					SQLiteDatabase db = BDD.OpenBDD();
					db.beginTransaction();

					// Header unit code 0 selects mg/dL and any other code selects mmol/L; each
					// record's value is then read in that unit.
					if (((BGHeader) aHeader).getUnit() == 0) {
						Unite = ObmeZa.UNITE_GLUCO_MGDL;
					} else {
						Unite = ObmeZa.UNITE_GLUCO_MMOLL;
					}

					for (BGRecord record : ((BGValues) aValues).getRecordList()) {
						sDate = record.getDate();
						sTime = record.getTime();
						sTime = sTime.substring(0, 2) + sTime.substring(3, 5);

						if (Unite == ObmeZa.UNITE_GLUCO_MMOLL) {
							val = record.getMMOL();
						} else {
							val = record.getMGDL();
						}

						// Readings that are not positive or that equal 4095.0 are skipped along
						// with their moment value; each kept reading also gets a TYPE_MOMENT row
						// from getACPC with no unit.
						if ((val > 0) && (val != 4095.0)) {
							BDD.AjoutDATA_fast(db,
									activity.getApplicationContext(), 1,
									sDate + sTime, ObmeZa.TYPE_GLYCEMIE, val, Unite, "",
									2);

							val = record.getACPC();
							BDD.AjoutDATA_fast(db,
									activity.getApplicationContext(), 1,
									sDate + sTime, ObmeZa.TYPE_MOMENT, val, ObmeZa.UNITE_SANS, "",
									2);
						}
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();

					Remplir();
				}
			}
		}
	}

	@Override
	protected void statusConnectionFail() {
		String s = getResources().getString(R.string.BTConnectionFailed);
		aProgressBar.setText(s);
		aProgressBar.setProgress(0);
		aProgressBar.setTextColor(Color.RED);
		// Connection failure and loss both reset the bar to 0 in red and stop the Bluetooth
		// communication.
		this.stopBTCommunication(); // On ferme la transaction
	}

	@Override
	protected void statusConnectionLost() {
		String s = getResources().getString(R.string.BTConnectionLost);
		aProgressBar.setText(s);
		aProgressBar.setProgress(0);
		aProgressBar.setTextColor(Color.RED);
		this.stopBTCommunication(); // On ferme la transaction
	}

}
