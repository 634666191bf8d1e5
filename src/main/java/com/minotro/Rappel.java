/*
 * Lists stored reminders and lets the user add, delete and test them. onCreate picks a layout,
 * sets the time button to the current hour and minute, wires the buttons and calls Remplir, which
 * turns BDD.LireRappels into list rows. Creation builds a reminder from the time button and two
 * spinners, stores it with BDD.AjouterRappel and rebuilds the list; context menu item 0 deletes
 * the pressed row through the id kept in a hidden column. Leaving the screen finishes it, and
 * onDestroy cancels the broadcast alarm and starts the Alarm activity with TypeAppel "start".
 */
package com.minotro;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Rappel extends ListActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener
{
	final static private int TIME_DIALOG_HEURERAPPEL=2;

	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        if(ObmeZa.EstVersionPodometre(this)==true)
        {
            setContentView(R.layout.rappel_bw);
        }
        else
        {
            setContentView(R.layout.rappel);
        }
        
        if(ObmeZa.EstVersionPodometre(this)==true)
        {
		      Button bandeau=(Button)findViewById(R.id.bandeau);
		      bandeau.setBackgroundResource(R.drawable.upperbaralert_ex);
		}
        Time Datecourante=new Time();
        Datecourante.setToNow();
        //Heure du rappel
        Button boutonHeure=(Button)findViewById(R.id.Heurerappel);
        boutonHeure.setOnClickListener(this);
        // Shows the current time as HH:mm, e.g. 9:05 becomes "09:05", the layout that onClick and
        // onCreateDialog parse.
        String Temp=String.format(Locale.US,"%1$02d:%2$02d",Datecourante.hour,Datecourante.minute);
        boutonHeure.setText(Temp);
        //Creation
        boutonHeure.setOnClickListener(this);
        Button boutonCreation=(Button)findViewById(R.id.Creation);
        boutonCreation.setOnClickListener(this);
        //Test
        Button boutonTest=(Button)findViewById(R.id.Test);
        boutonTest.setOnClickListener(this);
        //Stop
        Button boutonStop=(Button)findViewById(R.id.Stop);
        boutonStop.setOnClickListener(this);
        Remplir();
	}
	
    /**
     * Finishing on pause means any time the screen leaves the foreground, onDestroy follows and
     * its alarm steps run.
     */
    protected void onPause() 
    {
        super.onPause();
        finish();
    }
    
    protected void onDestroy() 
    {
    	// The alarm is cancelled before Alarm is started with "start", the same launch the Test
    	// button does.
    	DeprogrammeService();
    	Intent intent=new Intent(this,Alarm.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	intent.putExtra("TypeAppel","start");
    	startActivity(intent);
    	super.onDestroy();
    }
    
    public void onItemClick(AdapterView<?> parent,View view,int position,long id) 
    {

    	return;
    }

    public void onItemSelected(AdapterView<?> parent,View view,int pos,long id) 
    {
		return;
    }
    
    public void onNothingSelected(AdapterView<?> parent) 
    {
		return;
	}
    
    private void Remplir()
    {
    	Resources res=getResources();
        ArrayList<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();
        
        findViewById(R.id.h1).setVisibility(View.VISIBLE);
        
        ArrayList<InfoRappel> listeRappel=new ArrayList<InfoRappel>();
        BDD.LireRappels(listeRappel);
        
        if(listeRappel.size()>0)
        {
            for(int i=0;i<listeRappel.size();i++)
            {
            	InfoRappel infoRappel=listeRappel.get(i);
            	
            	HashMap<String,String> map=new HashMap<String,String>();
            
                // "?" stays when the device code matches no case.
                String a="?";
                
                switch(infoRappel.getAppareil())
                {
                case InfoRappel.TENSIOMETRE:
                        a=res.getString(R.string.themetension);
                        break;
                case InfoRappel.GLUCOMETRE:
                        a=res.getString(R.string.themeglycemie);
                        break;
                case InfoRappel.BALANCE:
                        a=res.getString(R.string.themepoids);
                        break;
                case InfoRappel.THERMOMETRE:
                        a=res.getString(R.string.themetemperature);
                        break;
                case InfoRappel.CARDIO:
                        a=res.getString(R.string.themepouls);
                        break;
                }
                map.put("appareil",a);
                
                switch(infoRappel.getRythme())
                {
                case InfoRappel.RYTHME1:
                        a=res.getString(R.string.Rythme1);
                        break;
                case InfoRappel.RYTHME2:
                        a=res.getString(R.string.Rythme2);
                        break;
                case InfoRappel.RYTHME3:
                        a=res.getString(R.string.Rythme3);
                        break;
                case InfoRappel.RYTHME4:
                        a=res.getString(R.string.Rythme4);
                        break;
                case InfoRappel.RYTHME5:
                        a=res.getString(R.string.Rythme5);
                        break;
                }
                map.put("rythme",a);
                
                a=infoRappel.getHeureFormatee();
                map.put("heure",a);
                
                a=infoRappel.getDateProchaineFormatee();
                map.put("date",a);
                
                // The id goes into the row as decimal text so onContextItemSelected can parse it
                // back to delete the record.
                a=String.format(Locale.US,"%1$d",infoRappel.getId());
                map.put("id",a);
                mylist.add(map);                
            	
            }
            // The key array and the view id array are matched by position, so their order must
            // stay aligned.
            SimpleAdapter mSchedule=new SimpleAdapter(this,mylist,R.layout.lignedatarappel,new String[]{"appareil","rythme","heure","date","id"},
            		new int[]{R.id.val1,R.id.val2,R.id.val3,R.id.val4,R.id.id});            
            getListView().setItemsCanFocus(true);     
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            getListView().setDivider(null);
            getListView().setDividerHeight(0);

            this.setListAdapter(mSchedule);
            registerForContextMenu(getListView());

        }
        else
        {
            // A null adapter clears the rows, e.g. after the last reminder is deleted.
            this.setListAdapter(null);
        }
    }
    
    public void onBackPressed() 
    {
        finish();
    	overridePendingTransition(R.anim.in, R.anim.out);
    }
    
    public void onClick(View v) 
    {
    	int ChoixMenu=v.getId();
    	
    	if(ChoixMenu==R.id.Heurerappel)
		{
			showDialog(TIME_DIALOG_HEURERAPPEL);			
		}
    	else if(ChoixMenu==R.id.Creation)
		{
			Button boutonHeure=(Button)findViewById(R.id.Heurerappel);
			String Heure=boutonHeure.getText().toString();
			// Drops the colon, e.g. "07:30" becomes "0730".
			Heure=Heure.substring(0,2).concat(Heure.substring(3,5));
			Spinner choixSpinner=(Spinner)findViewById(R.id.Appareil);
			// Spinner positions start at 0, so the first entry gives code 1.
			int Appareil=choixSpinner.getSelectedItemPosition()+1;
			choixSpinner=(Spinner)findViewById(R.id.Rythme);
			int Rythme=choixSpinner.getSelectedItemPosition()+1;
			Calendar Cal = Calendar.getInstance();
			Cal.setTimeInMillis(System.currentTimeMillis());
			// Only hour and minute are replaced; the date stays today even if that time has
			// already passed.
			Cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(Heure.substring(0, 2)));
			Cal.set(Calendar.MINUTE,Integer.parseInt(Heure.substring(2, 4)));
			// Produces yyyyMMddHHmm, e.g. today at 07:30 ends in "0730".
			String Dateprochain=String.format(Locale.US,"%1$04d%2$02d%3$02d%4$02d%5$02d",Cal.get(Calendar.YEAR),Cal.get(Calendar.MONTH)+1,Cal.get(Calendar.DAY_OF_MONTH),Cal.get(Calendar.HOUR_OF_DAY),Cal.get(Calendar.MINUTE));
			if(ObmeZa.EstVersionPodometre(this)==true)
			{
				// In this version, device codes are shifted up by 2 before storing.
				Appareil+=2;
			}
			BDD.AjouterRappel(this,Appareil,Rythme,Heure,Dateprochain);
    		Remplir();
		}
    	else if(ChoixMenu==R.id.Test)
		{
        	Intent intent=new Intent(this,Alarm.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	intent.putExtra("TypeAppel","start");
        	startActivity(intent);
		}
    	else if(ChoixMenu==R.id.Stop)
		{
    		DeprogrammeService();
		}    	
    }
    
	/**
	 * Builds the same broadcast intent with request code 0; AlarmManager.cancel removes any alarm
	 * whose intent matches it.
	 */
	private void DeprogrammeService()
	{
		Intent intent=new Intent(this,BroadCastReceiverFor.class);
		PendingIntent pendingIntent=PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);	
	}
	
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo)
    {
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
		
		String Temp;
		
		Temp=getResources().getString(R.string.Titremenu);
		
		String[] menuItems=getResources().getStringArray(R.array.menurappel);
		
		for(int i=0;i<menuItems.length;i++)
		{
			// Each item's id and order equal its index in the menurappel array, so
			// onContextItemSelected's case 0 is the array's first entry.
			menu.add(Menu.NONE,i,i,menuItems[i]);
		}
		
    }	

	public boolean onContextItemSelected(MenuItem item)
    {
		AdapterView.AdapterContextMenuInfo infoMenu=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
		String id;
		
		switch(item.getItemId())
		{
		case 0:
			// The row map comes from the adapter at the pressed position; its hidden "id" entry
			// holds the record id.
			HashMap<String,String> info=(HashMap<String, String>)getListView().getAdapter().getItem(infoMenu.position);
			id=info.get("id");
			int idRappel=Integer.parseInt(id);
			// After deleting, the list is rebuilt so the row disappears.
			BDD.SupprimerRappel(this,idRappel);			
			Remplir();
			break;
		}
		return true;
    }		
	
	/**
	 * Created once per id by showDialog; later showings reuse the dialog with its last set time.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		TimePickerDialog Retour;
		
		switch(id) 
		{
		case TIME_DIALOG_HEURERAPPEL: 
			Button Bouton=(Button)findViewById(R.id.Heurerappel);
			String Temp=Bouton.getText().toString();
			// "14:05" gives heure 14 and minute 5; the picker is told not to use 24-hour view,
			// while the button keeps 24-hour text.
			Integer heure=Integer.valueOf(Temp.substring(0,2));
			Integer minute=Integer.valueOf(Temp.substring(3,5));
			Retour=new TimePickerDialog(this,mTimeSetListenerHeure,heure,minute,false);
			return (Retour);
		}
		return null;
	}
	
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerHeure=new TimePickerDialog.OnTimeSetListener() 
    {
        public void onTimeSet(TimePicker view,int hourOfDay,int minuteOfHour) 
        {
                Button Affiche=(Button)findViewById(R.id.Heurerappel);
                // Zero-pads both parts so the button always keeps the HH:mm layout that onClick
                // parses.
                String Temp=String.format(Locale.US,"%1$02d:%2$02d",hourOfDay,minuteOfHour);
                Affiche.setText(Temp);
        }    	
    };
	
}
