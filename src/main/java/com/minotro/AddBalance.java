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

/**
 * Screen for entering weight and body-fat readings at a chosen date and time. It lists the stored
 * rows, which can be sent, texted, printed, deleted or redated from a long-press menu.
 */
public class AddBalance extends ListActivity implements View.OnClickListener{

	String t;
	String d;
	String val;
	double poids;
	double graisse;
	String comment;
	private ArrayList<DataItem> data;
	private MonoDataListAdapter adapter;
	double sauvepoids;
	int sauveunitepoids;
	double sauvegraisse;
	int sauveunitegraisse;
	int sauvenfc;	
	Time sauvedate;
	String sauvecommentaire;
	
	/*Unites courantes*/
	int UnitePoids;
	int UniteGlycemie;
	int UniteTension;
	int UniteTemperature;
	int UniteActivite;
	int UniteDistance;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.addbalance);
		
		//Ajuste le bandeau si version podometre
		if (ObmeZa.EstVersionPodometre (this)==true)
		{
			Button b=(Button)findViewById(R.id.bandeau);
			b.setBackgroundResource(R.drawable.upperbarpoids);
		}
		
		//Recupere le bouton pour la date
		Button b=(Button)findViewById(R.id.Datemesure);
		b.setOnClickListener(this);
		//Et on affiche la date du jour
		Time Datecourante=new Time();
		Datecourante.setToNow();
		// Locale.US and zero padding keep every character at a fixed offset for the substring
		// reads in onClick and onCreateDialog. Time.month is 0-based, hence the +1.
		String Temp=String.format(Locale.US,"%1$02d/%2$02d/%3$04d",Datecourante.monthDay,Datecourante.month+1,Datecourante.year);
		b.setText(Temp);

		//Recupere le bouton pour l'heure
		Button b1=(Button)findViewById(R.id.Heuremesure);
		b1.setOnClickListener(this);
		//Et on affiche l'heure du jour
		Temp=String.format(Locale.US,"%1$02d:%2$02d",Datecourante.hour,Datecourante.minute);
		b1.setText(Temp);
		
		//Je recupere aussi le bouton OK
		Button b2=(Button)findViewById(R.id.OK);
		b2.setOnClickListener(this);
		
		//Je recupere les unites courantes
		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Unit preferences are stored as strings. A value that is not an integer makes parseInt
		// throw here.
		String temp=MyPreferences.getString("UniteGlycemie","14");
		UniteGlycemie=Integer.parseInt(temp);
		UniteTension=Integer.parseInt(MyPreferences.getString("UniteTension","1"));
		UnitePoids=Integer.parseInt(MyPreferences.getString("UnitePoids","6"));
		UniteTemperature=Integer.parseInt(MyPreferences.getString("UniteTemperature","4"));
		UniteActivite=Integer.parseInt(MyPreferences.getString("UniteActivite","16"));
		UniteDistance=Integer.parseInt(MyPreferences.getString("UniteDistance","12"));
		
		//Et on affiche l'unite de poids
		TextView t=(TextView)findViewById(R.id.txtUnitpoids);
		t.setText(ObmeZa.DonneUnite(getBaseContext(),UnitePoids));

		//Rectification de la taille de la police d'ecriture si option demandee
		int listid[]={R.id.logo,R.id.val1,R.id.val2,R.id.val3,R.id.val4,R.id.val5,R.id.check1,R.id.check2};
		ObmeZa.RectifierTaillePolice (this,listid,true,null);

		
		Remplir();
	}
	
	/*Evenement clic sur le bouton RETOUR du telephone------------------------------------------------------------------------------*/
	   @Override
	    public void onBackPressed()
	    {
		   	finish();

			// This must come right after finish() so the exit uses these animations.
			this.overridePendingTransition(R.anim.in,
					R.anim.out);

	    }
	
	/*Evenement passage de portrait a paysage ---------------------------------------------------------------------------*/
		@Override
		public void onConfigurationChanged(
				android.content.res.Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		
			//Si orientation paysage->
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// Landscape shows the table view. TypeInfo 16 is the same value passed to
				// LireValeurProfil in Remplir.
				Intent i = new Intent(this, Tableau.class);
				i.putExtra("TypeInfo", DataItem.TYPE_BALANCE);
				startActivity(i);

			}	
		}
		
		/* Evenement reprise de l'activite : si orientation paysage, on affiche le tableau -----------*/
		@Override
		protected void onResume()
		{
			super.onResume();

			// This repeats the landscape check for when the activity comes back already in
			// landscape, since onConfigurationChanged fires only on a change.
			if (this.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Intent i = new Intent(this, Tableau.class);
				i.putExtra("TypeInfo", DataItem.TYPE_BALANCE);
				startActivity(i);
			}

			
		}

	@Override
	public void onClick(View v) {
		int i=v.getId();
		if (i==R.id.Datemesure)
			showDialog(1);
		else if (i==R.id.Heuremesure)
			showDialog(2);
		else if (i==R.id.OK)
		{
				//Je lis la date
				Button b=(Button)findViewById(R.id.Datemesure);
				d=b.getText().toString();
				// The date button holds DD/MM/YYYY, so the slices at 6-10, 3-5 and 0-2 rebuild it
				// as YYYYMMDD. Any change to the display format in onCreate or onDateSet breaks this.
				d=d.substring(6, 10)+d.substring(3, 5)+d.substring(0, 2);

				//Je lis l'heure
				Button b1=(Button)findViewById(R.id.Heuremesure);
				t=b1.getText().toString();
				// HH:MM becomes HHMM, so d+t is the 12-digit key YYYYMMDDHHMM, the same layout the
				// edit listener builds.
				t=t.substring(0, 2)+t.substring(3, 5);
				
				//Je lis le poids
				EditText z=(EditText)findViewById(R.id.Poids);
				val=z.getText().toString();
				// A decimal comma is read as a point; an empty or non-numeric entry aborts the save.
				try{
				poids=Float.valueOf(val.replace(',', '.')).floatValue();
				}
				catch(Exception e){return;}

				//Je lis le pourcentage de graisse
				z=(EditText)findViewById(R.id.Graisse);
				val=z.getText().toString();
				try{
					graisse=Float.valueOf(val.replace(',', '.')).floatValue();
				}
				catch(Exception e){graisse=0;}
		
				//Je lis le commentaire
				z=(EditText)findViewById(R.id.Commentaire);
				comment=z.getText().toString();
				
				//J'enregistre dans la base
				SQLiteDatabase db=BDD.OpenBDD();
				// Weight and fat are written in one transaction, so they are saved together. Fat
				// goes in as type 9 with unit 0.
				db.beginTransaction();
				BDD.AjoutDATA_fast(db,getApplicationContext(), 1, d+t, ObmeZa.TYPE_POIDS, poids, UnitePoids,comment,0);
				BDD.AjoutDATA_fast(db,getApplicationContext(), 1, d+t, ObmeZa.TYPE_GRAISSE, graisse, ObmeZa.UNITE_SANS,"",0);
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				
				// The list is rebuilt from the database after every write, so it always reflects
				// the stored rows.
				Remplir();
			}
	}

	/*Evenement clic long sur la liste-------------------------------------------------------------------------------------------*/
    int lastpos=-1; //Memorise la derniere ligne pour laquelle un menu contextuel a ete demande
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		String s = getResources().getString(R.string.Titremenu);
		
		//Affiche les menus
		String list[] = getResources().getStringArray(R.array.menucarnetpoids);
		for (int i = 0; i < list.length; i++)
			if (i<3)
			{
				  SubMenu sm=menu.addSubMenu(list[i]);
				  // Item ids are (entry index + 1) * 100 plus 0 to 3. For example, entry 1 gives
				  // 200 to 203. The first three array entries become submenus; later entries
				  // become plain items 400 and 500. The order of menucarnetpoids must match the
				  // cases in onContextItemSelected.
				  sm.add(0, (i+1)*100,  0,  getResources().getString(R.string.Dernier));
				  sm.add(0, (i+1)*100+1,  1,  getResources().getString(R.string.Dernier10));
				  sm.add(0, (i+1)*100+2,  2,  getResources().getString(R.string.Dernier30));
				  sm.add(0, (i+1)*100+3,  3,  getResources().getString(R.string.Dernier60));
			}
			else	
				menu.add(0, (i+1)*100, i, list[i]);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

	
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		int cnt;
		// Items picked inside a submenu can arrive without menu info, so the row remembered in
		// lastpos is used instead.
		if (info != null)
		    cnt = info.position;
		else
		    cnt = lastpos;

		switch (item.getItemId()) {
		case 100:
			if (cnt>=0 && cnt<data.size())
				data.get(cnt).Envoyer(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");
			break;
		case 101:
		case 102:
		case 103:
			if (data.size()>0)
			{
			// max is one less than the count in the menu label: 9, 29 or 59 for the last 10, 30 or
			// 60 rows. The table is sent through row 0, so the size check above is required.
			int index=0;
			int max=0;
			switch (item.getItemId())
			{
				case 101:
					max=9;
					break;
				case 102:
					max=29;
					break;
				case 103:
					max=59;
					break;
			}
			String s;
			s=DataItem.ComposeTableau (this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,index,max);
			data.get(0).Envoyer(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);
			}
			break;
			
		case 200:
			if (cnt>=0 && cnt<data.size())
				data.get(cnt).SMS(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");
			break;
		case 201:
		case 202:
		case 203:
			if (data.size()>0)
			{
			int index=0;
			int max=0;
			switch (item.getItemId())
			{
				case 201:
					max=9;
					break;
				case 202:
					max=29;
					break;
				case 203:
					max=59;
					break;
			}
			String s;
			s=DataItem.ComposeTableau (this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,index,max);
			data.get(0).SMS(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);
			}
			break;
		case 300:
			if (cnt>=0 && cnt<data.size())
				data.get(cnt).Imprimer(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");
			break;
		case 301:
		case 302:
		case 303:
			if (data.size()>0)
			{
			int index=0;
			int max=0;
			switch (item.getItemId())
			{
				case 301:
					max=9;
					break;
				case 302:
					max=29;
					break;
				case 303:
					max=59;
					break;
			}
			String s;
			s=DataItem.ComposeTableau (this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,index,max);
			data.get(0).Imprimer(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);
			}
			break;
		case 400://Supprimer
			if (cnt>=0 && cnt<data.size())
			{
				data.get(cnt).Supprimer(getApplicationContext());
				Remplir();
			}
			
			break;
		case 500://Modifier
			if (cnt>=0 && cnt<data.size())
			{
				sauvepoids=data.get(cnt).getVal(0);
				sauveunitepoids=data.get(cnt).getUnite(0);
				sauvegraisse=data.get(cnt).getVal(1);
				sauveunitegraisse=data.get(cnt).getUnite(1);
				sauvenfc=data.get(cnt).GetOrigine();
				sauvedate=data.get(cnt).GetTime();
				sauvecommentaire=data.get(cnt).getCommentaire();
				
				//Recree le dialogue pour qu'il affiche la date de la ligne choisie
				removeDialog(3);
				showDialog(3);

			}
			
			break;
		default:
			{
				// Opening a submenu header lands here, because addSubMenu gives it no item id. Its
				// row is kept for the submenu choice that follows.
				lastpos=cnt;
			}
		}
		return true;
	}
	
	/*Remplir le tableau ---------------------------------------------------------------------------------*/
	void Remplir ()
	{
		//Titre colonne 1
		TextView t=(TextView)findViewById(R.id.val1);
        t.setTextColor(Color.WHITE);
        String s=getResources().getString(R.string.tableautitredate);
        t.setText(s);
        //Titre colonne 2
        TextView t1=(TextView)findViewById(R.id.val2);
        t1.setTextColor(Color.WHITE);
        s=getResources().getString(R.string.tableautitreheure);
        t1.setText(s);
        //Titre colonne 3
        TextView t2=(TextView)findViewById(R.id.val3);
        t2.setTextColor(Color.WHITE);
        t2.setPadding(0, 0,  0,  0);
        t2.setGravity(Gravity.CENTER);
        s=ObmeZa.DonneUnite(this, UnitePoids).toUpperCase();
        t2.setText(s);
        //Titre colonne 4
        TextView t3=(TextView)findViewById(R.id.val4);
        t3.setTextColor(Color.WHITE);
        t3.setPadding(0, 0,  0,  0);
        t3.setGravity(Gravity.CENTER);
        s=getResources().getString(R.string.IMC);
        t3.setText(s);
        //Titre colonne 5
        TextView t4=(TextView)findViewById(R.id.val5);
        t4.setTextColor(Color.WHITE);
        t4.setPadding(0, 0,  0,  0);
        t4.setGravity(Gravity.CENTER);
        s=getResources().getString(R.string.Pourcentgraisse);
        t4.setText(s);
        
        //Les datas
        data=new ArrayList<DataItem>();
		// A fresh list is filled on every call, so the adapter never shares rows with a previous
		// fill.
		BDD.LireValeurProfil (this, 1,data,DataItem.TYPE_BALANCE,2,false,0, -1);
		if (data!=null) //Toujours vrai puisque la liste vient d'etre creee
		  { adapter = new MonoDataListAdapter(this,data,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,false);
 		    setListAdapter(adapter);
 		    getListView().setDivider(null);
 		   getListView().setDividerHeight(0);
 		    registerForContextMenu(getListView());
		  }	
		
	}
	
	  @Override
      protected Dialog onCreateDialog(int id) {
          switch (id) {
          case 1: //Choix de la date
          	Button tp=(Button)findViewById(R.id.Datemesure);
          	String Temp=tp.getText().toString();
          	// b is the day, m the 0-based month and j the year. DatePickerDialog takes them in
          	// year, month, day order.
          	Integer b=Integer.valueOf(Temp.substring(0,2));
          	Integer m=Integer.valueOf(Temp.substring(3,5))-1;
          	Integer j=Integer.valueOf(Temp.substring(6,10));
        	return new DatePickerDialog(this,mDateSetListenerDate,j, m, b);
          case 2: //Choix de l'heure
              	tp=(Button)findViewById(R.id.Heuremesure);
              	Temp=tp.getText().toString();
              	// Here m is the hour and j is the minute.
              	m=Integer.valueOf(Temp.substring(0,2));
              	j=Integer.valueOf(Temp.substring(3,5));
            	// false asks for a 12-hour picker. The listener still writes 24-hour HH:MM from
            	// hourOfDay.
            	return new TimePickerDialog(this,mTimeSetListenerHeure,m, j, false);
          case 3: //Choix de la date pour une modif
              	// Time.month and DatePicker both count months from 0, so no adjustment is needed
              	// here. A screen rebuilt with this dialog open has no row to modify any more.
              	if (sauvedate == null) return null;
              	return new DatePickerDialog(this,mDateSetListenerDateModif,sauvedate.year,sauvedate.month,sauvedate.monthDay);
          
          }
          return null;
      }

      
	private DatePickerDialog.OnDateSetListener mDateSetListenerDate = 
		        new DatePickerDialog.OnDateSetListener() {
		            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		    	    {                
		            	Button tp=(Button)findViewById(R.id.Datemesure);
						
						// This writes back the same DD/MM/YYYY layout that onClick slices.
						String Temp = String.format(Locale.US,"%1$02d/%2$02d/%3$04d", dayOfMonth, monthOfYear + 1, year);
						tp.setText(Temp);
		    	    }
		        };  
   
	private DatePickerDialog.OnDateSetListener mDateSetListenerDateModif = 
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	    	    {                
	            	String Date;
	            	
	            	
	    			// This rebuilds the key under which the row was stored. The month is written
	    			// 1-based, as in onCreate.
	    			Date = String.format(Locale.US,"%04d%02d%02d%02d%02d", sauvedate.year,
							sauvedate.month + 1, sauvedate.monthDay, sauvedate.hour,
							sauvedate.minute);

	    			//On supprime les objets poids et graisse
	    			
	    			BDD.SupprimerDATA(getApplicationContext(), 1, Date, ObmeZa.TYPE_POIDS);
	    			// The old weight (type 1) and fat (type 9) rows are deleted outside the
	    			// transaction below. If the insert then fails, the old rows are already gone.
	    			BDD.SupprimerDATA(getApplicationContext(), 1, Date, ObmeZa.TYPE_GRAISSE);

	    			//On modifie la date dans la classe Time
	    			int h=sauvedate.hour;
					int min=sauvedate.minute;
	    			// Only the day changes. The hour and minute are kept and the seconds are set
	    			// to 0.
	    			sauvedate.set(0, min, h, dayOfMonth, monthOfYear, year);
	    			
	    			//Et on cree les nouveaux objets avec la nouvelle date
	    			Date = String.format(Locale.US,"%04d%02d%02d%02d%02d", sauvedate.year,
							sauvedate.month + 1, sauvedate.monthDay,sauvedate.hour,sauvedate.minute);
	    			
	    			SQLiteDatabase db=BDD.OpenBDD();
	    			db.beginTransaction();
	    			BDD.AjoutDATA_fast(db, getApplicationContext(), 1, Date, ObmeZa.TYPE_POIDS, sauvepoids, sauveunitepoids, sauvecommentaire, sauvenfc);
	    			BDD.AjoutDATA_fast(db, getApplicationContext(), 1, Date, ObmeZa.TYPE_GRAISSE, sauvegraisse, sauveunitegraisse, "", sauvenfc);
	    			db.setTransactionSuccessful();
	    			db.endTransaction();
	    			db.close();
	    	
	    			Remplir();
	    	    }
	        };  	
	        
	        
	        private TimePickerDialog.OnTimeSetListener mTimeSetListenerHeure =
	                new TimePickerDialog.OnTimeSetListener() {
	                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
	                     	Button tp=(Button)findViewById(R.id.Heuremesure);
	    					String Temp = String.format(Locale.US,"%1$02d:%2$02d",hourOfDay,minuteOfHour );    
	    					tp.setText(Temp);
	                    	}
							
	                };

}
