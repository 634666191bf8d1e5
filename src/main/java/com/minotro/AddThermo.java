/*
 * Records body-temperature readings and lists the stored thermometer entries. onCreate puts the
 * current date and time on two buttons as DD/MM/YYYY and hh:mm, and loads the user's unit codes.
 * It then calls Remplir, which reads the entries from BDD and binds them to the list. The button
 * text is shared state: the picker listeners write it, onCreateDialog reads it back, and the OK
 * branch of onClick slices it by fixed character positions. OK saves two rows that share one
 * timestamp, then calls Remplir again. The context menu's item ids carry the action in the
 * hundreds and the range in the units.
 */
package com.minotro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Locale;

public class AddThermo extends ListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int TIME_DIALOG_DATEMESURE = 1;
	private static final int TIME_DIALOG_HEUREMESURE = 2;
	/**
	 * Pieces of the last OK click, rebuilt on each save.
	 */
	String date;
	String time;
	String val;
	String comment;
	/**
	 * Unit codes from the default preferences, handed to the adapter and to every DataItem send,
	 * print and compose call.
	 */
	int UniteGlycemie;
	int UniteTension;
	int UnitePoids;
	int UniteTemperature;
	int UniteActivite;
	int UniteDistance;
	private MonoDataListAdapter adapter;
	/**
	 * Replaced by each Remplir call; context-menu indexes refer to positions in this list.
	 */
	private ArrayList<DataItem> data;
    /**
     * Row index kept by the default branch of onContextItemSelected, used when a later selection
     * arrives with null menu info.
     */
    int lastpos = -1;
    double temperature;
    /**
     * Kept as a double because it is stored through the same value argument as the temperature.
     */
    double type;
	
	// DATE
	private DatePickerDialog.OnDateSetListener mDateSetListenerDate =
			new DatePickerDialog.OnDateSetListener() {

				// monthOfYear is zero-based, so index 0 is shown as 01. Locale.US keeps ASCII
				// digits so the later substring parsing works.
				public void onDateSet(DatePicker view, int year, 
						int monthOfYear, int dayOfMonth) {

					Button tp = (Button) findViewById(R.id.Datemesure);
					String Temp = String.format(Locale.US, "%1$02d/%2$02d/%3$04d", dayOfMonth, monthOfYear + 1, year);	
					tp.setText(Temp);
				}
			};

	// HEURE
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerHeure =
			new TimePickerDialog.OnTimeSetListener() {
				// 24-hour value padded to two digits, e.g. 9 and 5 become "09:05".
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					Button tp = (Button) findViewById(R.id.Heuremesure);
					String Temp = String.format(Locale.US, "%1$02d:%2$02d", hourOfDay, minute);	
					tp.setText(Temp);
				}

			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Chargement layout
		setContentView(R.layout.addthermo);


		// Charge la date du jour dans le champ de saisie
		Button b = (Button) findViewById(R.id.Datemesure);
		b.setOnClickListener(this);
		// Extraction date du jour
		Time Datecourante = new Time();
		Datecourante.setToNow();
		// Time.month is zero-based too, hence +1; the layout must match the one in onDateSet
		// because onClick and onCreateDialog cut it at fixed offsets.
		String Temp = String.format(Locale.US, "%1$02d/%2$02d/%3$04d", Datecourante.monthDay, Datecourante.month + 1, Datecourante.year);	
		b.setText(Temp);


		// Charge l'heure de la mesure dans le champ heure
		b = (Button) findViewById(R.id.Heuremesure);
		b.setOnClickListener(this);

		// heure courante
		Temp = String.format(Locale.US, "%1$02d:%2$02d", Datecourante.hour, Datecourante.minute);	
		b.setText(Temp);

		// Bouton OK
		b = (Button) findViewById(R.id.OK);
		b.setOnClickListener(this);

		// REcupere les unités préférés de l'utilisateur
		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Récupère dans du setting les préférences utilisateurs 
		String temp = MyPreferences.getString("UniteGlycemie", "14");
		// Preferences hold these codes as strings; a non-numeric stored value makes parseInt throw
		// here.
		UniteGlycemie = Integer.parseInt(temp);
		temp = MyPreferences.getString("UniteTension", "1");
		UniteTension = Integer.parseInt(temp);
		temp = MyPreferences.getString("UnitePoids", "6");
		UnitePoids = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteTemperature", "4");
		UniteTemperature = Integer.parseInt(temp);

		temp = MyPreferences.getString("UniteActivite", "16");
		UniteActivite = Integer.parseInt(temp);

		// Recuperation champ Unite
		TextView txtUnit = (TextView) findViewById(R.id.txtUnittemperature);
		// Shows the label for the chosen temperature unit next to the input field.
		txtUnit.setText(ObmeZa.DonneUnite(this.getBaseContext(), UniteTemperature));

		final int[] listid = {R.id.logo,R.id.val1, R.id.val2, R.id.val3, R.id.val4, R.id.val5, R.id.check1, R.id.check2};

		ObmeZa.RectifierTaillePolice(this, listid, true, null);
		
		
		// Must come after the unit codes are read, since the header and adapter use
		// UniteTemperature.
		Remplir();
	}
	
	// Sur le bouton back du téléphone
	@Override
	public void onBackPressed() { 
	    // Fermeture avec animation
		this.finish();
	    // Called after finish so the custom exit animation replaces the default one.
	    overridePendingTransition(R.anim.in,R.anim.out);
	}

	 /**
	  * Turning to landscape opens the Tableau table for thermometer data; portrait changes do
	  * nothing here.
	  */
	 public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);

	        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
	        {
	        	Intent i = new Intent(this, Tableau.class);
	            i.putExtra("TypeInfo", DataItem.TYPE_THERMOMETRE);
	            startActivity(i);	
	        }
	        
	   }

	
    protected void onResume() {
    	super.onResume();
    	
    	// Same check on resume, so coming back while already in landscape also opens the table.
    	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	Intent i = new Intent(this, Tableau.class);
            i.putExtra("TypeInfo", DataItem.TYPE_THERMOMETRE);
            startActivity(i);	
        }
    }
	
	
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.Datemesure) {
			showDialog(TIME_DIALOG_DATEMESURE);
		} else if (id == R.id.Heuremesure) {
			showDialog(TIME_DIALOG_HEUREMESURE);
		} else if (id == R.id.OK) {
			// Bouton OK
			// Extraction date
			// i.e. YYYYMMDD
			Button b = (Button) findViewById(R.id.Datemesure);
			date = b.getText().toString();
			// DD/MM/YYYY becomes YYYYMMDD: offsets 6-10 give the year, 3-5 the month and 0-2 the
			// day.
			date = date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);

			// Extraction Heure
			// i.e. hhmm
			b = (Button) findViewById(R.id.Heuremesure);
			time = b.getText().toString();
			// "09:05" becomes "0905", so date+time forms the 12-character key passed to BDD.
			time = time.substring(0, 2) + time.substring(3, 5);

			// Extraction de la valeur saisie (Si properne)
			EditText v2 = (EditText) findViewById(R.id.Temperature);
			val = v2.getText().toString();		
			// Neither the unit code nor the timestamp is written if parsing fails.
			try {
				// A decimal comma is read as a point; an empty or unparsable entry aborts the save.
				temperature = Float.valueOf(val.replace(',', '.')).floatValue();
			}
			catch (Exception e)
			{
				return;
			}
			
			// Type de mesure : frontal ou auriculaire
			RadioButton rb = (RadioButton) findViewById(R.id.frontal);
			// 1 when the frontal button is checked, otherwise 2.
			if (rb.isChecked()) type = 1;
			else type = 2;

			// Extraction du commentaire
			EditText v1 = (EditText) findViewById(R.id.Commentaire);
			comment = v1.getText().toString();

			// Enregistrement de la température saisie dans la BDD
			SQLiteDatabase db = BDD.OpenBDD();

			// Debut de transaction
			db.beginTransaction();

			// VALEUR
			BDD.AjoutDATA_fast(db, getApplicationContext(), 1, date+time, ObmeZa.TYPE_TEMPERATURE, temperature, UniteTemperature, comment, 0);

			// TYPE
			BDD.AjoutDATA_fast(db, getApplicationContext(), 1, date+time, ObmeZa.TYPE_NATURETEMPERATURE, type, ObmeZa.UNITE_SANS, comment, 0);
			
			db.setTransactionSuccessful();
			db.endTransaction();

			db.close();

			// Rafraichit l'affichage
			Remplir();	    		
		}
	}

	/**
	 * Builds the menu from the menucarnet array. The first three entries become submenus with ids
	 * (i+1)*100 to (i+1)*100+3, e.g. i=1 gives 200-203. Later entries are plain items with id
	 * (i+1)*100, e.g. the fourth is 400.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;	        
		String Titre = getResources().getString(R.string.Titremenu);

		String[] menuItems = getResources().getStringArray(R.array.menucarnet);

		for (int i = 0; i<menuItems.length; i++) {
			if (i<3) // Sous menu
			{
				SubMenu sm = menu.addSubMenu(menuItems[i]);
				sm.add(0, ((i+1) * 100), 0, getResources().getString(R.string.Dernier));
				sm.add(0, ((i+1) * 100) + 1, 1, getResources().getString(R.string.Dernier10));
				sm.add(0, ((i+1) * 100) + 2, 2, getResources().getString(R.string.Dernier30));
				sm.add(0, ((i+1) * 100) + 3, 3, getResources().getString(R.string.Dernier60));
			}
			else
				menu.add(0, ((i+1) * 100), i, menuItems[i]);
		}

	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index;

		// Submenu items can arrive without menu info, so the index saved by the default branch is
		// used instead.
		if (info != null) index = info.position;
		else index = lastpos;

		int i = item.getItemId();
		switch (i) {
		case 100: // Envoyer courriel
		{
			// The bounds check also covers lastpos still at -1.
			if ((index >= 0) && (index < data.size()))
				data.get(index).Envoyer(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, "");
			break;
		}

		case 101: // Envoyer courriel 10
		case 102: // Envoyer courriel 30
		case 103: // Envoyer courriel 60
		{
			if (data.size() > 0) {
				// 101, 102 and 103 map to end values 9, 29 and 59 with start 0, matching the
				// 10/30/60 labels. The composed text is sent through the first entry.
				String s = DataItem.ComposeTableau(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, data, 0, ((i==101) ? 9 : ((i==102) ? 29 : 59)));
				data.get(0).Envoyer(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, s);
			}
			break;
		}

		case 200: // SMS
		{
			if ((index >= 0) && (index < data.size()))
				data.get(index).SMS(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, "");
			break;
		}

		case 201: // SMS 10
		case 202: // SMS 30
		case 203: // SMS 60
		{
			if (data.size() > 0) {
				String s = DataItem.ComposeTableau(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, data, 0, ((i==201) ? 9 : ((i==202) ? 29 : 59)));
				data.get(0).SMS(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, s);
			}
			break;
		}

		case 300: // Imprimer complet
		{
			if ((index >= 0) && (index < data.size()))
				data.get(index).Imprimer(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, "");
			break;
		}

		case 301: // Imprimer 10
		case 302: // Imprimer 30
		case 303: // Imprimer 60
		{
			if (data.size() > 0) {
				String s = DataItem.ComposeTableau(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, data, 0, ((i==301) ? 9 : ((i==302) ? 29 : 59)));
				data.get(0).Imprimer(this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, s);
			}
			break;
		}
		case 400: // Supprimer
		{
			if ((index >= 0) && (index < data.size())) {
				data.get(index).Supprimer(this.getApplicationContext());
				// Reloads so the deleted row leaves the list and later indexes match the new data.
				Remplir();
			}
			break;
		}
		// Includes selecting a submenu header, whose id is none of the cases; its row index is
		// saved for the submenu item that follows.
		default: // Autre cas
			lastpos = index;
			break;
		}
		// Returns true for every id, so the selection is always treated as handled.
		return true;
	}

	/**
	 * Resets the header row labels, colours and forehead/ear icons, then reads the entries into a
	 * new list. It builds a new adapter on every call and registers the list for the context menu.
	 */
	void Remplir() {
		TextView v;
		String text;


		// Titre date
		v = (TextView) findViewById(R.id.val1);
		v.setTextColor(Color.WHITE);
		text = getResources().getString(R.string.tableautitredate);
		v.setText(text);

		// Titre heure
		v = (TextView) findViewById(R.id.val2);
		v.setTextColor(Color.WHITE);
		text = getResources().getString(R.string.tableautitreheure);
		v.setText(text);


		// Unité de temp
		v = (TextView) findViewById(R.id.val3);
		v.setTextColor(Color.WHITE);
		v.setPadding(0, 0, 0, 0);
		v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text = ObmeZa.DonneUnite(this, UniteTemperature).toUpperCase();
		v.setText(text);

		// Vide
		v = (TextView) findViewById(R.id.val4);
		v.setTextColor(Color.WHITE);
		v.setPadding(0, 0, 0, 0);
		v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text = "";
		v.setText(text);

		// Vide
		v = (TextView) findViewById(R.id.val5);
		v.setTextColor(Color.WHITE);
		v.setPadding(0, 0, 0, 0);
		v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text = "";
		v.setText(text);

		// Image
		ImageView iv = (ImageView) findViewById(R.id.check1);
		iv.setImageResource(R.drawable.white_forehead);
		iv.setVisibility(View.VISIBLE);

		// Image
		iv = (ImageView) findViewById(R.id.check2);
		iv.setImageResource(R.drawable.white_ear);
		iv.setVisibility(View.VISIBLE);

		// Collecte les données
		data = new ArrayList<DataItem>(); 
		// Fills data in place; the arguments after the type are passed as they stand.
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_THERMOMETRE, 2, false, 0, -1);

		if (data != null)
		{
			// Affichage des données dans la listView
			adapter = new MonoDataListAdapter(this, data, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, false);
			setListAdapter(adapter);
			// Removes the dividers between rows.
			getListView().setDivider(null);
			getListView().setDividerHeight(0);  
			registerForContextMenu(getListView());
		}

	}

	/**
	 * Activity keeps managed dialogs by id, so this runs on the first showDialog for each id;
	 * later opens reuse the dialog and its own picker state. Values are parsed from the current
	 * button text, with the month reduced by one for the zero-based picker.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		Integer day, month, year, hour, minute;
		String Temp;

		switch (id) {
		case TIME_DIALOG_DATEMESURE:
			Button tp = (Button) findViewById(R.id.Datemesure);
			Temp = tp.getText().toString();
			day = Integer.valueOf(Temp.substring(0, 2));
			month = Integer.valueOf(Temp.substring(3, 5))-1;
			year = Integer.valueOf(Temp.substring(6, 10));

			d = new DatePickerDialog(this, mDateSetListenerDate, year, month, day);
			break;

		case TIME_DIALOG_HEUREMESURE:
			tp = (Button) findViewById(R.id.Heuremesure);
			Temp = tp.getText().toString();
			hour = Integer.valueOf(Temp.substring(0, 2));
			minute = Integer.valueOf(Temp.substring(3, 5));

			// false shows the picker in 12-hour mode, while the listener still writes the 24-hour
			// hourOfDay.
			d = new TimePickerDialog(this, mTimeSetListenerHeure, hour, minute, false);
			break;
		}
		// null for any id not handled above.
		return d;

	}

}
