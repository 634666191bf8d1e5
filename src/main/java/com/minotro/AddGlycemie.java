/*
 * Screen for entering a blood glucose reading, with its date, time, before/after-meal flag and
 * comment, that also lists the readings already stored. onCreate puts the current date and time on
 * two buttons, loads the unit codes from the default preferences and calls Remplir to load the
 * rows from BDD into the list. The date and time buttons open pickers through showDialog and
 * onCreateDialog, whose listeners write the chosen values back as button text. OK parses that
 * text, stores two rows in one transaction and reloads the list. The button text format is shared
 * state: onCreate, both listeners, onClick and onCreateDialog all depend on DD/MM/YYYY and HH:MM
 * at fixed character positions.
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

public class AddGlycemie extends ListActivity implements View.OnClickListener
{
	/**
	 * Rows shown in the list, rebuilt by each Remplir call; context menu positions index into it,
	 * and multi-row actions use element 0 to send the composed table.
	 */
	private ArrayList<DataItem> data;
	private MonoDataListAdapter adapter;
	/**
	 * Row position kept for menu items that carry no AdapterContextMenuInfo; -1 means none, and
	 * the bounds checks reject it.
	 */
	int lastpos = -1;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int TIME_DIALOG_DATEMESURE = 1;
	private static final int TIME_DIALOG_HEUREMESURE = 2;
	
	/** Unités de mesure */
	int UniteGlycemie;
	/**
	 * Unit codes read from string preferences in onCreate and passed unchanged to the list adapter
	 * and to every send, SMS and print call.
	 */
	int UniteTension;
	int UnitePoids;
	int UniteTemperature;
	int UniteActivite;
	int UniteDistance;
	
	/*--- Variable Ajout d'une valeur de glycemie ---*/
	
	String d;
	/**
	 * Date as AAAAMMJJ and time as HHMM, built when OK is pressed and joined as d+t to form the
	 * timestamp of both inserted rows.
	 */
	String t;
	String val;
	String comment;
	/**
	 * repas is 1.0 when the before-meal radio is checked and 2.0 otherwise.
	 */
	double glycemie;
	double repas;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.addglycemie);
        
        /*--- Affiche la date courante ---*/
        
        Button b = (Button)findViewById(R.id.Datemesure);
        b.setOnClickListener(this);
        
        Time Datecourante = new Time();
        Datecourante.setToNow();
        // Time.month counts from 0, hence +1; Locale.US keeps ASCII digits so the fixed substring
        // positions used later stay valid.
        String Temp = String.format(Locale.US,"%1$02d/%2$02d/%3$04d",
					             	Datecourante.monthDay,Datecourante.month+1,Datecourante.year);
        b.setText(Temp);
        
        /*--- Affiche l'heure courante ---*/
        
        Button b1 = (Button)findViewById(R.id.Heuremesure);
        b1.setOnClickListener(this);
        // Time.hour is 0–23, so the button always shows 24-hour HH:MM.
        Temp = String.format(Locale.US,"%1$02d:%2$02d",Datecourante.hour,Datecourante.minute);
        b1.setText(Temp);
        
        /*--- Configuration OK ---*/
        
        Button b2 = (Button)findViewById(R.id.OK);
        b2.setOnClickListener(this);
        
        /*--- Charge les paramètres utilisateurs ---*/
        
        SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Defaults apply only when a key is absent; Integer.parseInt throws if a stored value is
        // not numeric.
        String temp = MyPreferences.getString("UniteGlycemie", "14");
		UniteGlycemie = Integer.parseInt(temp);
		UniteTension =  Integer.parseInt(MyPreferences.getString("UniteTension", "1"));
		UnitePoids =  Integer.parseInt(MyPreferences.getString("UnitePoids", "6"));
		UniteTemperature =  Integer.parseInt(MyPreferences.getString("UniteTemperature", "4"));
		UniteActivite =  Integer.parseInt(MyPreferences.getString("UniteActivite", "16"));
		UniteDistance =  Integer.parseInt(MyPreferences.getString("UniteDistance", "12"));
        
        /*--- Affiche l'unité de glycemie ---*/
        
        TextView t = (TextView)findViewById(R.id.txtUnitglycemenie);
        t.setText(ObmeZa.DonneUnite(getBaseContext(),UniteGlycemie));
        
        /*--- Ajuste la taille des polices suivant la résolution de l'appareil et la taille du texte ---*/
        
        int[] listid = {R.id.logo,R.id.val1,R.id.val2,R.id.val3,R.id.val4,R.id.val5,R.id.check1,R.id.check2};
        ObmeZa.RectifierTaillePolice(this,listid,true,null);
        
        /*--- Remplissage du tableau ---*/
        
        Remplir();
    }//End onCreate
    
    /** Evenement bouton retour arrière */

	@Override
	public void onBackPressed() 
	{
		// overridePendingTransition after finish makes the exit use these two animations.
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}
    
    /**Changement de configuration*/

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // Affiche le tableau en mode paysage
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
	    {    
	        // Rotating to landscape opens the table activity for glucometer data on top of this
	        // screen.
	        Intent i = new Intent(AddGlycemie.this, Tableau.class);
			i.putExtra("TypeInfo", DataItem.TYPE_GLUCOMETRE);
			startActivity(i);
	    }
	}
	
	/** Reprise activité*/

	@Override
	protected void onResume() 
	{
		super.onResume();
	    // Affiche le tableau en mode paysage
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	Intent i = new Intent(AddGlycemie.this, Tableau.class);
			i.putExtra("TypeInfo", DataItem.TYPE_GLUCOMETRE);
			startActivity(i);
	    }
	}
    
    /** Evenement click sur bouton */
    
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
    		/*--- SQL->Ajout d'une fiche ---*/
    	    
            Button b = (Button)findViewById(R.id.Datemesure);
            d = b.getText().toString();
            // Relies on the DD/MM/YYYY button text: characters 6–10 are the year, 3–5 the month
            // and 0–2 the day, so DD/MM/YYYY becomes YYYYMMDD and sorts by date.
            d = d.substring(6, 10)+d.substring(3, 5)+d.substring(0, 2); //Reformate date format ISO AAAAMMJJ
            
            Button b1 = (Button)findViewById(R.id.Heuremesure);
            t = b1.getText().toString();
            // "09:45" becomes "0945".
            t = t.substring(0, 2)+t.substring(3, 5);                   //Reformate time format HHMM
            
            /*--- Recupére les valeurs des different type de mesures ---*/
            
            EditText z = (EditText)findViewById(R.id.Glycemie);
			val = z.getText().toString();
			try
			{
				// A decimal comma is read as a point; an empty or non-numeric entry aborts the save.
				glycemie = Float.valueOf(val.replace(',', '.'));
			}
			catch (Exception e)
			{
				// Returning here happens before the database is opened, so nothing is written and
				// the list is not reloaded.
				return;
			}
            
			RadioButton r = (RadioButton)findViewById(R.id.avant);
			if (r.isChecked())
				repas = 1.0;
			else
				repas = 2.0;
			
			EditText z1 = (EditText)findViewById(R.id.Commentaire);
			comment = z1.getText().toString();
            
			/*--- Débute une transaction SQL sur la BDD ---*/
			
			SQLiteDatabase db = BDD.OpenBDD();
			
			// Both inserts share one transaction, so the value and its meal flag are committed
			// together.
			db.beginTransaction();
			
			/*--- Insert la valeur de glycemie et l'indicateur de repas ---*/
			
			BDD.AjoutDATA_fast(db,getApplicationContext(),1,d+t,ObmeZa.TYPE_GLYCEMIE,glycemie ,UniteGlycemie,comment,0);
			BDD.AjoutDATA_fast(db,getApplicationContext(),1,d+t,ObmeZa.TYPE_MOMENT,repas ,ObmeZa.UNITE_SANS,"",0);
		
			/*--- Valide la transaction sur la base de donnee et ferme la connexion */
			
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			
			/*--- Recharge la liste ---*/
            
            Remplir();
    	}
    }
    
    /*--- Setup la sélection de la date  ---*/
    
    private DatePickerDialog.OnDateSetListener mDateSetListenerDate = new DatePickerDialog.OnDateSetListener() 
    {
    	@Override
    	public void onDateSet(DatePicker view, int year, int month, int day) 
    	{
    		/* Get the new date and update the UI */
    		
    		Button tp = (Button)findViewById(R.id.Datemesure);
    		// DatePicker months count from 0, so +1 restores the calendar month in the same
    		// DD/MM/YYYY format onClick parses.
    		String Temp = String.format(Locale.US,"%1$02d/%2$02d/%3$04d",day,month+1,year);
    		tp.setText(Temp);
    	}
    };
    
    /* --- Setup la sélection de l'heure  --- */
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerHeure = new TimePickerDialog.OnTimeSetListener()
    {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) 
		{
			
	    	/* Get the new time and update the UI */
			
	    	Button tp = (Button)findViewById(R.id.Heuremesure);
			// hourOfDay is 0–23, which keeps the HH:MM text consistent with the time parsing in
			// onClick.
			String Temp = String.format(Locale.US,"%1$02d:%2$02d",hourOfDay,minuteOfHour);
			tp.setText(Temp);
		}
    };
    
    /** Context menu */
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            										ContextMenu.ContextMenuInfo menuInfo) 
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        String Titre = getResources().getString(R.string.Titremenu);
        String[] menuItems = getResources().getStringArray(R.array.menucarnet);
        // The first three entries become submenus with ids base, base+1, base+2 and base+3 (last,
        // 10, 30, 60), where base is (i+1)*100; later entries are plain items with id (i+1)*100.
        // For example, i=1 gives 200–203 and i=3 gives 400.
        for (int i = 0;i < menuItems.length;i++)
        {
        	if (i<3)
        	{
	        	SubMenu sm = menu.addSubMenu(menuItems[i]);
	        	sm.add(0, (i+1)*100,0, getResources().getString(R.string.Dernier));        		
	        	sm.add(0, ((i+1)*100) + 1,1, getResources().getString(R.string.Dernier10));
	        	sm.add(0, ((i+1)*100) + 2,2, getResources().getString(R.string.Dernier30));
	        	sm.add(0, ((i+1)*100) + 3,3, getResources().getString(R.string.Dernier60));
        	}
        	else
        		menu.add(0, (i+1)*100, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        // Opening a submenu selects its header item, added with id 0, which falls to the default
        // branch and saves the row; the submenu's own items arrive with no menu info and use that
        // saved lastpos.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index;
        
        /*--- Recupére l'index du menu contextuel ---*/
        
        if ( info != null)
        	index = info.position;
        else
        	index =lastpos;
        
        switch (item.getItemId()) 
        {
        case 100: /* Envoyer dernier message */
            
        	// The bounds check also rejects lastpos = -1 and a position left stale after a reload.
        	if ( (index >= 0) && (index < data.size()))
            data.get(index).Envoyer(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");
            break;
        case 101: /* Envoyer les 10 derniers message */
        case 102: /* Envoyer les 30 derniers message */
        case 103: /* Envoyer les 60 derniers message */
            
            if (data.size() > 0)
            {
        		// The table is built from data starting at 0 with last argument 9, 29 or 59 for
        		// the 10, 30 or 60 option and is sent through the first row; this path only needs
        		// a non-empty list, not a valid index.
        		String s = DataItem.ComposeTableau(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,item.getItemId() == 101 ? 9 : item.getItemId()==102 ? 29 : 59);
        		data.get(0).Envoyer(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);
        	}
            break;
        case 200: /* SMS dernier message */
            
        	if ( (index >= 0) && (index < data.size()))
            data.get(index).SMS(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");
            break;
            
        case 201: /* SMS les 10 derniers message */
        case 202: /* SMS les 30 derniers message */
        case 203: /* SMS les 60 derniers message */
            
            if (data.size() > 0)
            {
        		// Same id-to-count mapping as the send case, for SMS.
        		String s = DataItem.ComposeTableau(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,item.getItemId() == 201 ? 9 : item.getItemId()==202 ? 29 : 59);
        		data.get(0).SMS(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);
        	}
            break;
            
        case 300: /* Imprimer dernier message */
            
        	if ( (index >= 0) && (index < data.size()))
            data.get(index).Imprimer(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");
            break;
        case 301: /* Imprimer les 10 derniers message */
        case 302: /* Imprimer les 30 derniers message */
        case 303: /* Imprimer les 60 derniers message */
            
            if (data.size() > 0)
            {
        		// Same id-to-count mapping, for printing.
        		String s = DataItem.ComposeTableau(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,item.getItemId() == 301 ? 9 : item.getItemId()==302 ? 29 : 59);
        		data.get(0).Imprimer(AddGlycemie.this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);
        	}
            break;
        case 400: /* Supprimer dernier message */
            
        	if ( (index >= 0) && (index < data.size()))
            {
        		data.get(index).Supprimer(getApplicationContext());
                // Reloading after the delete keeps the list positions aligned with data.
                Remplir();
            }
            
            break;
        default:
            // Any id without a case, including a submenu header, only records the row position.
            lastpos = index;
            break;
        }
        // Every item is reported as handled, whatever its id.
        return true;
    }//End onContextItemSelected
    
    /** Remplir les données du tableau */
    
    void Remplir()
    {
        TextView t = (TextView)findViewById(R.id.val1);
	    t.setTextColor(Color.WHITE);
		String s = getResources().getString(R.string.tableautitredate);
    	t.setText(s);
    	
    	t = (TextView)findViewById(R.id.val2);
	    t.setTextColor(Color.WHITE);
    	s = getResources().getString(R.string.tableautitreheure);
    	t.setText(s);
    	
		t = (TextView)findViewById(R.id.val3);
		t.setTextColor(Color.WHITE);
		t.setPadding(0, 0, 0, 0);
		t.setGravity(Gravity.CENTER);
		// Only mg/dL gets the "MG" header; every other unit is labelled "MOL".
		if (UniteGlycemie == ObmeZa.UNITE_GLUCO_MGDL)
			s = "MG";
		else
			s = "MOL";
		t.setText(s);
		
		t = (TextView)findViewById(R.id.val4);
		t.setTextColor(Color.WHITE);
		t.setPadding(0, 0, 0, 0);
		t.setGravity(Gravity.CENTER);
		s = "";
		t.setText(s);
		
		t = (TextView)findViewById(R.id.val5);
		t.setTextColor(Color.WHITE);
		t.setPadding(0, 0, 0, 0);
		t.setGravity(Gravity.CENTER);
		s = "";
		t.setText(s);
		
		/* Mets a jour les indicateurs */
		
    	ImageView i1 = (ImageView)findViewById(R.id.check1);
        // Column header icons for the before-meal and after-meal flags.
        i1.setImageResource(R.drawable.white_pre_meal);
        i1.setVisibility(View.VISIBLE);
        
        ImageView i2 = (ImageView)findViewById(R.id.check2);
        i2.setImageResource(R.drawable.white_post_meal);
        i2.setVisibility(View.VISIBLE);
    		
        /* Lire les valeurs sql*/
        
   		data = new ArrayList<DataItem>();
   		BDD.LireValeurProfil(this, 1 /* Utilisateur courant*/, data, DataItem.TYPE_GLUCOMETRE /*Type information*/, 2, false, 0, -1);
   		
   		/*--- Creation du tableau ---*/
   		
   		if (data != null)
   		{
   			adapter = new MonoDataListAdapter(this,data,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,false);
	   		setListAdapter(adapter);
	   		// A null divider with height 0 removes the separator lines between rows.
	   		getListView().setDivider(null);
	   		getListView().setDividerHeight(0);
	   		// Registered after each adapter change so long-pressing a row opens the menu built in
	   		// onCreateContextMenu.
	   		registerForContextMenu(this.getListView());
	    }
    }
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog d = null;
        switch (id) 
        {
        case TIME_DIALOG_DATEMESURE:
        {
		    Button tp = (Button)findViewById(R.id.Datemesure);
		    String Temp = tp.getText().toString();
		    // Initial picker values are parsed from the button text using the same positions as
		    // onClick; the month is reduced by 1 because DatePickerDialog counts months from 0.
		    Integer jour = Integer.valueOf(Temp.substring(0, 2));
		    Integer mois = Integer.valueOf(Temp.substring(3,5))-1;
		    Integer an = Integer.valueOf(Temp.substring(6, 10));
	        d = new DatePickerDialog(this, mDateSetListenerDate,an,mois,jour);
        }
        break;
        case TIME_DIALOG_HEUREMESURE:
        {
		    Button tp = (Button)findViewById(R.id.Heuremesure);
		    String Temp = tp.getText().toString();
		    Integer heure = Integer.valueOf(Temp.substring(0, 2));
		    Integer min = Integer.valueOf(Temp.substring(3,5));
			// false shows the picker in 12-hour mode, but onTimeSet still receives 0–23, so the
			// button keeps 24-hour text.
			d = new TimePickerDialog(this, mTimeSetListenerHeure,heure,min,false);
        }
        break;
        }
        
        // Ids other than the two dialog constants return null.
        return d;
    }
}//End AddGlycemie
