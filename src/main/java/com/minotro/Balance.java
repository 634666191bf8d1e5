/*
 * Hub screen for the scale category, with three buttons that open the info page, the measurement
 * entry page and the chart. The info page and the chart receive DataItem.TYPE_BALANCE. Measurement
 * entry needs a stored profile, so that button first checks for profile 1 and sends the user to
 * the profile form when there is none.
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

public class Balance extends Activity
implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);
		ObmeZa.PubGoogle(this);
		Button b;

		b = (Button)findViewById(R.id.informations);
		b.setOnClickListener(this);

		b = (Button)findViewById(R.id.mesures);
		b.setOnClickListener(this);

		b = (Button)findViewById(R.id.graphique);
		b.setOnClickListener(this);
		
	}
	
	@Override
	public void onBackPressed() {
		// The custom transition is applied after finish, so closing uses the same animations as
		// forward navigation.
		Balance.this.finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items come from the shared ObmeZa helper, so this menu matches other screens that
		// use it.
		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu, this));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (ObmeZa.OptionsItemSelected(item, this))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		if (id == R.id.informations) {
			intent = new Intent(this, Infomedicale.class);
			intent.putExtra("TypeInfo", DataItem.TYPE_BALANCE);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		} else if (id == R.id.mesures) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Profile id 1 is the one checked; an empty map means there is no profile row, and the
			// user goes to the profile form before entering any measurement.
			BDD.LireProfil(1L, map);
			if ( map.isEmpty()) {
				intent = new Intent(this, Profil.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			} else {
				intent = new Intent(this, AddBalance.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		} else if (id == R.id.graphique) {
			intent = new Intent(this, Graphique.class);
			intent.putExtra("TypeInfo", DataItem.TYPE_BALANCE);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}


}
