/*
 * Shows the activity menu screen with three buttons, picking its layout from
 * ObmeZa.EstVersionPodometre, and sends each button to another screen. ObmeZa builds and handles
 * the options menu. onClick sends the measures button to the profile screen until profile 1
 * exists, so values are only entered once a profile has been saved.
 */
package com.minotro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

public class Activite extends Activity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if(ObmeZa.EstVersionPodometre(this))      	
    		setContentView(R.layout.activite_bw);
		else
    		setContentView(R.layout.activite);
        ObmeZa.PubGoogle(this);
		  
		Button t = (Button) findViewById(R.id.informations);
		t.setOnClickListener(this);
  		t = (Button) findViewById(R.id.mesures);
		t.setOnClickListener(this);
  		t = (Button) findViewById(R.id.graphique);
		t.setOnClickListener(this);

    }
	   @Override
    	public void onBackPressed() {
	       finish();
	       // Called after finish so the closing screen uses the in/out animations instead of the
	       // default transition.
	       overridePendingTransition(R.anim.in, R.anim.out);
	   }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu, this));		
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){	
	
		// ObmeZa handles the item when it recognizes it; otherwise the default handling runs.
		if(ObmeZa.OptionsItemSelected(item,this))
			return true;
		else
			return  super.onOptionsItemSelected(item);		
		
	}  	 
    
 	public void onClick(View v){
 		Intent i;
 		int id = v.getId();
    	if(id==R.id.informations){
        	i = new Intent(this, Infomedicale.class);     
        	i.putExtra("TypeInfo",DataItem.TYPE_PODOMETRE);             	
	    	startActivity(i);
	        overridePendingTransition(R.anim.in, R.anim.out);
        }
    	else if(id==R.id.mesures){
			HashMap<String, String> map = new HashMap<String, String>();  
			// An empty map after reading profile 1 means no profile is stored yet, so the profile
			// screen opens instead of the entry screen.
			BDD.LireProfil(1,map);
			if(map.isEmpty()){
				i = new Intent(this, Profil.class);    
				startActivity(i);
		        overridePendingTransition(R.anim.in, R.anim.out);
			}
			else{		        	
	        	i = new Intent(this, AddActivite.class);                        
		    	startActivity(i);
		        overridePendingTransition(R.anim.in, R.anim.out);
		    }
        }
    	else if(id==R.id.graphique){
        	i = new Intent(this, Graphique.class);
        	i.putExtra("TypeInfo",DataItem.TYPE_PODOMETRE);             		
	    	startActivity(i);
	        overridePendingTransition(R.anim.in, R.anim.out);	
        }		
    }
}
