/*
 * Hub screen with three buttons built like Tensio, but every extra it sends is TypeInfo 8 and the
 * measures path opens AddThermo. Before adding a measure it reads profile 1 through BDD and, if
 * that yields nothing, opens Profil instead. Each navigation and the back press finish with the
 * in/out slide animation pair. Building and handling the options menu both go through ObmeZa.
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

public class Thermo extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// on appel l'activité correspondant au layout donné
		setContentView(R.layout.thermo);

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

		// Placed after finish so the closing transition uses these animations rather than the
		// default.
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// ObmeZa receives the menu and the activity, and the menu it returns is what gets passed
		// to the base class.
		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu, this));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items that ObmeZa does not handle fall through to the Activity default.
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
			// Value 8 is what the information and chart screens receive from here, where Tensio
			// sends 1.
			intent.putExtra( "TypeInfo", 8);
			startActivity(intent);

			overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if(v.getId() == R.id.mesures){

			HashMap<String, String> results = new HashMap<String, String>(); 
			// The empty check below treats an empty map as no saved profile, so the user is sent
			// to Profil first.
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
				Intent intent = new Intent(this, AddThermo.class);
				startActivity(intent);

				overridePendingTransition(R.anim.in, R.anim.out);
			}
		}
		else if(v.getId() == R.id.graphique){
			Intent intent = new Intent(this, Graphique.class);
			intent.putExtra( "TypeInfo", 8);
			startActivity(intent);

			overridePendingTransition(R.anim.in, R.anim.out);
		}

	}

}
