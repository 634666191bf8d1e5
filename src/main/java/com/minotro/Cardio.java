/*
 * Menu screen for the cardio section, with three buttons. Clicks go to onClick, which opens the
 * cardio information page, the measurement entry or the chart. Measurement entry requires profile
 * 1 to exist; otherwise the profile screen opens instead. Creating and handling the options menu
 * goes through shared ObmeZa helpers.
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

public class Cardio extends Activity implements View.OnClickListener
{
	  @Override
	  public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.cardio);

		ObmeZa.PubGoogle(this);

	    Button button = (Button) findViewById(R.id.informations);
	    button.setOnClickListener(this) ;
	    
	    button = (Button) findViewById(R.id.mesures);
	    button.setOnClickListener(this) ;
	    
	    button = (Button) findViewById(R.id.graphique);
	    button.setOnClickListener(this) ; 

	  }	 
	  
	  @Override
      public void onBackPressed() 
      {
         finish();
         // Plays the same in/out animation used when this screen opens others.
         overridePendingTransition(R.anim.in, R.anim.out);
      } 
	  
	  public boolean onCreateOptionsMenu(Menu menu)
	   {
	      return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu, this));
	   }
	   
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	       // Items that ObmeZa handles stop here; the rest fall to the default handling.
	       if (ObmeZa.OptionsItemSelected(item, this))
	          return true ;
	       return super.onOptionsItemSelected(item) ;
	    } 
	    
	  @Override
	  public void onClick(View v)
	  {
		  int id = v.getId();
		  Intent intent;
		  
		  if (id == R.id.informations)
		  {
		  		intent = new Intent(this, Infomedicale.class);
		  		// Passes DataItem.TYPE_CARDIO under the key TypeInfo; the chart button uses the
		  		// same key.
		  		intent.putExtra("TypeInfo", DataItem.TYPE_CARDIO);
		  		startActivity(intent);
		  		overridePendingTransition(R.anim.in, R.anim.out);
		  }
		  else if (id == R.id.mesures)
		  {
		  		HashMap<String,String> data = new HashMap<String,String>() ;
		  	    BDD.LireProfil(1, data);
		  	    // An empty map means no profile 1 was read, so the user must create one before
		  	    // entering a measurement.
		  	    if (data.isEmpty())
		  	    {
		  	    	intent = new Intent(this, Profil.class);
			  		startActivity(intent);
			  		overridePendingTransition(R.anim.in, R.anim.out);
		  	    }
		  	    else
		  	    {
		  	    	intent = new Intent(this, AddCardio.class);
		  	    	startActivity(intent);
					overridePendingTransition(R.anim.in, R.anim.out);
		  	    }
		  }
		  else if (id == R.id.graphique)
		  {
		  		intent = new Intent(this, Graphique.class);
		  		intent.putExtra("TypeInfo", DataItem.TYPE_CARDIO);
		  		startActivity(intent);
		  		overridePendingTransition(R.anim.in, R.anim.out);
		  }
	  }	
}
