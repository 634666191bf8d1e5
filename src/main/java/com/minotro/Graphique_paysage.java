/*
 * Shows, in landscape, a graph of one kind of measurement, picked by the "TypeInfo" intent extra,
 * read from BDD and drawn in a ZoneGraphique. onCreate reads the unit and date-range preferences,
 * ties every radio button to onClick, sets the title band, then calls Afficher. onClick changes
 * the period, hour or meal filter and calls Afficher again, and onResume also reloads. Afficher
 * reloads the data, removes the items the filters exclude, converts the rest in place to the
 * preferred units, and gives the list to the graph, sized to the screen. Turning the device to
 * portrait finishes the activity.
 */
package com.minotro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Locale;

public class Graphique_paysage extends Activity implements View.OnClickListener {

	/**
	 * Measurement type from the intent, or -1 if the extra is absent; then no title case matches,
	 * so the band text stays empty, and no value is converted.
	 */
	private int TypeInfo;
	/**
	 * Unit codes parsed from preference strings; Integer.parseInt throws NumberFormatException if
	 * a stored value is not an integer.
	 */
	private int UniteGlycemie;
	private int UniteTension;
	private int UnitePoids;
	private int UniteTemperature;
	private int UniteActivite;
	private int UniteDistance;
	/**
	 * Hour filter codes compared with HeureSelectee in Afficher; AM and PM drop items by hour, and
	 * ALLTIME keeps every item.
	 */
	private int AM = 1;
	private int PM = 2;
	private int ALLTIME = 3;
	/**
	 * Starts at -1 and is passed as is to BDD until a period button is clicked; the "PlageDate"
	 * preference read in onCreate only decides which radio button starts checked.
	 */
	private int PeriodeSelectee = -1;
	private int HeureSelectee = ALLTIME;
	/**
	 * Meal filter codes, applied only to glucometer items; ALLMEAL keeps them all.
	 */
	private int PRE =1;
	private int POST = 2;
	private int ALLMEAL = 3;
	private int MealSelectee = ALLMEAL;
	/**
	 * Rebuilt by each call to Afficher, so it only holds the items of the last redraw.
	 */
	private ArrayList<DataItem> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Devices at API 17 or higher get a different layout, which also receives the padded
		// button texts below.
		if(Build.VERSION.SDK_INT>=17)
			setContentView(R.layout.graphique_paysage);
		else
			setContentView(R.layout.graphique_paysage_ok);

		Intent myIntent = getIntent();
		// recuperer les unites
		TypeInfo = myIntent.getIntExtra("TypeInfo",-1);
		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		UniteGlycemie = Integer.parseInt(MyPreferences.getString("UniteGlycemie", "14"));
		UniteTension = Integer.parseInt(MyPreferences.getString("UniteTension", "1"));
		UnitePoids = Integer.parseInt(MyPreferences.getString("UnitePoids", "6"));
		UniteTemperature = Integer.parseInt(MyPreferences.getString("UniteTemperature", "4"));
		UniteActivite = Integer.parseInt(MyPreferences.getString("UniteActivite", "16"));
		UniteDistance = Integer.parseInt(MyPreferences.getString("UniteDistance", "12"));
		// Formatted with Locale.US so the default is plain ASCII digits that parseInt can read
		// back.
		String plageDefaut=String.format(Locale.US, "%1$d", BDD.PERIODE_MOIS);
		int plage = Integer.parseInt(MyPreferences.getString("PlageDate", plageDefaut));

		// ajout d'espaces au texte des boutons radio
		int Id[] = {R.id.jour, R.id.semaine, R.id.mois, R.id.trimestre, R.id.semestre, R.id.annee, R.id.tout,R.id.premeal,R.id.postmeal,R.id.allmeal
				,R.id.am,R.id.pm,R.id.alltime};
		// Each id in Id must exist in this layout; otherwise findViewById returns null and getText
		// throws.
		if(Build.VERSION.SDK_INT>=17)
		{
			for(int i=0; i < Id.length; i++)
			{	RadioButton radio = (RadioButton) findViewById(Id[i]);
			String text =  radio.getText().toString();
			text = text + "  "; 
			radio.setText(text);
			}
		}


		RadioButton semaine = (RadioButton) this.findViewById(R.id.semaine);
		semaine.setOnClickListener(this);
		// Each period button is checked only if it equals the stored range; if the stored value
		// matches none, none starts checked.
		semaine.setChecked(plage==BDD.PERIODE_SEMAINE);

		RadioButton mois = (RadioButton) this.findViewById(R.id.mois);
		mois.setOnClickListener(this);
		mois.setChecked(plage==BDD.PERIODE_MOIS);

		RadioButton trimestre = (RadioButton) this.findViewById(R.id.trimestre);
		trimestre.setOnClickListener(this);
		trimestre.setChecked(plage==BDD.PERIODE_TRIMESTRE);

		RadioButton semestre = (RadioButton) this.findViewById(R.id.semestre);
		semestre.setOnClickListener(this);
		semestre.setChecked(plage==BDD.PERIODE_SEMESTRE);

		RadioButton annee = (RadioButton) this.findViewById(R.id.annee);
		annee.setOnClickListener(this);
		annee.setChecked(plage==BDD.PERIODE_ANNEE);

		RadioButton tout = (RadioButton) this.findViewById(R.id.tout);
		tout.setOnClickListener(this);
		tout.setChecked(plage==BDD.PERIODE_TOUT);

		RadioButton jour = (RadioButton) this.findViewById(R.id.jour);
		jour.setOnClickListener(this);
		jour.setChecked(plage==BDD.PERIODE_JOUR);

		RadioButton am = (RadioButton) this.findViewById(R.id.am);
		am.setOnClickListener(this);
		RadioButton pm = (RadioButton) this.findViewById(R.id.pm);
		pm.setOnClickListener(this);
		RadioButton alltime = (RadioButton) this.findViewById(R.id.alltime);
		alltime.setOnClickListener(this);

		RadioButton premeal = (RadioButton) this.findViewById(R.id.premeal);
		premeal.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the meal buttons keep their space in the layout for
		// non-glucometer types.
		premeal.setVisibility(TypeInfo==DataItem.TYPE_GLUCOMETRE ? View.VISIBLE: View.INVISIBLE);
		RadioButton postmeal = (RadioButton) this.findViewById(R.id.postmeal);
		postmeal.setOnClickListener(this);
		postmeal.setVisibility(TypeInfo==DataItem.TYPE_GLUCOMETRE ? View.VISIBLE: View.INVISIBLE);
		RadioButton allmeal = (RadioButton) this.findViewById(R.id.allmeal);
		allmeal.setOnClickListener(this);
		allmeal.setVisibility(TypeInfo==DataItem.TYPE_GLUCOMETRE ? View.VISIBLE: View.INVISIBLE);

		// affichage titre
		AfficherTitre();
		// chargement des données
		Afficher(PeriodeSelectee,HeureSelectee);
	}

	// menu pour action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is built by ObmeZa from this menu and activity.
		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu(menu,this));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true when ObmeZa handled the item stops the default handling.
		if(ObmeZa.OptionsItemSelected(item, this))
			return true;
		return super.onOptionsItemSelected(item);
	}    
	// fin menu pour action bar

	
	/**
	 * Affichage du bandeau titre
	 */	
	void AfficherTitre() {
		String titre="";
		int couleur=0;
		Button b = (Button) this.findViewById(R.id.bandeau);
		switch (TypeInfo){
		case DataItem.TYPE_PODOMETRE :
			// The activity band background depends on ObmeZa.EstVersionPodometre.
			if(ObmeZa.EstVersionPodometre(this)==true)
				b.setBackgroundResource(R.drawable.upperbarcal_dist);
			else
				b.setBackgroundResource(R.drawable.upperbaractivite);
			titre=getResources().getString(R.string.activite);
			couleur=DataItem.COULEUR_PODOMETRE;		
			break;
		case DataItem.TYPE_BALANCE : 
			if(ObmeZa.EstVersionPodometre(this)==true)
				b.setBackgroundResource(R.drawable.upperbarpoids);
			else 
				b.setBackgroundResource(R.drawable.upperbarpoids);
			titre=getResources().getString(R.string.poids);
			couleur=DataItem.COULEUR_BALANCE;		
			break;
		case DataItem.TYPE_THERMOMETRE :  
			b.setBackgroundResource(R.drawable.upperbartemperature);
			titre=getResources().getString(R.string.temperature);
			couleur=DataItem.COULEUR_THERMOMETRE;			
			break;
		case DataItem.TYPE_GLUCOMETRE :  
			b.setBackgroundResource(R.drawable.upperbarglycemie);
			titre=getResources().getString(R.string.glycemie);
			couleur=DataItem.COULEUR_GLUCOMETRE;			
			break;
		case DataItem.TYPE_TENSIOMETRE :
			b.setBackgroundResource(R.drawable.upperbartensionarterielle);
			titre=getResources().getString(R.string.tensionarterielle);
			couleur=DataItem.COULEUR_TENSIOMETRE;					
			break;
		case DataItem.TYPE_CARDIO :
			b.setBackgroundResource(R.drawable.upperbarpulsations);
			titre=getResources().getString(R.string.cardio);
			couleur=DataItem.COULEUR_CARDIO;				
			break;
		}
		b.setText(titre);
	}

	@Override
	protected void onResume() {
		// afficher depuis la base
		super.onResume();
		// Reloading here makes the graph reflect changes made to the database while the activity
		// was paused.
		Afficher(PeriodeSelectee,HeureSelectee);
		// si l'orientation a change
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// passer en portrait
			finish(); // en cas d'orientation !
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Not calling super means the back key does nothing; the activity closes when turned to
	 * portrait.
	 */
	public void onBackPressed() {
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs only for configuration changes the activity handles itself; a switch to portrait
		// finishes it, as onResume does.
		super.onConfigurationChanged(newConfig);
		// si l'orientation a change
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// passer en portrait
			finish(); // en cas d'orientation !
		}
	}

	/**
	 * permet d'ajuster la taille de la zone graphique
	 * @param zone
	 */
	void AjusterTaille(ZoneGraphique zone)
	{
		// The graph is sized to the full display in pixels, whatever the sizes of the other views.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.LayoutParams params = zone.getLayoutParams();
		params.height = metrics.heightPixels;
		params.width = metrics.widthPixels;
		zone.setLayoutParams(params);
		zone.requestLayout();
		zone.invalidate();
	}
	
	/**
	 * Afficher la courbe et le tableau de données
	 * @param plage
	 * @param filtreheure
	 */
	void Afficher(int plage,int filtreheure)
	{
		int Unite = -1, Unite2=-1;
		// convertir les données dans l'unité choisie
		data = new ArrayList<DataItem>();
		// Fills data for profile 1 with items of the current type within range plage.
		BDD.LireValeurProfil(this,1L,data, TypeInfo,1,false,0,plage);

		if(data != null)
		{
			// i only advances when an item is kept, because remove shifts the next item into slot
			// i; removing item 3 of 5 leaves the old item 4 at index 3.
			for(int i=0;i<data.size();)
			{
				DataItem di = data.get(i);
				Time t = di.GetTime();

				// The second value holds the meal flag: PRE keeps items whose second value is at
				// most 1, POST keeps those at 2 or more. For example, 2 is removed under PRE and
				// kept under POST, while 1.5 is removed under both.
				if(di.getType()==DataItem.TYPE_GLUCOMETRE && ((MealSelectee==PRE && di.getVal(1) > 1) || (MealSelectee==POST && di.getVal(1) < 2)))
				{
					data.remove(i);
					continue;
				}

				// t.hour runs from 0 to 23, so AM keeps 0 to 11 and PM keeps 12 to 23; a reading
				// at 12:30 counts as PM.
				if(filtreheure==AM && t.hour >= 12)
				{
					data.remove(i);
					continue;
				}
				if(filtreheure==PM && t.hour < 12)
				{
					data.remove(i);
					continue;
				}

				double v;
				// Values are converted in place to the chosen units, and Unite records the unit
				// passed to the graph; it stays -1 if no item is kept or the type is unknown.
				switch(TypeInfo)
				{
				case DataItem.TYPE_GLUCOMETRE :
					// convertir valeur 
					v = ObmeZa.ConvertirUnite(di.getVal(0), di.getUnite(0), UniteGlycemie);
					di.SetVal(0, v, UniteGlycemie);
					Unite = UniteGlycemie;
					break;
				case DataItem.TYPE_TENSIOMETRE :
					// Both pressure values are converted to the tension unit, and the third value
					// to the pulse unit.
					v = ObmeZa.ConvertirUnite(di.getVal(0), di.getUnite(0), UniteTension);
					di.SetVal(0, v, UniteTension);
					v = ObmeZa.ConvertirUnite(di.getVal(1), di.getUnite(1), UniteTension);
					di.SetVal(1, v, UniteTension);
					// convertir valeur
					v = ObmeZa.ConvertirUnite(di.getVal(2), di.getUnite(2), ObmeZa.UNITE_POULS);
					di.SetVal(2, v, ObmeZa.UNITE_POULS);
					Unite = UniteTension;
					break;
				case DataItem.TYPE_BALANCE :
					// convertir valeur
					v = ObmeZa.ConvertirUnite(di.getVal(0), di.getUnite(0), UnitePoids);
					di.SetVal(0, v, UnitePoids);
					Unite = UnitePoids;
					break;
				case DataItem.TYPE_THERMOMETRE :
					// convertir valeur
					v = ObmeZa.ConvertirUnite(di.getVal(0), di.getUnite(0), UniteTemperature);
					di.SetVal(0, v, UniteTemperature);
					Unite = UniteTemperature;
					break;
				case DataItem.TYPE_PODOMETRE :
					// convertir valeur
					v = ObmeZa.ConvertirUnite(di.getVal(0), di.getUnite(0), ObmeZa.UNITE_PAS);
					di.SetVal(0, v, ObmeZa.UNITE_PAS);
					v= ObmeZa.ConvertirUnite(di.getVal(1), di.getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL);
					di.SetVal(1, v, ObmeZa.UNITE_ENERGIE_KCAL);
					v= ObmeZa.ConvertirUnite(di.getVal(2), di.getUnite(2), ObmeZa.UNITE_PAS);
					di.SetVal(2, v, ObmeZa.UNITE_PAS);
					v = ObmeZa.ConvertirUnite(di.getVal(3), di.getUnite(3), UniteDistance);
					di.SetVal(3, v, UniteDistance);

					Unite = UniteActivite;
					Unite2 = UniteDistance;
					break;
				case DataItem.TYPE_CARDIO :
					// convertir valeur
					v = ObmeZa.ConvertirUnite(di.getVal(0), di.getUnite(0), ObmeZa.UNITE_POULS);
					di.SetVal(0, v, ObmeZa.UNITE_POULS);
					Unite = ObmeZa.UNITE_POULS;
					break;
				}


				i++;      
			} 
			// The graph is refreshed even when every item was filtered out, so an empty range
			// still replaces the previous curve.
			ZoneGraphique zone = (ZoneGraphique) this.findViewById(R.id.Graphic);
			zone.AjouteData(TypeInfo, data,Unite,Unite2);
			zone.SetEchelle(true);
			// Resizing after AjouteData and SetEchelle makes the layout request and invalidate
			// redraw with the new data.
			AjusterTaille(zone);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each button changes only its own filter and leaves the other two as they were; the meal
		// filter is read from MealSelectee inside Afficher rather than passed.
		if(id == R.id.jour)
			PeriodeSelectee=BDD.PERIODE_JOUR;
		else if(id == R.id.semaine)
			PeriodeSelectee=BDD.PERIODE_SEMAINE;
		else if(id == R.id.mois)
			PeriodeSelectee=BDD.PERIODE_MOIS;
		else if(id == R.id.trimestre)
			PeriodeSelectee=BDD.PERIODE_TRIMESTRE;
		else if(id == R.id.semestre)
			PeriodeSelectee=BDD.PERIODE_SEMESTRE;
		else if(id == R.id.annee)
			PeriodeSelectee=BDD.PERIODE_ANNEE;
		else if(id == R.id.tout)
			PeriodeSelectee=BDD.PERIODE_TOUT;
		else if(id == R.id.am)
			HeureSelectee=AM;
		else if(id == R.id.pm)
			HeureSelectee=PM;
		else if(id == R.id.alltime)
			HeureSelectee=ALLTIME;
		else if(id == R.id.premeal)
			MealSelectee=PRE;
		else if(id == R.id.postmeal)
			MealSelectee=POST;
		else if(id == R.id.allmeal)
			MealSelectee=ALLMEAL;
		// Every click, including one on an already checked button, reloads from the database and
		// redraws.
		Afficher(PeriodeSelectee,HeureSelectee);
	}

	// capteur
	protected SensorManager sensorManager;
	protected Sensor sensor;

	// Définition des 3 variables de la classe correspondant aux angles
	protected Float azimuth = null;
	protected Float pitch = null;
	protected Float roll = null;
}
