/*
 * Hub screen with three buttons, each starting another activity followed by the same in/out slide
 * animation pair. The information and chart buttons both pass TypeInfo 1, while the measures
 * button first reads profile 1 through BDD and opens Profil when nothing comes back, otherwise
 * AddTensio. ObmeZa builds and handles the options menu, and back finishes the screen with the
 * same animation.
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

public class Tensio extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// on appel l'activité correspondant au layout donné
		setContentView(R.layout.tensio);

		ObmeZa.PubGoogle(this);
		
		Button b1 = (Button) findViewById(R.id.informations);
		b1.setOnClickListener(this); 		
		Button b2 = (Button) findViewById(R.id.mesures);
		b2.setOnClickListener(this); 
		Button b3 = (Button) findViewById(R.id.graphique);
		b3.setOnClickListener(this);
		
	}
	
	@Override
	public void onBackPressed() {

		finish();

		// Called right after finish so that closing this screen uses the in/out animations instead
		// of the system default.
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu, this));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (ObmeZa.OptionsItemSelected(item, this)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onClick(View v) {

		
		if(v.getId() == R.id.informations){ 
			Intent intent = new Intent(this, Infomedicale.class);
			// The receiving screen reads TypeInfo to choose what to show; this screen always sends
			// 1.
			intent.putExtra( "TypeInfo", 1);
			startActivity(intent);

			overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if(v.getId() == R.id.mesures){
			
			HashMap<String, String> results = new HashMap<String, String>(); 
			// The read fills results; an empty map is taken to mean no profile exists yet.
			BDD.LireProfil(1L, results);

			if(results.isEmpty())
			{
				// redirection vers profil
				Intent intent = new Intent(this, Profil.class);
				startActivity(intent);

				overridePendingTransition(R.anim.in, R.anim.out);
			}
			else
			{
				Intent intent = new Intent(this, AddTensio.class);
				startActivity(intent);

				overridePendingTransition(R.anim.in, R.anim.out);
			}
			
		}
		else if(v.getId() == R.id.graphique){
			Intent intent = new Intent(this, Graphique.class);
			intent.putExtra( "TypeInfo", 1);
			startActivity(intent);

			overridePendingTransition(R.anim.in, R.anim.out);
		}

	}

}
