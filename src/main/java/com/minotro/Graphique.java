/*
 * Shows the stored readings of one measurement type, chosen by the "TypeInfo" extra, as a detail
 * panel for one selected reading above a graph of the last month. Each onResume calls Afficher,
 * which reloads both lists through BDD, converts every item in place to the units read from
 * preferences in onCreate, passes the month list to the ZoneGraphique, selects the last reading
 * and fills the panel through AfficherVal. The field indice is the shared cursor into data: the
 * avancer and reculer areas move it, and the delete, send and comment-saving paths each check that
 * it lies inside data first. The typed comment is written back to the selected item and to the
 * database before the cursor moves, before an add screen opens, before sending and on pause.
 */
package com.minotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself as the click listener of every button and arrow area, so one onClick dispatches
 * on the view id.
 */
public class Graphique extends Activity implements View.OnClickListener
{
	/**
	 * Measurement type taken from the intent, or -1 when the extra is absent; with -1 no case in
	 * any switch matches, so the title keeps its default image and nothing is converted.
	 */
	private int TypeInfo ;
	/**
	 * Index of the activity value shown in the second box; it defaults to 2, and 0, 2 and 3 each
	 * choose their own unit label.
	 */
	private int TypeInfoPodo ;
	/**
	 * This field and the five that follow hold unit codes parsed once in onCreate; they drive
	 * every conversion, label and colour choice and are passed on to DataItem for colouring and
	 * sending.
	 */
	private int UniteDistance ;
	private int UniteGlycemie ;
	private int UniteTension ;
	private int UnitePoids ;
	private int UniteTemperature ;
	private int UniteActivite ;
	/**
	 * Every reading of the type, with its values already converted; it is rebuilt by Afficher on
	 * each resume and stays null until then.
	 */
	private ArrayList<DataItem> data ;
	/**
	 * Same query limited to the last month, used only to feed the graph.
	 */
	private ArrayList<DataItem> datagraphique ;
	/**
	 * Cursor into data; -1 means nothing is selected, and AfficherVal then hides the value panel.
	 */
	private int indice ;
	private boolean newg = true ;

	public Graphique ()
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        
		setContentView(R.layout.graphique_new);
		// A missing extra gives -1, which matches no DataItem type case.
		TypeInfo = getIntent().getIntExtra ("TypeInfo",-1) ;
		// Without the extra the second box shows index 2, labelled in steps.
		TypeInfoPodo = getIntent().getIntExtra ("TypeInfoPodo",2) ;
		
		RelativeLayout avancer = (RelativeLayout)findViewById(R.id.avancer) ;
		avancer.setOnClickListener(this) ;
		
		RelativeLayout reculer = (RelativeLayout)findViewById(R.id.reculer) ;
		reculer.setOnClickListener(this) ;
		
		Button send = (Button)findViewById(R.id.Send) ;
		send.setOnClickListener(this) ;

		Button plus = (Button)findViewById(R.id.Plus) ;
		plus.setOnClickListener(this) ;

		Button bin = (Button)findViewById(R.id.Bin) ;
		bin.setOnClickListener(this) ;
		
		// Nothing is selected until Afficher picks the last reading on resume.
		indice = -1 ;
		
		// Units are stored as strings and parsed here; the literal defaults apply only when a key
		// is absent, and a non-numeric stored value makes Integer.parseInt throw.
		SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String temp = MyPreferences.getString("UniteGlycemie", "14");
		UniteGlycemie = Integer.parseInt(temp) ;
		temp = MyPreferences.getString("UniteTension", "1");
		UniteTension = Integer.parseInt(temp) ;
		temp = MyPreferences.getString("UnitePoids", "6");
		UnitePoids = Integer.parseInt(temp) ;
		temp = MyPreferences.getString("UniteTemperature", "4");
		UniteTemperature = Integer.parseInt(temp) ;
		temp = MyPreferences.getString("UniteActivite", "16");
		UniteActivite = Integer.parseInt(temp) ;
		temp = MyPreferences.getString("UniteDistance", "12");
		UniteDistance = Integer.parseInt(temp) ;
		
		// TypeInfo must already be read, since the title and header image are chosen from it.
		AfficherTitre () ;
		indice = -1 ;
		// Ajuste la taille des zones texte en fonction de la resolution
		int listid[]= {R.id.Cartouche, R.id.tab1, R.id.tab2, R. id.tab3, R. id.Saisiecommentaire,
				R. id.outils, R. id.Send, R. id.Bin, R. id.Plus, R. id.Val1, R. id.Libval1,
				R. id.Unitval1, R. id.IMC, R. id.LibIMC, R. id.Val2, R. id.Libval2, R. id.Unitval2, R. id.Date} ;
		ObmeZa.RectifierTaillePolice (this, listid, true, null) ;
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Menu building and handling are shared with the other screens through ObmeZa.
		return super.onCreateOptionsMenu(ObmeZa.CreateOptionsMenu (menu, this)) ;
	}

	/**
	 * ObmeZa returns true when it consumed the item; anything else falls through to the default
	 * handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (ObmeZa.OptionsItemSelected (item, this))
			return true ;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Picks the header image and title text from TypeInfo and puts both on the bandeau button; an
	 * unknown type keeps upperbarhelp_ex and an empty title.
	 */
	void AfficherTitre ()
	{
		String titre = "" ;
		int IdImage = R.drawable.upperbarhelp_ex ;


		TextView date = (TextView)findViewById(R.id.Date) ;



		switch (TypeInfo)
		{
		case DataItem.TYPE_TENSIOMETRE : // tension
			IdImage = R.drawable.upperbartensionarterielle ;
			titre = getResources().getString (R.string.tensionarterielle) ;
			int couleur = DataItem.COULEUR_TENSIOMETRE ;
			break ;
		case DataItem.TYPE_PODOMETRE : // activite
			// The activity header image differs depending on what ObmeZa.EstVersionPodometre
			// reports for this context.
			if (ObmeZa.EstVersionPodometre (this)) IdImage = R.drawable.upperbarcal_dist ;
			else IdImage = R.drawable.upperbaractivite ;
			titre = getResources().getString (R.string.activite) ;
			couleur = DataItem.COULEUR_PODOMETRE ;
			break ;
		case DataItem.TYPE_BALANCE : // poids
			IdImage = R.drawable.upperbarpoids ;
			titre = getResources().getString (R.string.poids) ;
			couleur = DataItem.COULEUR_BALANCE ;
			break ;
		case DataItem.TYPE_GLUCOMETRE : // glycemie
			IdImage = R.drawable.upperbarglycemie ;
			titre = getResources().getString (R.string.glycemie) ;
			couleur = DataItem.COULEUR_GLUCOMETRE ;
			break ;
		case DataItem.TYPE_THERMOMETRE : // temperature
			IdImage = R.drawable.upperbartemperature ;
			titre = getResources().getString (R.string.temperature) ;
			couleur = DataItem.COULEUR_THERMOMETRE ;
			break ;
		case DataItem.TYPE_CARDIO : // cardio
			IdImage = R.drawable.upperbarpulsations ;
			titre = getResources().getString (R.string.cardio) ;
			couleur = DataItem.COULEUR_CARDIO ;
			break ;
		}
		Button b = (Button)findViewById(R.id.bandeau) ;
		b.setBackgroundResource(IdImage) ;
		b.setText(titre) ;
	}

	/**
	 * Every branch except Bin saves the comment first, so text typed for the current reading is
	 * stored before the selection or the screen changes.
	 */
	public void onClick (View v)
	{
		int idVue = v.getId() ;
		if (idVue == R.id.avancer)
		{
			EnregistreCommentaire() ;
			indice++ ;
			// Clamps at the last reading; with 5 readings and indice 4 the step gives 5, which is
			// pulled back to 4. With an empty list the result is -1, so AfficherVal hides the
			// panel.
			if (indice >= data.size()) indice = data.size()-1 ;
			AfficherVal() ;
		}
		else if (idVue == R.id.reculer)
		{
			EnregistreCommentaire() ;
			indice-- ;
			// Clamps at the first reading; with an empty list indice becomes 0, and AfficherVal
			// returns at its size check, leaving the screen as it was.
			if (indice < 0) indice = 0 ;
			AfficherVal() ;
		}
		else if (idVue == R.id.Plus)
		{
			EnregistreCommentaire() ;
			// Opens the add screen matching the type without waiting for a result; returning here
			// runs onResume, which reloads the list so the new reading appears and becomes the
			// selection.
			switch (TypeInfo)
			{
			case DataItem.TYPE_TENSIOMETRE : 
				Intent iten = new Intent(this, AddTensio.class) ;
				startActivity (iten) ;
				overridePendingTransition (R.anim.in, R.anim.out) ;
				break ;
			case DataItem.TYPE_PODOMETRE : 
				Intent ipod = new Intent(this, AddActivite.class) ;
				startActivity (ipod) ;
				overridePendingTransition (R.anim.in, R.anim.out) ;
				break ;
			case DataItem.TYPE_BALANCE : 
				Intent ipoid = new Intent(this, AddBalance.class) ;
				startActivity (ipoid) ;
				overridePendingTransition (R.anim.in, R.anim.out) ;
				break ;
			case DataItem.TYPE_GLUCOMETRE : 
				Intent igly = new Intent(this, AddGlycemie.class) ;
				startActivity (igly) ;
				overridePendingTransition (R.anim.in, R.anim.out) ;
				break ;
			case DataItem.TYPE_THERMOMETRE : 
				Intent itemp = new Intent(this, AddThermo.class) ;
				startActivity (itemp) ;
				overridePendingTransition (R.anim.in, R.anim.out) ;
				break ;
			case DataItem.TYPE_CARDIO : 
				Intent icard = new Intent(this, AddCardio.class) ;
				startActivity (icard) ;
				overridePendingTransition (R.anim.in, R.anim.out) ;
				break ;
			}
		}
		else if (idVue == R.id.Bin)
		{
			// Deletion is offered only for a valid selection.
			if (indice >= 0 && indice < data.size())
			{
				String Oui = getResources().getString(R.string.Oui) ; 
				String Non = getResources().getString(R.string.Non) ;
				String Question = getResources().getString(R.string.QuestionSupprimerValeur) ;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        // Not cancelable, so the dialog closes only through one of its two buttons.
		        builder.setMessage(Question)
		               .setCancelable(false)
		               .setPositiveButton(Oui, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   // Removes the reading through DataItem, then Afficher reloads both
		                	   // lists from the database and reselects the last reading.
		                	   data.get(indice).Supprimer (getApplicationContext()) ;
		                	   Afficher() ;
		                   }
		               })
		               .setNegativeButton(Non, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
		        AlertDialog alert = builder.create();
		        alert.show() ;
			}
		}
		else if (idVue == R.id.Send)
		{
			EnregistreCommentaire() ;
			// Envoyer receives every unit code so the sent reading can be expressed in the chosen
			// units.
			if (indice >= 0 && indice < data.size())
			{
				String EmailSendTo = "" ;
				data.get(indice).Envoyer (this, UniteGlycemie, UniteTension, UnitePoids, 
						UniteTemperature, UniteActivite, UniteDistance, EmailSendTo) ;
			}
		}
	}

	@SuppressWarnings("deprecation")
	void AfficherVal ()
	{
	// Every text size below is divided by the system font scale, so the values keep their intended
	// size; for a scale of 1.3, 70/1.3 gives about 53.8 and the margin (int)(15/1.3) gives 11. The
	// zero guard avoids dividing by zero.
	float d = getResources().getConfiguration().fontScale;
		if (d==0) d= 1;
		// With no list or no selection the whole value panel is hidden; a selection shows it
		// again. An index past the end leaves the screen unchanged.
		LinearLayout sup = (LinearLayout)findViewById(R.id.Sup) ;
		if (data == null || indice < 0) 
		{
			sup.setVisibility(View.INVISIBLE) ;
			return ;
		}
		if (indice >= data.size()) return ;
		sup.setVisibility(View.VISIBLE) ;

		DisplayMetrics metrics = new DisplayMetrics ();
		// densityDpi decides between the large and the small text layouts, with 300 as the
		// threshold.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// These eight views are the border strips of the two value boxes and are coloured together
		// with their box.
		View v1a = findViewById(R.id.v1a) ;    	
		View v2a = findViewById(R.id.v2a) ;    	
		View h1a = findViewById(R.id.h1a) ;    	
		View h2a = findViewById(R.id.h2a) ;    	

		View v1b = findViewById(R.id.v1b) ;    	
		View v2b = findViewById(R.id.v2b) ;    	
		View h1b = findViewById(R.id.h1b) ;    	
		View h2b = findViewById(R.id.h2b) ;    	

		String val ;
		int couleur ;
		TextView date = (TextView)findViewById(R.id.Date) ;
		TextView val1 = (TextView)findViewById(R.id.Val1) ;
		TextView val2 = (TextView)findViewById(R.id.Val2) ;
		TextView val3 = (TextView)findViewById(R.id.Val3) ;
		TextView lib1 = (TextView)findViewById(R.id.Libval1) ;
		TextView lib2 = (TextView)findViewById(R.id.Libval2) ;
		TextView unit1 = (TextView)findViewById(R.id.Unitval1) ;
		TextView unit2 = (TextView)findViewById(R.id.Unitval2) ;
		TextView libimc = (TextView)findViewById(R.id.LibIMC) ;
		TextView imc = (TextView)findViewById(R.id.IMC) ;
		EditText comment = (EditText)findViewById(R.id.Saisiecommentaire) ;
		ImageView coeur = (ImageView)findViewById(R.id.Icon) ;
		ImageView iconcardio = (ImageView)findViewById(R.id.Iconcardio) ;
		ImageView icontype = (ImageView)findViewById(R.id.Icontype) ;

		RelativeLayout tab1 = (RelativeLayout)findViewById(R.id.tab1) ;    	
		RelativeLayout tab2 = (RelativeLayout)findViewById(R.id.tab2) ;    	
		RelativeLayout tab3 = (RelativeLayout)findViewById(R.id.tab3) ;

		String mois [];
		DataItem di = data.get(indice) ;

		// Month names come from the default locale, and month is used directly as an index into
		// that array, where January is 0.
		mois = new DateFormatSymbols().getMonths();
		String moisold = mois[di.GetTime().month] ;  	
		String moisnew ;
		// Names are cut to four characters, so "September" shows as "Sept"; shorter names stay
		// whole.
		if (moisold.length() >= 4) moisnew = moisold.substring(0, 4);
		else moisnew = moisold ;
		// Locale.US keeps ASCII digits; day 5, hour 9 and minute 7 appear as "05" and "09:07".
		val = String.format(Locale.US,"%1$02d  %2$s  %3$04d, %4$02d:%5$02d",
				di.GetTime().monthDay, moisnew, di.GetTime().year, di.GetTime().hour, di.GetTime().minute) ;						    			
		date.setText(val) ;
		comment.setText(di.getCommentaire()) ;

		// The views are reused for every selection, so both boxes are reset to green here before
		// each type branch sets its own colours.
		val1.setBackgroundColor(Color.GREEN) ;
		val2.setBackgroundColor(Color.GREEN) ;

		// TypeInfo never changes while this screen lives, so changes such as hiding tab2 carry
		// over correctly from one selection to the next.
		switch (TypeInfo)
		{
		case DataItem.TYPE_BALANCE : // poids
			val = String.format(Locale.US,"%1$.1f", di.getVal(0)) ;
			val1.setText(val) ;
			// Weights of 100 or more take one more digit, for example "102.3", so they get a
			// smaller text size and a downward margin.
			if (di.getVal(0) >= 100 )
			{
				if (metrics.densityDpi > 300)
					val1.setTextSize(55/d) ;
				else val1.setTextSize(37/d) ;
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
				mlp.setMargins(0, (int)(15/d), 0, 0);
				if (metrics.densityDpi < 300)
				{
					mlp = (ViewGroup.MarginLayoutParams) libimc.getLayoutParams();
					mlp.setMargins(10, (int)(-10/d), 0, 0);
				}
			}
			else
			{
				if (metrics.densityDpi > 300)
				{
					val1.setTextSize(70/d) ;
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
					mlp.setMargins(0, (int)(-15/d), 0, 0);
				}
				else
				{
					val1.setTextSize(45/d) ;
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
					mlp.setMargins(0, (int)(15/d), 0, 0);
				}
			}

			val = String.format(Locale.US,"%1$.1f", di.getVal(1)) ;
			// A zero second value, formatted as "0.0", is shown as N/A instead.
			if (val.equals("0.0")) val = "N/A" ;

			val2.setText(val) ;
			if (metrics.densityDpi > 300)
			{
				val2.setTextSize(70/d) ;
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) val2.getLayoutParams();
				mlp.setMargins(0, (int)(-15/d), 0, 0);
			}
			else
			{
				val2.setTextSize(45/d) ;
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) val2.getLayoutParams();
				mlp.setMargins(0, (int)(15/d), 0, 0);
			}

			val2.setTextColor(DataItem.COULEUR_BALANCE) ;
			val2.setBackgroundColor(Color.WHITE) ;

			unit1.setText(ObmeZa.DonneUnite (this, UnitePoids)) ;
			unit2.setText(ObmeZa.DonneUnite (this, ObmeZa.UNITE_POURCENTGRAISSE)) ;
			unit2.setTextColor(DataItem.COULEUR_BALANCE) ;
			unit2.setBackgroundColor(Color.WHITE) ;
			lib1.setText("") ;
			lib2.setText("") ;
			v1b.setBackgroundColor(Color.BLACK) ;    	
			v2b.setBackgroundColor(Color.BLACK) ;    	
			h1b.setBackgroundColor(Color.BLACK) ;    	
			h2b.setBackgroundColor(Color.BLACK) ;
			val3.setVisibility(View.INVISIBLE) ;
			coeur.setVisibility(View.INVISIBLE) ;
			// A positive IMC is shown rounded to a whole number (24.6 gives "25"), and box 1 takes
			// the colour CouleurValeur gives for value 0. Otherwise box 1 turns white with the
			// scale colour and black borders.
			double v = di.IMC() ;
			if (v > 0) 
			{
				val = getResources().getString(R.string.IMC) ;
				libimc.setText(val) ;
				val = String.format(Locale.US,"%1$.0f", v) ;
				imc.setText(val) ;
				libimc.setVisibility(View.VISIBLE) ;
				imc.setVisibility(View.VISIBLE) ;
				couleur = di.CouleurValeur(0, this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite) ;
				val1.setBackgroundColor(couleur) ;
				tab1.setBackgroundColor(couleur) ;
				v1a.setBackgroundColor(couleur) ;
				v2a.setBackgroundColor(couleur) ;
				h1a.setBackgroundColor(couleur) ;
				h2a.setBackgroundColor(couleur) ;
			}
			else
			{
				val1.setTextColor(DataItem.COULEUR_BALANCE) ;
				val1.setBackgroundColor(Color.WHITE) ;    
				unit1.setTextColor(DataItem.COULEUR_BALANCE) ;
				unit1.setBackgroundColor(Color.WHITE) ;    

				v1a.setBackgroundColor(Color.BLACK) ;    	
				v2a.setBackgroundColor(Color.BLACK) ;    	
				h1a.setBackgroundColor(Color.BLACK) ;    	
				h2a.setBackgroundColor(Color.BLACK) ;

				h1b.setBackgroundColor(Color.WHITE) ;
			}
			break ;
		case DataItem.TYPE_GLUCOMETRE : // glycemie
			// mg/dL values are shown whole, other units with one decimal, for example 6.23 gives
			// "6.2".
			if (UniteGlycemie == ObmeZa.UNITE_GLUCO_MGDL)
			{	
				val = String.format(Locale.US,"%1$.0f", di.getVal(0)) ;
			}
			else
			{
				val = String.format(Locale.US,"%1$.1f", di.getVal(0)) ;
			}
			val1.setText(val) ;
			val1.setTextSize(70/d) ;
			lib1.setText("") ;
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
			// This margin is in raw pixels and not divided by the font scale, unlike the weight
			// and activity branches.
			mlp.setMargins(0, -15, 0, 0);
			unit1.setText(ObmeZa.DonneUnite (this, UniteGlycemie)) ;
			// Only one value is shown, so the second box is removed from the layout.
			tab2.setVisibility(View.GONE) ;
			couleur = di.CouleurValeur(0, this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite)  ;
			val1.setBackgroundColor(couleur) ;
			tab1.setBackgroundColor(couleur) ;
			v1a.setBackgroundColor(couleur) ;
			v2a.setBackgroundColor(couleur) ;
			h1a.setBackgroundColor(couleur) ;
			h2a.setBackgroundColor(couleur) ;
			icontype.setVisibility(View.VISIBLE) ;
			// The second value chooses the meal icon: below 2 shows the pre-meal image, anything
			// else the post-meal image.
			if (di.getVal(1) < 2)
			{
				icontype.setImageResource(R.drawable.white_pre_meal) ;
			}
			else
			{
				icontype.setImageResource(R.drawable.white_post_meal) ;
			}
			break ;
		case DataItem.TYPE_TENSIOMETRE : // tension
			// Value 0 fills the SYS box, value 1 the DIA box and value 2 the third field; each box
			// is coloured from CouleurValeur for its own index.
			val = String.format(Locale.US,"%1$.0f", di.getVal(0)) ;
			val1.setText(val) ;
			val1.setTextSize(70/d) ;
			mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
			mlp.setMargins(0, -15, 0, 0);
			val = String.format(Locale.US,"%1$.0f", di.getVal(1)) ;
			val2.setText(val) ;
			val2.setTextSize(70/d) ;
			mlp = (ViewGroup.MarginLayoutParams) val2.getLayoutParams();
			mlp.setMargins(0, -15, 0, 0);
			val = String.format(Locale.US,"%1$.0f", di.getVal(2)) ;
			val3.setText(val) ;
			lib1.setText("SYS") ;
			lib2.setText("DIA") ;
			unit1.setText(ObmeZa.DonneUnite (this, UniteTension)) ;
			unit2.setText(ObmeZa.DonneUnite (this, UniteTension)) ;
			couleur = di.CouleurValeur(0, this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite)  ;
			val1.setBackgroundColor(couleur) ;
			tab1.setBackgroundColor(couleur) ;
			v1a.setBackgroundColor(couleur) ;
			v2a.setBackgroundColor(couleur) ;
			h1a.setBackgroundColor(couleur) ;
			h2a.setBackgroundColor(couleur) ;
			couleur = di.CouleurValeur(1, this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite)  ;
			val2.setBackgroundColor(couleur) ;
			tab2.setBackgroundColor(couleur) ;
			v1b.setBackgroundColor(couleur) ;
			v2b.setBackgroundColor(couleur) ;
			h1b.setBackgroundColor(couleur) ;
			h2b.setBackgroundColor(couleur) ;
			break ;
		case DataItem.TYPE_PODOMETRE : // activite
			// Box 1 shows value 1, which Afficher has already converted to kcal.
			val = String.format(Locale.US,"%1$.0f", di.getVal(1)) ;
			val1.setText(val) ;
			// More than 9999, which is five digits, or a screen under 300 dpi gets the smaller
			// text.
			if (di.getVal(1) > 9999 || metrics.densityDpi < 300)
			{
				val1.setTextSize(50/d) ;
				mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
				mlp.setMargins(0, (int)(10/d), 0, 0);
			}
			else
			{
				val1.setTextSize(70/d) ;
				mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
				mlp.setMargins(0, (int)(-15/d), 0, 0);
			}
			double valeur ;
			// Index 3 is converted to the chosen distance unit with one decimal. Any other index
			// is converted to steps and shown whole.
			if (TypeInfoPodo == 3)
			{
				valeur = ObmeZa.ConvertirUnite (di.getVal(TypeInfoPodo), 
						di.getUnite(TypeInfoPodo), UniteDistance) ;
				val = String.format(Locale.US,"%1$.1f",valeur) ;
			}
			else 
			{	
				valeur = ObmeZa.ConvertirUnite (di.getVal(TypeInfoPodo), 
						di.getUnite(TypeInfoPodo), ObmeZa.UNITE_PAS) ;
				val = String.format(Locale.US,"%1$.0f",valeur) ;
			}	
			val2.setText(val) ;
			// The size test reads the value at TypeInfoPodo as converted by Afficher, not the
			// number formatted into the box above.
			if (di.getVal(TypeInfoPodo) > 9999 || metrics.densityDpi < 300)
			{
				val2.setTextSize(45/d) ;
				mlp = (ViewGroup.MarginLayoutParams) val2.getLayoutParams();
				mlp.setMargins(0, (int)(15/d), 0, 0);
			}
			else
			{
				val2.setTextSize(70/d) ;
				mlp = (ViewGroup.MarginLayoutParams) val2.getLayoutParams();
				mlp.setMargins(0, (int)(-15/d), 0, 0);
			}
			lib1.setText("") ;
			lib2.setText("") ;
			if (ObmeZa.EstVersionPodometre (this)) val1.setTextColor(Color.parseColor ("#0B9444")) ;
			else val1.setTextColor(DataItem.COULEUR_PODOMETRE) ;
			unit1.setText(ObmeZa.DonneUnite (this, ObmeZa.UNITE_ENERGIE_KCAL)) ;
			unit1.setTextColor(Color.BLACK) ;
			// Only indices 0, 2 and 3 set a unit label; any other index leaves the previous label
			// text in place.
			switch (TypeInfoPodo)
			{
			case 0 :
				unit2.setText(ObmeZa.DonneUnite (this, ObmeZa.UNITE_PASACTIF)) ;
				break ;
			case 2 :
				unit2.setText(ObmeZa.DonneUnite (this, ObmeZa.UNITE_PAS)) ;
				break ;
			case 3 :
				unit2.setText(ObmeZa.DonneUnite (this, UniteDistance)) ;
				break ;
			}
			unit2.setTextColor(Color.BLACK) ;
			val1.setBackgroundColor(Color.WHITE) ;
			v1a.setBackgroundColor(Color.BLACK) ;    	
			v2a.setBackgroundColor(Color.BLACK) ;    	
			h1a.setBackgroundColor(Color.BLACK) ;    	
			h2a.setBackgroundColor(Color.BLACK) ;
			if (ObmeZa.EstVersionPodometre (this)) val2.setTextColor(Color.parseColor ("#0B9444")) ;
			else val2.setTextColor(DataItem.COULEUR_PODOMETRE) ;
			val2.setBackgroundColor(Color.WHITE) ;
			v1b.setBackgroundColor(Color.BLACK) ;    	
			v2b.setBackgroundColor(Color.BLACK) ;    	
			h1b.setBackgroundColor(Color.WHITE) ;    	
			h2b.setBackgroundColor(Color.BLACK) ;
			val3.setVisibility(View.INVISIBLE) ;
			coeur.setVisibility(View.INVISIBLE) ;
			break ;
		case DataItem.TYPE_THERMOMETRE : // temperature
			val = String.format(Locale.US,"%1$.1f", di.getVal(0)) ;
			val1.setText(val) ;
			// Only a value above 100 on a screen under 300 dpi gets the smaller text; every other
			// case uses the large size.
			if (di.getVal(0) > 100 && metrics.densityDpi < 300)
			{
				val1.setTextSize(50/d) ;
				mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
				mlp.setMargins(0, 15, 0, 0);				
			}
			else
			{
				val1.setTextSize(70/d) ;
				mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
				mlp.setMargins(0, -15, 0, 0);
			}
			lib1.setText("") ;
			unit1.setText(ObmeZa.DonneUnite (this, UniteTemperature)) ;
			tab2.setVisibility(View.INVISIBLE) ;
			couleur = di.CouleurValeur(0, this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite)  ;
			val1.setBackgroundColor(couleur) ;
			tab1.setBackgroundColor(couleur) ;
			v1a.setBackgroundColor(couleur) ;
			v2a.setBackgroundColor(couleur) ;
			h1a.setBackgroundColor(couleur) ;
			h2a.setBackgroundColor(couleur) ;
			tab2.setVisibility(View.GONE) ;
			icontype.setVisibility(View.VISIBLE) ;
			// The second value chooses the icon: below 2 shows the forehead image, anything else
			// the ear image.
			if (di.getVal(1) < 2)
			{
				icontype.setImageResource(R.drawable.white_forehead) ;
			}
			else
			{
				icontype.setImageResource(R.drawable.white_ear) ;
			}
			break ;
		case DataItem.TYPE_CARDIO : // cardio
			val = String.format(Locale.US,"%1$.0f", di.getVal(0)) ;
			val1.setText(val) ;
			val1.setTextSize(70/d) ;
			mlp = (ViewGroup.MarginLayoutParams) val1.getLayoutParams();
			mlp.setMargins(0, -15, 0, 0);
			val1.setTextColor(Color.WHITE) ;
			unit1.setTextColor(Color.WHITE) ;
			v1a.setBackgroundColor(Color.BLACK) ;    	
			v2a.setBackgroundColor(Color.BLACK) ;    	
			couleur = di.CouleurValeur(0, this, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite)  ;
			val1.setBackgroundColor(couleur) ;
			tab1.setBackgroundColor(couleur)  ;
			v1a.setBackgroundColor(couleur)  ;
			v2a.setBackgroundColor(couleur)  ;
			h1a.setBackgroundColor(couleur)  ;
			h2a.setBackgroundColor(couleur)  ;
			lib1.setText("") ;
			unit1.setText(ObmeZa.DonneUnite (this, ObmeZa.UNITE_POULS)) ;
			tab2.setVisibility(View.INVISIBLE) ;
			// The cardio icon is shown instead of the type icon used by the glucose and
			// temperature branches.
			iconcardio.setVisibility(View.VISIBLE) ;
			tab2.setVisibility(View.GONE) ;
			break ;
		default :
			break ;
		}
	}

	/**
	 * Reloading on every resume lets readings added or deleted elsewhere show up when the user
	 * returns here.
	 */
	protected void onResume ()
	{
		super.onResume() ;
		Afficher () ;
		// In landscape the graph screen for the same TypeInfo is started on top of this one;
		// TypeInfoPodo is not passed on. In portrait a hint message is shown instead.
		if (getResources().getConfiguration().orientation == 
				Configuration.ORIENTATION_LANDSCAPE)
		{
			Intent i = new Intent(this, Graphique_paysage.class) ;
			i.putExtra("TypeInfo",TypeInfo) ;
			startActivity (i) ;
		}	
		else Toast.makeText(this, R.string.messagerotation, Toast.LENGTH_LONG).show() ;
	}

	/**
	 * Copies the edit field into the selected item and stores it by the item's id; with no valid
	 * selection nothing is written.
	 */
	protected void EnregistreCommentaire ()
	{
		if (indice >= 0 && indice < data.size())
		{
			EditText comment = (EditText)findViewById(R.id.Saisiecommentaire) ;
			data.get(indice).SetCommentaire (comment.getText().toString()) ;
			BDD.ModifierDATA (data.get(indice).getId(), data.get(indice).getCommentaire()) ;
		}
	}

	protected void onPause()
	{
		// Saving before the superclass call keeps the comment when the screen is left by any path.
		EnregistreCommentaire () ;
		super.onPause() ;
	}

	/**
	 * Closes this screen with the same transition animation used when opening the add screens.
	 */
	public void onBackPressed() 
	{
		finish() ;
		overridePendingTransition (R.anim.in, R.anim.out) ;
	}

	/**
	 * Called only when the activity handles configuration changes itself; turning to landscape
	 * then opens the landscape screen with the same TypeInfo.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Intent i = new Intent(this, Graphique_paysage.class) ;
			i.putExtra("TypeInfo",TypeInfo) ;
			startActivity (i) ;
		}	
	}

	/**
	 * Sets the zone's own layout parameters back on it and requests a new layout and redraw, so
	 * the graph is measured again after new data.
	 */
	void AjusterTaille (ZoneGraphique zone)
	{
		DisplayMetrics metrics = new DisplayMetrics ();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ViewGroup.LayoutParams params = zone.getLayoutParams();
		zone.setLayoutParams(params);
		zone.requestLayout() ;
		zone.invalidate() ;
	}

	void Afficher ()
	{
		
		// The unit codes passed to the graph end up holding the units of the type handled in the
		// loops, and stay -1 when both lists are empty.
		Integer unite = -1 ;
		Integer unite2 = -1 ;
		data = new ArrayList<DataItem> () ;
		BDD.LireValeurProfil (this, 1, data, 
				TypeInfo, 1, false, 0, BDD.PERIODE_TOUT) ;
		if (data == null) return ;
		for (int i=0; i < data.size(); i++)
		{
			DataItem di = data.get(i) ;
			switch (TypeInfo)
			{
			case DataItem.TYPE_BALANCE :
				// Each value is converted from its stored unit to the chosen unit, and SetVal
				// records the new unit with it, so AfficherVal, CouleurValeur and Envoyer all see
				// the chosen units.
				double v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), UnitePoids) ;
				di.SetVal(0,v,UnitePoids) ;
				unite = UnitePoids ;
				break ;
			case DataItem.TYPE_TENSIOMETRE :
				v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), UniteTension) ;
				di.SetVal(0,v,UniteTension) ;
				v = ObmeZa.ConvertirUnite (di.getVal(1), di.getUnite(1), UniteTension) ;
				di.SetVal(1,v,UniteTension) ;
				// The third value, the pulse, is converted to the pulse unit and tagged with it.
				v = ObmeZa.ConvertirUnite (di.getVal(2), di.getUnite(2), ObmeZa.UNITE_POULS) ;
				di.SetVal(2,v,ObmeZa.UNITE_POULS) ;
				unite = UniteTension ;
				break ;
			case DataItem.TYPE_PODOMETRE :
				// Activity values 0 and 2 go to steps, 1 to kcal and 3 to the chosen distance
				// unit; the graph is given UniteActivite and UniteDistance as its units.
				v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), ObmeZa.UNITE_PAS) ;
				di.SetVal(0,v,ObmeZa.UNITE_PAS) ;
				v = ObmeZa.ConvertirUnite (di.getVal(1), di.getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL) ;
				di.SetVal(1,v,ObmeZa.UNITE_ENERGIE_KCAL) ;
				v = ObmeZa.ConvertirUnite (di.getVal(2), di.getUnite(2), ObmeZa.UNITE_PAS) ;
				di.SetVal(2,v,ObmeZa.UNITE_PAS) ;
				v = ObmeZa.ConvertirUnite (di.getVal(3), di.getUnite(3), UniteDistance) ;
				di.SetVal(3,v,UniteDistance) ;
				unite = UniteActivite ;
				unite2 = UniteDistance ;
				break ;
			case DataItem.TYPE_GLUCOMETRE :
				v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), UniteGlycemie) ;
				di.SetVal(0,v,UniteGlycemie) ;
				unite = UniteGlycemie ;
				break ;
			case DataItem.TYPE_CARDIO : 
				v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), ObmeZa.UNITE_POULS) ;
				di.SetVal(0,v,ObmeZa.UNITE_POULS) ;
				unite = ObmeZa.UNITE_POULS ;
				break ;
			case DataItem.TYPE_THERMOMETRE :
				v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), UniteTemperature) ;
				di.SetVal(0,v,UniteTemperature) ;
				unite = UniteTemperature ;
				break ;
			}
		}
		datagraphique = new ArrayList<DataItem> () ;
		// The same query, limited to the last month, fills the graph's list separately from the
		// detail list.
		BDD.LireValeurProfil (this, 1, datagraphique, 
				TypeInfo, 1, false, 0, BDD.PERIODE_MOIS) ;
		// The graph is fed only when the month query left a list; the conversion below repeats the
		// one used for the full list.
		if (datagraphique != null)
		{
			for (int i=0; i < datagraphique.size() ; i++)
			{
				DataItem di = datagraphique.get(i) ;
				switch (TypeInfo)
				{
				case DataItem.TYPE_BALANCE :
					double v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), UnitePoids) ;
					di.SetVal(0,v,UnitePoids) ;
					unite = UnitePoids ;
					break ;
				case DataItem.TYPE_TENSIOMETRE :
					v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), UniteTension) ;
					di.SetVal(0,v,UniteTension) ;
					v = ObmeZa.ConvertirUnite (di.getVal(1), di.getUnite(1), UniteTension) ;
					di.SetVal(1,v,UniteTension) ;
					v = ObmeZa.ConvertirUnite (di.getVal(2), di.getUnite(2), ObmeZa.UNITE_POULS) ;
					di.SetVal(2,v,ObmeZa.UNITE_POULS) ;
					unite = UniteTension ;
					break ;
				case DataItem.TYPE_PODOMETRE :
					v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), ObmeZa.UNITE_PAS) ;
					di.SetVal(0,v,ObmeZa.UNITE_PAS) ;
					v = ObmeZa.ConvertirUnite (di.getVal(1), di.getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL) ;
					di.SetVal(1,v,ObmeZa.UNITE_ENERGIE_KCAL) ;
					v = ObmeZa.ConvertirUnite (di.getVal(2), di.getUnite(2), ObmeZa.UNITE_PAS) ;
					di.SetVal(2,v,ObmeZa.UNITE_PAS) ;
					v = ObmeZa.ConvertirUnite (di.getVal(3), di.getUnite(3), UniteDistance) ;
					di.SetVal(3,v,UniteDistance) ;
					unite = UniteActivite ;
					unite2 = UniteDistance ;
					break ;
				case DataItem.TYPE_GLUCOMETRE :
					v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), UniteGlycemie) ;
					di.SetVal(0,v,UniteGlycemie) ;
					unite = UniteGlycemie ;
					break ;
				case DataItem.TYPE_CARDIO : 
					v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), ObmeZa.UNITE_POULS) ;
					di.SetVal(0,v,ObmeZa.UNITE_POULS) ;
					unite = ObmeZa.UNITE_POULS ;
					break ;
				case DataItem.TYPE_THERMOMETRE :
					v = ObmeZa.ConvertirUnite (di.getVal(0), di.getUnite(0), UniteTemperature) ;
					di.SetVal(0,v,UniteTemperature) ;
					unite = UniteTemperature ;
					break ;
				}
			}
			ZoneGraphique zone = (ZoneGraphique)findViewById(R.id.Graphic) ;      
			// The graph receives the type, the converted month list and the unit codes, followed
			// by a scale setting and a relayout.
			zone.AjouteData (TypeInfo, datagraphique, unite, unite2);
			zone.SetEchelle(false) ;
			AjusterTaille (zone) ;
		}
		// Selects the last reading of the full list; an empty list gives -1, which hides the
		// panel.
		indice = data.size()-1 ;
		AfficherVal () ;
	}
}
