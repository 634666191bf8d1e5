/*
 * Glycemia hub screen whose three buttons open medical information, measurement entry or a chart.
 * The information and chart screens receive DataItem.TYPE_GLUCOMETRE under the "TypeInfo" extra.
 * Measurement entry first checks for a saved profile. Menu creation and handling are delegated to
 * ObmeZa, and every transition uses the same in/out animation pair.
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

public class Glycemie extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glycemie);
        ObmeZa.PubGoogle(this);
        Button select1 = (Button) findViewById(R.id.informations);
        select1.setOnClickListener(this);
        Button select2 = (Button) findViewById(R.id.mesures);
        select2.setOnClickListener(this);
        Button select3 = (Button) findViewById(R.id.graphique);
        select3.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ObmeZa fills the menu before the base class handles it.
        return (super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu, this)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ObmeZa gets the first chance at each item, and a true result stops the default handling.
        if (ObmeZa.OptionsItemSelected(item, this)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.informations) {
            Intent intentInformations = new Intent(this, Infomedicale.class);
            intentInformations.putExtra("TypeInfo", DataItem.TYPE_GLUCOMETRE);
            startActivity(intentInformations);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else if (id == R.id.mesures) {
            HashMap<String, String> p = new HashMap<String, String>();
            // Fills p with the fields of profile 1. An empty map after the call sends the user to
            // Profil instead of AddGlycemie.
            BDD.LireProfil(1L, p);
            // Sans profil enregistré, on demande d'abord de le remplir
            if (p.isEmpty()) {
                Intent intentProfil = new Intent(this, Profil.class);
                startActivity(intentProfil);
                overridePendingTransition(R.anim.in, R.anim.out);
            } else {
                Intent intentMesures = new Intent(this, AddGlycemie.class);
                startActivity(intentMesures);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
        } else if (id == R.id.graphique) {
            Intent intentGraphique = new Intent(this, Graphique.class);
            intentGraphique.putExtra("TypeInfo", DataItem.TYPE_GLUCOMETRE);
            startActivity(intentGraphique);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    @Override
    public void onBackPressed() {
        // The animation is applied as the activity finishes, so leaving uses the same in/out pair
        // as entering.
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }

}
