/*
 * An Android screen for entering one pulse reading, with a date and time, and for listing saved
 * readings of the cardio type. Date and time live as text on two buttons: the picker dialogs read
 * from and write back to that text, and the OK handler parses it into the stored timestamp. Each
 * save reloads the list through Remplir, and a long press on a row opens a menu to send, text,
 * print or delete readings. The unit settings read at startup are passed to each list, send, text
 * and print call.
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
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Locale;

public class AddCardio extends ListActivity implements View.OnClickListener 
{
	/**
	 * Rebuilt with a new adapter by every Remplir call, so it always shows the list loaded at that
	 * moment.
	 */
	private MonoDataListAdapter adapter;
	/**
	 * Rows loaded from the database by Remplir, newest-first order as returned; context menu
	 * actions index into it by list position.
	 */
	private ArrayList<DataItem> data;
	
	/**
	 * Last parsed pulse; d and t hold the compact date (yyyyMMdd) and time (HHmm) joined into the
	 * stored key.
	 */
	double pouls =0; 
	String d,t,val,comment;
	
	/**
	 * Unit codes from the default shared preferences, stored as strings and parsed to int in
	 * onCreate; each one is passed to the adapter and to every DataItem action.
	 */
	int UniteGlycemie;
	int UniteTension;
	int UnitePoids;
	int UniteTemperature;
	int UniteActivite;
	int UniteDistance;
	
	
	/**
	 * Dialog ids for showDialog and onCreateDialog.
	 */
	private static final int TIME_DIALOG_DATEMESURE = 1;
	private static final int TIME_DIALOG_HEUREMESURE = 2;

	/**
	 * List position kept from a menu pick the switch does not handle, reused when a later pick
	 * arrives without menu info.
	 */
	int lastpos = -1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.addcardio);
		
		// Both buttons start at the current moment; their text is the only place the chosen date
		// and time are held.
		Button b = (Button) findViewById(R.id.Datemesure);
		b.setOnClickListener(this);
		Time Datecourante = new Time();
		Datecourante.setToNow();
		// Time.month is zero-based, hence month + 1; the text is dd/MM/yyyy, which the OK handler
		// and onCreateDialog slice by fixed offsets.
		String Temp = String.format(Locale.US,"%1$02d/%2$02d/%3$04d",Datecourante.monthDay,Datecourante.month + 1,Datecourante.year);
		b.setText(Temp);
		
		Button b1 = (Button) findViewById(R.id.Heuremesure);
		b1.setOnClickListener(this);
		Temp = String.format(Locale.US,"%1$02d:%2$02d",Datecourante.hour,Datecourante.minute); 
		b1.setText(Temp);
		
		Button b2 = (Button) findViewById(R.id.OK);
		b2.setOnClickListener(this);
		
		// Preference values are strings, so the defaults are strings too and are converted with
		// Integer.parseInt.
		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String temp = MyPreferences.getString("UniteGlycemie","14");
		UniteGlycemie = Integer.parseInt(temp);
		UniteTension = Integer.parseInt(MyPreferences.getString("UniteTension", "1"));
		UnitePoids = Integer.parseInt(MyPreferences.getString("UnitePoids", "6"));
		UniteTemperature = Integer.parseInt(MyPreferences.getString("UniteTemperature", "4"));
		UniteActivite = Integer.parseInt(MyPreferences.getString("UniteActivite", "16"));
		UniteDistance = Integer.parseInt(MyPreferences.getString("UniteDistance", "12"));
		
		//Rectifier taille texte
		int[] listid = {R.id.logo,R.id.val1,R.id.val2,R.id.val3,R.id.val4,R.id.val5,R.id.check1,R.id.check2};
		ObmeZa.RectifierTaillePolice(this,listid,true,null);
		
		// Loads the existing readings so the list is filled before any entry is made.
		Remplir();
	}
	
	@Override
	public void onBackPressed() 
	{
        // Finishing first, then overriding the transition, applies the custom exit animation to
        // this activity closing.
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
	}
	
    @Override 
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
					
		// Si l'orientation du téléphone est passé en mode paysage alors on appel l'activité 32 (Tableau de bord)
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			// Turning to landscape hands over to the Tableau screen for cardio data.
			Intent i = new Intent( this, Tableau.class);
			i.putExtra("TypeInfo",DataItem.TYPE_CARDIO);
			startActivity(i);
		}
	}
    
	@Override
    protected void onResume() 
	{
		super.onResume();
		
		// Si l'orientation du téléphone est passé en mode paysage alors on appel l'activité 32 (Tableau de bord)
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			// Repeats the landscape check on resume so that an activity shown while the device is
			// already sideways also goes to Tableau.
			Intent i = new Intent( this, Tableau.class);
			i.putExtra("TypeInfo",DataItem.TYPE_CARDIO);
			startActivity(i);
		}
    }
	
	
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		
		if (id == R.id.Datemesure)
		{
			showDialog(TIME_DIALOG_DATEMESURE);
		}
		else if (id == R.id.Heuremesure)
		{
			showDialog(TIME_DIALOG_HEUREMESURE);
		}
		else if (id == R.id.OK)
		{   
	
			Button b = (Button) findViewById(R.id.Datemesure);
			String Temp = b.getText().toString();
			// Reorders dd/MM/yyyy into yyyyMMdd by slicing at offsets 6, 3 and 0.
			d = Temp.substring(6, 10) + Temp.substring(3,5) + Temp.substring(0,2);
		
			Button b1 = (Button) findViewById(R.id.Heuremesure);
			t = b1.getText().toString();
			// Drops the colon, so "14:07" becomes "1407"; appended to d, this gives a yyyyMMddHHmm
			// key.
			t=t.substring(0,2)+t.substring(3,5);
			
			EditText z = (EditText) findViewById(R.id.Pouls);
			val = z.getText().toString();
			try
			{
				// Empty or non-numeric input throws here and aborts the save.
				pouls = Float.valueOf(val).floatValue();
			}
			catch(Exception e) 
			{
				return;
			}
			
			EditText z1 = (EditText) findViewById(R.id.Commentaire);
			comment = z1.getText().toString();
			
			
			// Ajout à la base de données
			SQLiteDatabase db = BDD.OpenBDD();
			// The insert runs in a transaction; without setTransactionSuccessful, endTransaction
			// would roll the row back.
			db.beginTransaction();
			// Saves under profile 1 with the pulse type and unit constants; the trailing 0 is
			// passed as given.
			BDD.AjoutDATA_fast(db,getApplicationContext(),1L,d+t,ObmeZa.TYPE_PULSATION,pouls,ObmeZa.UNITE_POULS,comment,0);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			
			// Remplir
			Remplir();
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		String Titre = getResources().getString(R.string.Titremenu);
		String[] menuItems = getResources().getStringArray(R.array.menucarnet);
		
		// Menu ids are (entry index + 1) * 100 plus an offset, so hundreds pick the action and the
		// last digit picks the variant.
		for (int i = 0; i < menuItems.length;i++)
		{
			// The first three entries (send, SMS, print) get a submenu of four choices: the
			// selected reading alone, or tables of the last 10, 30 or 60.
			if (i < 3)
			{
				SubMenu sm = menu.addSubMenu(menuItems[i]);
				sm.add(0,(i+1)*100,0,getResources().getString(R.string.Dernier));
				sm.add(0,(i+1)*100+1,1,getResources().getString(R.string.Dernier10));
				sm.add(0,(i+1)*100+2,2,getResources().getString(R.string.Dernier30));
				sm.add(0,(i+1)*100+3,3,getResources().getString(R.string.Dernier60));
			}
			else
			{
				// Later entries are plain items; the fourth one, with id 400, deletes the reading.
				menu.add(0,(i+1)*100,i, menuItems[i]);
			}
		}
	}
	
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index;
		String temp;
		// Submenu picks can arrive with no menu info; the position then comes from lastpos.
		if (info != null)
			index = info.position;
		else
			index = lastpos;
		
		// Example: second entry, third choice gives 2 * 100 + 2 = 202, an SMS with a 30-day table.
		int i = item.getItemId();
		switch (i)
		{
	    // Envoi courriel sans tableau
	    case 100 :
	    	// Single-reading actions need a valid row index; table actions need only a non-empty
	    	// list.
	    	if ((index >= 0) && (index < data.size()))
	    	{
	    		temp = "";
	    		data.get(index).Envoyer(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,temp);
	    	}
	    	break;
	    // Envoi courriel avec tableau des derniers jours (10, 30 ou 60)
	    case 101 :
	    case 102 :
	    case 103 :
	    	if (data.size() > 0)
	    	{
		    	// Passes 0 and 9, 29 or 59 to ComposeTableau for 10, 30 or 60 days; the table goes
		    	// out through the first list item.
		    	temp = DataItem.ComposeTableau(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,(i == 101 ? 9 : (i == 102 ? 29 : 59)));
	    		data.get(0).Envoyer(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,temp);
	    	}
	    	break;
	    // SMS sans tableau
	    case 200 :
	    	if ((index >= 0) && (index < data.size()))
	    	{
	    		temp = "";
	    		data.get(index).SMS(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,temp);
	    	}
	    	break;
	    // SMS avec tableau des derniers jours (10, 30 ou 60)
	    case 201 :
	    case 202 :
	    case 203 :
	    	if (data.size() > 0)
	    	{
		    	temp = DataItem.ComposeTableau(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,(i == 201 ? 9 : (i == 202 ? 29 : 59)));
	    		data.get(0).SMS(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,temp);
	    	}
	    	break;
		// Imprimer sans tableau
		case 300 :
			if ((index >= 0) && (index < data.size()))
	    	{
	    		temp = "";
	    		data.get(index).Imprimer(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,temp);
	    	}
			
			break;

		// Imprimer avec tableau des derniers jours (10, 30 ou 60)
	    case 301 :
	    case 302 :
	    case 303 :
	    	if (data.size() > 0)
	    	{
		    	temp = DataItem.ComposeTableau(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,(i == 301 ? 9 : (i == 302 ? 29 : 59)));
	    		data.get(0).Imprimer(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,temp);
	    	}
	    	break;		
			
	    // Suppresion de la mesure
		case 400 :
			if ((index >= 0) && (index < data.size()))
	    	{
				// After removing the reading, reloads the list so that indexes stay in step with
				// the data.
				data.get(index).Supprimer(getApplicationContext());
				Remplir();
			}
			break;
			
		// Cas non traité 	
		default:
			// The submenu entries have no id of their own, so they fall here, and the clicked row
			// is kept for the following choice.
			lastpos = index;
		}
		return true;
	}
	
	
	void Remplir()
	{
		TextView t = (TextView)findViewById(R.id.val1);
		t.setTextColor(Color.WHITE);		
		String s = getResources().getString(R.string.tableautitredate);		
		t.setText(s);
		TextView t1 = (TextView)findViewById(R.id.val2);
		t1.setTextColor(Color.WHITE);	
		s = getResources().getString(R.string.tableautitreheure);		
		t1.setText(s);
		TextView t2 = (TextView)findViewById(R.id.val3);
		t2.setTextColor(Color.WHITE);	
		t2.setPadding(0,0,0,0);
		t2.setGravity(Gravity.CENTER);
		s = getResources().getString(R.string.titretableaupouls);		
		t2.setText(s);
		// A new list is built on each call; LireValeurProfil fills it for profile 1 and the cardio
		// type.
		data = new ArrayList<DataItem>();
		
		BDD.LireValeurProfil(this, 1L, data, DataItem.TYPE_CARDIO, 2, false,0,-1);
			
		if (data != null)
		{		
			// Binds the new data and registers the long-press menu on the list view.
			adapter = new MonoDataListAdapter(this,data,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,false);
			this.setListAdapter(adapter);
			getListView().setDivider(null); 
			getListView().setDividerHeight(0);
			registerForContextMenu(getListView());
		}
	}
	
	
	
	private DatePickerDialog.OnDateSetListener mDateSetListenerDate = 
			new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int month,int day) 
		{
			Button tp = (Button) findViewById(R.id.Datemesure);
			// DatePicker months are zero-based; formatting matches the dd/MM/yyyy layout parsed
			// elsewhere.
			String Temp = String.format(Locale.US, "%1$02d/%2$02d/%3$04d",day,month + 1,year);
			tp.setText(Temp);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerHeure =
            new TimePickerDialog.OnTimeSetListener() 
	{
                // hourOfDay is 0 to 23, so the text stays HH:mm even though the dialog shows a
                // 12-hour clock.
                public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) 
                {
                	Button tp = (Button) findViewById(R.id.Heuremesure);
        			String Temp = String.format(Locale.US,"%1$02d:%2$02d",hourOfDay,minuteOfHour); 
        			tp.setText(Temp);
                }
    };
	    
	
    protected Dialog onCreateDialog(int id) 
    {
    	switch (id) 
    	{
    		case TIME_DIALOG_HEUREMESURE:
    			Button tp = (Button) findViewById(R.id.Heuremesure);
    			String Temp = tp.getText().toString();
    			// Reads the HH:mm button text at offsets 0 and 3 so the picker opens on the time
    			// shown.
    			Integer hour = Integer.valueOf(Temp.substring(0,2));
    			Integer minute = Integer.valueOf(Temp.substring(3,5));
    			// The false argument selects the 12-hour display.
    			return new TimePickerDialog(this,mTimeSetListenerHeure,hour,minute,false);
            
    		case TIME_DIALOG_DATEMESURE: 
    			Button tpDate = (Button) findViewById(R.id.Datemesure);
    			String TempDate = tpDate.getText().toString();
    			Integer day = Integer.valueOf(TempDate.substring(0,2));
    			// Converts the displayed month back to the zero-based value that DatePickerDialog
    			// expects.
    			Integer month = Integer.valueOf(TempDate.substring(3,5))-1;
    			Integer year = Integer.valueOf(TempDate.substring(6,10));
    			return new DatePickerDialog(this,mDateSetListenerDate,year,month,day);
    			
    		default:
    			return null;
   	    }
    }
}
