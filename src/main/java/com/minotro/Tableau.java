/*
 * Landscape-only list screen that shows stored measurements of one kind as a table. onCreate reads
 * the measurement kind from the launching intent and the unit choices from the default shared
 * preferences. AfficherTitre then builds the banner and column headings for that kind and ends by
 * calling Remplir, which loads the rows through BDD and binds them with a MonoDataListAdapter.
 * Rotating to portrait, or resuming in portrait, finishes the activity.
 */
package com.minotro;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Tableau extends ListActivity {
	/**
	 * Rows loaded by Remplir, replaced with a new list on each call.
	 */
	private ArrayList<DataItem> data = null;
	   private MonoDataListAdapter adapter = null;
	   /**
	    * Measurement kind from the TypeInfo extra, compared against the DataItem.TYPE_* constants;
	    * it is -1 when the extra is absent.
	    */
	   private int TypeInfo;
	   private int indice;
	   /**
	    * Unit settings parsed from preferences in onCreate and handed both to the heading code and
	    * to the row adapter.
	    */
	   private int UniteGlycemie;
	   private int UniteTension;
	   private int UnitePoids;
	   private int UniteTemperature;
	   private int UniteActivite;
	   private int UniteDistance;
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      Intent i=getIntent();
	      TypeInfo = i.getIntExtra("TypeInfo", -1);
	      
		   
		   // The cardio kind has its own layout; every other kind, including an absent extra, uses
		   // the shared table layout.
		   if(TypeInfo==DataItem.TYPE_CARDIO)
			   setContentView(R.layout.tableaucardio);
		   else
			   setContentView(R.layout.tableau);
		   
		   SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		   // Preferences hold units as strings, so each is parsed to int. The defaults apply when
		   // a key is unset, and a stored value that is not a plain integer makes parseInt throw
		   // NumberFormatException, so onCreate fails.
		   String temp=MyPreferences.getString("UniteGlycemie", "14");
		   UniteGlycemie=Integer.parseInt(temp);
		   temp=MyPreferences.getString("UniteTension", "1");
		   UniteTension=Integer.parseInt(temp);
		   temp=MyPreferences.getString("UnitePoids", "6");
		   UnitePoids=Integer.parseInt(temp);
		   temp=MyPreferences.getString("UniteTemperature", "4");
		   UniteTemperature=Integer.parseInt(temp);
		   temp=MyPreferences.getString("UniteActivite", "16");
		   UniteActivite=Integer.parseInt(temp);
		   temp=MyPreferences.getString("UniteDistance", "12");
		   UniteDistance=Integer.parseInt(temp);
	      // Units must be read before this call, since the headings and the adapter built inside
	      // it use them.
	      this.AfficherTitre();
	      indice=-1;
	      // Heading view ids handed, with this activity, to ObmeZa.RectifierTaillePolice after
	      // AfficherTitre has filled them.
	      int [] listid={R.id.titretableau,R.id.logo,R.id.val1,R.id.val2,R.id.val3,R.id.val4,R.id.val5,R.id.check1,R.id.check2};
	      ObmeZa.RectifierTaillePolice(this, listid, true, null);
	   }
	   @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // Turning the device to portrait closes the table instead of laying it out again.
	        if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
				finish();
	    }
	   
	   @Override
	    protected void onResume() {
	        super.onResume();	        
	        Configuration config=getResources().getConfiguration();
	        // Same check on resume, so the table also closes if it comes back while the device is
	        // in portrait.
	        if(config.orientation==Configuration.ORIENTATION_PORTRAIT)
				finish();
	    }
	   void AfficherTitre()
	   {
		      // Banner button whose background and text are set per kind in the switch below.
		      Button b=(Button)findViewById(R.id.bandeau);
		      TextView t=(TextView)findViewById(R.id.val1);
		      t.setTextColor(Color.WHITE);
		      String s=getResources().getString(R.string.tableautitredate);
		      t.setText(s);
		      t=(TextView)findViewById(R.id.val2);
		      t.setTextColor(Color.WHITE);
		      // The second column heads distance for the pedometer and time for every other kind.
		      if(TypeInfo==DataItem.TYPE_PODOMETRE)
		    	   s=getResources().getString(R.string.titretableaudistance);
		       else
		    	   s=getResources().getString(R.string.tableautitreheure);
		      t.setText(s);			  
		      // Each case styles its heading columns white, unpadded and centred, and sets its own
		      // texts. A kind with no case, such as -1, leaves the banner and those columns as the
		      // layout defines them.
		      switch(TypeInfo)
		      {
		      	case DataItem.TYPE_GLUCOMETRE:
		      	 b.setBackgroundResource(R.drawable.upperbarglycemie);
		         s=getResources().getString(R.string.glycemie);
		         b.setText(s);			  
		         int couleur=DataItem.COULEUR_GLUCOMETRE;
		         t=(TextView)findViewById(R.id.val3);
		         t.setTextColor(Color.WHITE);
		         t.setPadding(0, 0, 0, 0);
		         t.setGravity(Gravity.CENTER);
		         // The glucose heading reads MG only for the mg/dL unit constant and MOL for any
		         // other setting.
		         if(UniteGlycemie==ObmeZa.UNITE_GLUCO_MGDL)
		        	 s="MG";
		         else
		        	 s="MOL";
		         t.setText(s);	
		         t=(TextView)findViewById(R.id.val4);
			      t.setTextColor(Color.WHITE);
			      t.setPadding(0, 0, 0, 0);
		          t.setGravity(Gravity.CENTER);
		          // Glucose headings use only the first value column, so the other two are
		          // blanked.
		          s="";
			      t.setText(s);	
			      t=(TextView)findViewById(R.id.val5);
			      t.setTextColor(Color.WHITE);
			      t.setPadding(0, 0, 0, 0);
		          t.setGravity(Gravity.CENTER);
		          s="";
			      t.setText(s);	
		          // Pre-meal and post-meal icons head the two check columns; only the glucose and
		          // temperature cases make these views visible.
		          ImageView i=(ImageView)findViewById(R.id.check1);
		          i.setImageResource(R.drawable.white_pre_meal);
		          i.setVisibility(View.VISIBLE);
		          i=(ImageView)findViewById(R.id.check2);
		          i.setImageResource(R.drawable.white_post_meal);
		          i.setVisibility(View.VISIBLE);
		        break;	
		      	case DataItem.TYPE_TENSIOMETRE:
			         b.setBackgroundResource(R.drawable.upperbartensionarterielle);
			         s=getResources().getString(R.string.tensionarterielle);
			         b.setText(s);			  
			         // couleur is declared in the glucose case and reused in the later cases, because they
			         // share one switch scope. Moving or bracing that case breaks these assignments.
			         couleur=DataItem.COULEUR_TENSIOMETRE;
			         t=(TextView)findViewById(R.id.val3);
			         t.setTextColor(Color.WHITE);
			         t.setPadding(0, 0, 0, 0);
			         t.setGravity(Gravity.CENTER);
			         s=getResources().getString(R.string.SYS);
			         t.setText(s);	
			         t=(TextView)findViewById(R.id.val4);
				      t.setTextColor(Color.WHITE);
				      t.setPadding(0, 0, 0, 0);
			          t.setGravity(Gravity.CENTER);
			          s=getResources().getString(R.string.DIA);
				      t.setText(s);	
				      t=(TextView)findViewById(R.id.val5);
				      t.setTextColor(Color.WHITE);
				      t.setPadding(0, 0, 0, 0);
			          t.setGravity(Gravity.CENTER);
			          s=getResources().getString(R.string.Pouls);
				      t.setText(s);	
				      break;	
		      	case DataItem.TYPE_BALANCE:
			         b.setBackgroundResource(R.drawable.upperbarpoids);
			         s=getResources().getString(R.string.poids);
			         b.setText(s);			  
			         couleur=DataItem.COULEUR_BALANCE;
			         t=(TextView)findViewById(R.id.val3);
			         t.setTextColor(Color.WHITE);
			         t.setPadding(0, 0, 0, 0);
			         t.setGravity(Gravity.CENTER);
			         // Weight and temperature headings take their unit text from
			         // ObmeZa.DonneUnite, upper-cased.
			         s=ObmeZa.DonneUnite(this, UnitePoids).toUpperCase();
			         t.setText(s);	
			         t=(TextView)findViewById(R.id.val4);
				      t.setTextColor(Color.WHITE);
				      t.setPadding(0, 0, 0, 0);
			          t.setGravity(Gravity.CENTER);
			          s=getResources().getString(R.string.IMC);
				      t.setText(s);	
				      t=(TextView)findViewById(R.id.val5);
				      t.setTextColor(Color.WHITE);
				      t.setPadding(0, 0, 0, 0);
			          t.setGravity(Gravity.CENTER);
			          s=getResources().getString(R.string.Pourcentgraisse);
				      t.setText(s);	
				      break;	
		      	case DataItem.TYPE_THERMOMETRE:
			         b.setBackgroundResource(R.drawable.upperbartemperature);
			         s=getResources().getString(R.string.temperature);
			         b.setText(s);			  
			         couleur=DataItem.COULEUR_THERMOMETRE;
			         t=(TextView)findViewById(R.id.val3);
			         t.setTextColor(Color.WHITE);
			         t.setPadding(0, 0, 0, 0);
			         t.setGravity(Gravity.CENTER);
		        	 s=ObmeZa.DonneUnite(this, UniteTemperature).toUpperCase();			        	
			         t.setText(s);	
			         t=(TextView)findViewById(R.id.val4);
				      t.setTextColor(Color.WHITE);
				      t.setPadding(0, 0, 0, 0);
			          t.setGravity(Gravity.CENTER);
			          s="";
				      t.setText(s);	
				      t=(TextView)findViewById(R.id.val5);
				      t.setTextColor(Color.WHITE);
				      t.setPadding(0, 0, 0, 0);
			          t.setGravity(Gravity.CENTER);
			          s="";
				      t.setText(s);	
				      // This reuses i from the glucose case, which works for the same shared-scope reason.
				      i=(ImageView)findViewById(R.id.check1);
			          // Forehead and ear icons head the check columns for temperature.
			          i.setImageResource(R.drawable.white_forehead);
			          i.setVisibility(View.VISIBLE);
			          i=(ImageView)findViewById(R.id.check2);
			          i.setImageResource(R.drawable.white_ear);
			          i.setVisibility(View.VISIBLE);
				      break;	
		      	case DataItem.TYPE_PODOMETRE:
			         b.setBackgroundResource(R.drawable.upperbaractivite);
			         s=getResources().getString(R.string.activite);
			         b.setText(s);			  
			         couleur=DataItem.COULEUR_PODOMETRE;
			         t=(TextView)findViewById(R.id.val3);
			         t.setTextColor(Color.WHITE);
			         t.setPadding(0, 0, 0, 0);
			         t.setGravity(Gravity.CENTER);
			         
			         // The activity heading comes from the activity unit setting, and steps and
			         // active steps fill the next two columns.
			         s=ObmeZa.DonneUnite(this, UniteActivite).toUpperCase();
			         
			         t.setText(s);	
			         t=(TextView)findViewById(R.id.val4);
				      t.setTextColor(Color.WHITE);
				      t.setPadding(0, 0, 0, 0);
			          t.setGravity(Gravity.CENTER);
			          s=getResources().getString(R.string.titretableaupas);
				      t.setText(s);	
				      t=(TextView)findViewById(R.id.val5);
				      t.setTextColor(Color.WHITE);
				      t.setPadding(0, 0, 0, 0);
			          t.setGravity(Gravity.CENTER);
			          s=getResources().getString(R.string.titretableaupasactifs);
				      t.setText(s);	
				      break;	
		      	case DataItem.TYPE_CARDIO:
			         b.setBackgroundResource(R.drawable.upperbarpulsations);
			         s=getResources().getString(R.string.cardio);
			         b.setText(s);			  
			         couleur=DataItem.COULEUR_CARDIO;
			         // The cardio layout gets a single value heading.
			         t=(TextView)findViewById(R.id.val3);
			         t.setTextColor(Color.WHITE);
			         t.setPadding(0, 0, 0, 0);
			         t.setGravity(Gravity.CENTER);
			         s=getResources().getString(R.string.titretableaupouls);
			         t.setText(s);	
			        break;	
		      }
		      
		      // Rows are loaded only after the headings are in place.
		      this.Remplir();
	   }
	   void Remplir()
	   {
		   // A fresh list on each call, which BDD.LireValeurProfil fills in place.
		   data=new ArrayList<DataItem>();
			// Apart from TypeInfo, every argument is a fixed value, so only the measurement kind
			// changes what is read.
			BDD.LireValeurProfil(this, 1L, data, TypeInfo, 2, false, 0, -1);
			if(data!=null)
	      	{
		      // All six unit settings go to the adapter, the same values the headings were built
		      // from, so headings and rows share one preference snapshot.
		      adapter=new MonoDataListAdapter(this, data, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, true);
		      setListAdapter(adapter);
		      // Dividers are removed by clearing the drawable and zeroing the height.
		      getListView().setDivider(null);
		      getListView().setDividerHeight(0);
		      // Registering the list lets a long press on a row open a context menu.
		      registerForContextMenu(getListView());
	      	}
	   }
	   @Override
	    public void onBackPressed() {
			//ne rien faire
	   }
	   @Override
	   protected void onPause() {
	       super.onPause();
	   }
}
