/*
 * Lets the user enter step, active-step, distance and energy values and lists the values already
 * stored. onCreate fills the date and time buttons with the current moment, reads the unit
 * preferences and calls Remplir, which rebuilds the header row and the list adapter from the
 * database. Pressing OK parses the fields, inserts four rows in one transaction and calls Remplir
 * again. A long press opens a context menu whose item ids encode both the action and the range,
 * decoded in onContextItemSelected. Turning the device to landscape opens the table screen.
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

public class AddActivite extends ListActivity implements View.OnClickListener {

    /**
     * Ids passed to showDialog and matched again in onCreateDialog.
     */
    private static final int TIME_DIALOG_DATEMESURE = 1;
    private static final int TIME_DIALOG_HEUREMESURE = 2;
    private MonoDataListAdapter adapter;
	private ArrayList<DataItem> data;

    String d,t, comment;
    /**
     * List position remembered when a context submenu header is chosen; -1 means none has been
     * recorded yet.
     */
    int lastpos = -1;
    double pasactif, pas, cal; 
    /**
     * Unit codes read from preferences in onCreate and handed to the adapter and to every export
     * call.
     */
    int UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance;
    String val;
    double distance;

    
    /** 
     * Listener sur le changement de date
     **/
    private DatePickerDialog.OnDateSetListener mDateSetListenerDate =
        new DatePickerDialog.OnDateSetListener() 
        {
            public void onDateSet(DatePicker view, int year, int month, int day) 
            {
            	Button tp = (Button) findViewById(R.id.Datemesure);
    			// The picker counts months from zero, hence month+1; the text keeps the fixed
    			// dd/mm/yyyy layout that onCreateDialog and the OK handler slice by position.
    			String Temp=String.format(Locale.US,"%1$02d/%2$02d/%3$04d", day,month+1,year);			
    			tp.setText(Temp);    	     
            }
        };

    /** 
     * Listener sur le changement d'heures
     **/
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerHeure =
        new TimePickerDialog.OnTimeSetListener() 
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,int minuteOfHour) 
            {
            	Button tp = (Button) findViewById(R.id.Heuremesure);
    			// Zero-padded to hh:mm so onCreateDialog can read the hours at characters 0-2 and
    			// the minutes at 3-5.
    			String Temp=String.format(Locale.US,"%1$02d:%2$02d", hourOfDay,minuteOfHour);		
    			tp.setText(Temp);  				
            }
        };	

	
	@Override
 	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addpodo);
		
		if(ObmeZa.EstVersionPodometre(this)){
    		Button b = (Button)findViewById(R.id.bandeau);    			
    		b.setBackgroundResource(R.drawable.upperbarcal_dist);
		}
		
		
    	Button b = (Button) findViewById(R.id.Datemesure);
    	b.setOnClickListener(this);	    	
        Time  Datecourante=new Time(); 	                	
        Datecourante.setToNow();
		// Time.month is zero-based like the picker, so one is added; the layout matches the date
		// listener.
		String Temp=String.format(Locale.US,"%1$02d/%2$02d/%3$04d",Datecourante.monthDay,Datecourante.month+1, Datecourante.year);			
    	b.setText(Temp);

    		Button b1 = (Button) findViewById(R.id.Heuremesure);
   		b1.setOnClickListener(this);
   		Temp=String.format(Locale.US,"%1$02d:%2$02d",Datecourante.hour,Datecourante.minute); 		
   		b1.setText(Temp);		

    	b = (Button) findViewById(R.id.OK);
        b.setOnClickListener(this);	
              
    	SharedPreferences MyPreferences=PreferenceManager.getDefaultSharedPreferences(this);
    	String temp;   	    	
       	// Preferences hold the unit codes as strings, so each one is parsed; the second argument
       	// is used when the key has not been set.
       	temp=MyPreferences.getString("UniteGlycemie","14");
		UniteGlycemie=Integer.parseInt(temp);      		
       	temp=MyPreferences.getString("UniteTension","1");
		UniteTension=Integer.parseInt(temp);
       	temp=MyPreferences.getString("UnitePoids","6");
		UnitePoids=Integer.parseInt(temp);
       	temp=MyPreferences.getString("UniteTemperature","4");
		UniteTemperature=Integer.parseInt(temp);
       	temp=MyPreferences.getString("UniteActivite","16");
		UniteActivite=Integer.parseInt(temp);
       	temp=MyPreferences.getString("UniteDistance","12");
		UniteDistance=Integer.parseInt(temp);  
		TextView t=(TextView)findViewById(R.id.txtUnitDistance);	
		t.setText(ObmeZa.DonneUnite(getBaseContext(), UniteDistance));
		
	                	
		int listid[] = {R.id.logo,R.id.val1,R.id.val2,R.id.val3,R.id.val4,R.id.val5,R.id.check1,R.id.check2};
		ObmeZa.RectifierTaillePolice(this, listid,true,null);   	
       	Remplir();
 	}
	   @Override
    	public void onBackPressed() {
	       finish();
	       overridePendingTransition(R.anim.in, R.anim.out);
	   }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Landscape opens the table screen for the same data type; onResume makes the same check,
	    // so an activity started or resumed in landscape also switches.
	    if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){ 
           	Intent i = new Intent(this, Tableau.class);                     
           	i.putExtra("TypeInfo",DataItem.TYPE_PODOMETRE);
           	startActivity(i);
	    }	    
	}
	@Override
	protected void onResume() {
	    super.onResume();
		int or=getResources().getConfiguration().orientation;	
	    if(or==Configuration.ORIENTATION_LANDSCAPE){ 
           	Intent i = new Intent(this, Tableau.class);                     
           	i.putExtra("TypeInfo",DataItem.TYPE_PODOMETRE);   	     	
	    	startActivity(i); 
	    }        
	}
    
	
    public void onClick(View v) {
    	int id = v.getId();
        if (id==R.id.Datemesure) 
            showDialog(TIME_DIALOG_DATEMESURE);
        else if (id==R.id.Heuremesure) 
            showDialog(TIME_DIALOG_HEUREMESURE);
        else if (id==R.id.OK) {        	      	    	
        	Button b=(Button)findViewById(R.id.Datemesure);
        	d=b.getText().toString();
    		// Reorders dd/mm/yyyy into yyyymmdd by fixed positions: characters 6-10 give the year,
    		// 3-5 the month and 0-2 the day, so it relies on the button text keeping its padded
    		// layout.
    		d=d.substring(6,10)+d.substring(3,5)+d.substring(0,2);
        	Button b1=(Button)findViewById(R.id.Heuremesure);
        	t=b1.getText().toString();
    		t=t.substring(0,2)+t.substring(3,5); 	
    		t="0000";

    		EditText z=(EditText)findViewById(R.id.Pasactif);		
    		val=z.getText().toString();
    		try{
    			// Empty or non-numeric text throws and leaves the value at 0, as for the three
    			// fields below; the float is widened to double.
    			pasactif = Float.valueOf(val).floatValue();
    		}
    		catch(Exception e){
    			pasactif=0;
    		}   		
    		
    		z=(EditText)findViewById(R.id.Pas);		
    		val=z.getText().toString();
    		try{
    			pas = Float.valueOf(val).floatValue();
    		}
    		catch(Exception e){
    			pas=0;
    		}   		

    		z=(EditText)findViewById(R.id.Calorie);		
    		val=z.getText().toString();
    		try{
    			cal = Float.valueOf(val).floatValue();
    		}
    		catch(Exception e){
    			cal=0;
    		}   
    		
    		z=(EditText)findViewById(R.id.Distance);		
    		val=z.getText().toString();
    		try{
    			distance = Float.valueOf(val).floatValue();
    		}
    		catch(Exception e){
    			distance=0;
    		}   

    		z=(EditText)findViewById(R.id.Commentaire);		
    		comment=z.getText().toString();
    		
    		// All four rows use the same timestamp and profile 1 and are inserted in one
    		// transaction; setTransactionSuccessful must come before endTransaction or the inserts
    		// are rolled back. Only the active-steps row carries the comment.
    		SQLiteDatabase db =BDD.OpenBDD();
    		db.beginTransaction();
    		BDD.AjoutDATA_fast(db,getApplicationContext(),1,d+t,ObmeZa.TYPE_NBPASACTIF,pasactif,ObmeZa.UNITE_PAS,comment,0); 	
    		BDD.AjoutDATA_fast(db,getApplicationContext(),1,d+t,ObmeZa.TYPE_NBPAS,pas,ObmeZa.UNITE_PAS,"",0);       		
    		BDD.AjoutDATA_fast(db,getApplicationContext(),1,d+t,ObmeZa.TYPE_DISTANCE,distance,UniteDistance,"",0); 
    		BDD.AjoutDATA_fast(db,getApplicationContext(),1,d+t,ObmeZa.TYPE_ENERGIE,cal,ObmeZa.UNITE_ENERGIE_KCAL,"",0);
    		db.setTransactionSuccessful();
    		db.endTransaction();
    		db.close();

   		    		
    		
    		// Reloads the list so the rows just inserted appear.
    		Remplir();
        }              
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      String menuName = getResources().getString(R.string.Titremenu);
      String[] menuItems = getResources().getStringArray(R.array.menucarnet);
      
      // The first three entries become submenus of four items numbered (i+1)*100 to (i+1)*100+3,
      // e.g. i=1 gives 200-203; later entries are plain items numbered (i+1)*100, so the fourth
      // entry is 400.
      for (int i = 0; i<menuItems.length; i++) {    	  
    	  if(i<3){
    		  SubMenu sm=menu.addSubMenu(menuItems[i]);
    		  sm.add(0, (1+i)*100, 0, getResources().getString(R.string.Dernier));
    		  sm.add(0, (1+i)*100+1, 1, getResources().getString(R.string.Dernier10));
    		  sm.add(0, (1+i)*100+2, 2, getResources().getString(R.string.Dernier30));
    		  sm.add(0, (1+i)*100+3, 3, getResources().getString(R.string.Dernier60));
    	  }
    	  else{
    		  menu.add(0, (1+i)*100, i, menuItems[i]);
    	  }
      }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      int hauteur=-1;
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      
      // Submenu items can arrive without menu info, so the position saved in lastpos when the
      // submenu header was chosen is used instead.
      if(info!=null)
    	  hauteur=info.position;
      else
    	  hauteur=lastpos;       
      int i=item.getItemId();
      switch (i) {
      
      
      	// Envoyer la mesure selectionnee
      	case 100:
      		// Ids ending in 0 act on the single long-pressed row and do nothing when the position
      		// falls outside the list.
      		if(hauteur>=0 && hauteur<data.size()){
      			DataItem p=data.get(hauteur);
      			p.Envoyer(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");      		    
      		}
      		break;          
      	case 101:
      	case 102:
      	case 103:
      		if(data.size()>0){      			
      			// Ids ending in 1, 2 or 3 build a table from the start of the list with a last
      			// argument of 9, 29 or 59 (id 102 gives 29), then send it through the first row;
      			// an empty list does nothing.
      			String s=DataItem.ComposeTableau(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,i==101?9:i==102?29:59);      				
      			DataItem p=data.get(0);    			
          		p.Envoyer(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);          	      			
          	}
      		break;
      	case 200:
      		if(hauteur>=0 && hauteur<data.size()){
      			DataItem p=data.get(hauteur);
      			p.SMS(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");
      		}
      		break;
      	case 201:
      	case 202:
      	case 203:
      		if(data.size()>0){
      			// Same id-to-range mapping as the first submenu, with the table passed to the SMS
      			// method of the first row.
      			String s=DataItem.ComposeTableau(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,i==201?9:i==202?29:59);      				
      			DataItem p=data.get(0);
          		p.SMS(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);	        		      			
          	}
      		break;         		
      	case 300:
      		if(hauteur>=0 && hauteur<data.size()){
      			DataItem p=data.get(hauteur);
      			p.Imprimer(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,"");      		    
      		}
      		break;   		
      	case 301:
      	case 302:
      	case 303:
      		if(data.size()>0){      				
      			// Same mapping again, with the table passed to Imprimer.
      			String s=DataItem.ComposeTableau(this,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,data,0,i==301?9:i==302?29:59);      				
      			DataItem p=data.get(0);
          		p.Imprimer(this, UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,s);      			
          	}
      		break;    		      		
      	case 400:
      		if(hauteur>=0 && hauteur<data.size()){
      			DataItem p=data.get(hauteur);
      			// After the row is deleted, the list is rebuilt from the database so positions
      			// match the stored data again.
      			p.Supprimer(getApplicationContext());
      			Remplir();
      		}		
      		break;
          default:
        	  // Any other id, including a submenu header, only records the position for the
        	  // submenu item that follows.
        	  lastpos=hauteur;
      		
      }  
      // Every item is reported as handled, so the default processing never runs.
      return true;
    }
    
 	
 	/**
 	 * Rebuilds the header labels, reloads the pedometer values of profile 1 into a new list and
 	 * sets a fresh adapter, so each call replaces both the data and the adapter.
 	 */
 	void Remplir(){	    	
    	TextView t=(TextView)findViewById(R.id.val1);		
		t.setTextColor(Color.WHITE);
		String s=getResources().getString(R.string.tableautitredate);        	
    	t.setText(s);		
	
    	t=(TextView)findViewById(R.id.val2);		
		t.setTextColor(Color.WHITE);
		s=getResources().getString(R.string.titretableaudistance);        	   
    	t.setText(s);
    	    	
    	t=(TextView)findViewById(R.id.val3);		
		t.setTextColor(Color.WHITE);
		t.setPadding(0,0, 0, 0);
    	t.setGravity(Gravity.CENTER);
    	s=ObmeZa.DonneUnite(this,UniteActivite);
    	t.setText(s);    

    	t=(TextView)findViewById(R.id.val4);		
		t.setTextColor(Color.WHITE);
		t.setPadding(0,0, 0, 0);
    	t.setGravity(Gravity.CENTER);
		s=getResources().getString(R.string.titretableaupas);        	    	
    	t.setText(s);    

    	t=(TextView)findViewById(R.id.val5);		
		t.setTextColor(Color.WHITE);
		t.setPadding(0,0, 0, 0);
    	t.setGravity(Gravity.CENTER);
		s=getResources().getString(R.string.titretableaupasactifs);        	    	
    	t.setText(s);    
    	
    	data=new ArrayList<DataItem>();           
    	BDD.LireValeurProfil(this,1, data, DataItem.TYPE_PODOMETRE,2, false, 0,-1);
    	
        if (data!=null) {
  		  adapter= new MonoDataListAdapter(this,data,UniteGlycemie,UniteTension,UnitePoids,UniteTemperature,UniteActivite,UniteDistance,false);
	      setListAdapter(adapter); 
          getListView().setDivider(null);
          getListView().setDividerHeight(0); 
	      
	      registerForContextMenu(getListView());
	    }     
    }
 	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog d = null;
        switch (id) 
        {   

            case TIME_DIALOG_DATEMESURE:
            	Button tp = (Button) findViewById(R.id.Datemesure);
        		String Temp=tp.getText().toString();
        		// Parses the button text back into picker values; the month is reduced by one
        		// because the picker counts months from zero.
        		Integer day  = Integer.valueOf(Temp.substring(0, 2));
        		Integer month= Integer.valueOf(Temp.substring(3, 5))-1;
        		Integer year= Integer.valueOf(Temp.substring(6, 10));
        		
                d = new DatePickerDialog(this, mDateSetListenerDate, year, month, day);
                break;

            case TIME_DIALOG_HEUREMESURE:
            	tp = (Button) findViewById(R.id.Heuremesure);
        		
            	Temp=tp.getText().toString();
        		Integer hour  = Integer.valueOf(Temp.substring(0, 2));
        		Integer minute= Integer.valueOf(Temp.substring(3, 5));

        		// false selects the 12-hour picker; the chosen time is written back by
        		// mTimeSetListenerHeure.
        		d = new TimePickerDialog(this, mTimeSetListenerHeure, hour, minute,false);
                break;
        }
        // Null is returned for any id other than the two dialog ids.
        return d;
    }    
}
