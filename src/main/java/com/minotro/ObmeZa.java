/*
 * Runs the app's main screen. If a password is stored, it asks for it first, then shows six
 * measurement buttons and a profile button, slides their containers into place and opens the
 * matching screen when one is tapped. It also holds static helpers that take an Activity or
 * Context, so they can be called without an instance of this screen: the options-menu builder and
 * its handler, font-scale correction for views, unit labels, per-type colours and unit conversion.
 * NFC handling is created in onCreate and rebuilt in onNewIntent. Its foreground mode is switched
 * on in onResume and off in onPause, and those two must stay paired under the same conditions. The
 * UNITE_*, TYPE_* and MENU_* integer codes are the keys that tie the helpers to their callers.
 */
package com.minotro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

/**
 * Every dashboard button and the title image send their clicks to this instance's onClick. The
 * cardio button's view tree calls this instance's onGlobalLayout.
 */
@TargetApi(10)
public class ObmeZa extends Activity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener
{
	private static final String TAG = "ObmeZa";
	// Options du menu
    public static final int MENU_PROFIL      = 0;
    /**
     * These ids, with MENU_PROFIL above, serve both as the item ids added in CreateOptionsMenu and
     * as the case labels in OptionsItemSelected. Their values must stay distinct, and changing one
     * changes both ends.
     */
    public static final int MENU_PARAM       = 1;
    public static final int MENU_AIDE        = 2;
    public static final int MENU_RAPPEL      = 3;
    public static final int MENU_COMMENTAIRE = 4;
    public static final int MENU_APROPOS     = 5;
    /**
     * Created in onCreate only when SDK_INT is at least 10. onResume and onPause call getNfc() on
     * it behind the same version test.
     */
    NFCForegroundUtil nfcForegroundUtil = null;
	ViewFlipper flipper;
	/**
	 * Replaced by a fresh handler on each onCreate and onNewIntent, built from the intent that
	 * started or re-delivered the activity.
	 */
	TraitementNfc GereNfc;
	/**
	 * Request code tested in onActivityResult: any result other than RESULT_OK for it closes this
	 * screen.
	 */
	private static final int 	VALIDATIONMOTPASSE = 1;

	/**
	 * Unit codes serve as keys for DonneUnite's label lookup and as the source and destination
	 * arguments of ConvertirUnite.
	 */
	public static final int UNITE_SANS                  = 0;
	public static final int UNITE_TENSION_MMHG          = 1;
	public static final int UNITE_TENSION_CMSHG         = 2;
	public static final int UNITE_TENSION_PASCAL        = 3;
	public static final int UNITE_TEMPERATURE_CELSIUS   = 4;
	public static final int UNITE_TEMPARATURE_FARENHEIT = 5;
	public static final int UNITE_POIDS_KG              = 6;
	public static final int UNITE_POIDS_POUND           = 7;
	public static final int UNITE_DISTANCE_CM           = 8;
	public static final int UNITE_DISTANCE_INCH         = 9;
	public static final int UNITE_DISTANCE_FEET         = 10;
	public static final int UNITE_DISTANCE_METRE        = 11;
	public static final int UNITE_DISTANCE_KM           = 12;
	public static final int UNITE_DISTANCE_MILES        = 13;
	public static final int UNITE_GLUCO_MGDL            = 14;
	public static final int UNITE_GLUCO_MMOLL           = 15;
	public static final int UNITE_ENERGIE_CAL           = 16;
	public static final int UNITE_ENERGIE_WATT          = 17;
	public static final int UNITE_TEMPS_HEURE           = 18;
	public static final int UNITE_TEMPS_MINUTE          = 19;
	public static final int UNITE_POULS                 = 20;
	public static final int UNITE_PAS                   = 21;
	public static final int UNITE_POURCENTGRAISSE       = 22;
	public static final int UNITE_ENERGIE_KCAL          = 23;
	public static final int UNITE_VITESSE_KMH           = 24;
	public static final int UNITE_VITESSE_MILESH        = 25;
	public static final int UNITE_PASACTIF              = 26;
	
	/**
	 * Measurement type codes, which DonneCouleur maps to a drawing colour.
	 */
	public static final int TYPE_POIDS                  = 1;
	public static final int TYPE_SYSTOLE                = 2;
	public static final int TYPE_DIASTOLE               = 3;
	public static final int TYPE_POULS                  = 4;
	public static final int TYPE_GLYCEMIE               = 5;
	public static final int TYPE_TEMPERATURE            = 6;
	public static final int TYPE_NBPASACTIF             = 7;
	public static final int TYPE_NBPAS                  = 8;
	public static final int TYPE_GRAISSE                = 9;
	public static final int TYPE_ENERGIE                = 10;
	public static final int TYPE_DISTANCE               = 11;
	public static final int TYPE_PULSATION              = 12;
	public static final int TYPE_MOMENT                 = 13;
	public static final int TYPE_NATURETEMPERATURE      = 14;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// demande mot de passe si on en a un
    	SharedPreferences AppPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	String MotPasse = AppPreferences.getString("MotPasse", "");
    	// An empty or absent MotPasse preference skips the prompt. Otherwise the dialog is shown
    	// without blocking: the rest of onCreate still builds the dashboard, which stays behind
    	// the dialog until a button is pressed.
    	if (MotPasse.length() > 0)
    	{
    	    AlertDialog.Builder  alert    = new AlertDialog.Builder(this);
    	    // Declared final so the positive-button listener can read the typed text after the
    	    // dialog is answered.
    	    final EditText       input    = new EditText(this);
    	    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	    alert.setView(input);
    	    String titre     = getResources().getString(R.string.titremdp);
    	    String message   = getResources().getString(R.string.mdptxt);
    	    String ok        = getResources().getString(R.string.validertxt);
            String annuler   = getResources().getString(R.string.quittertxt);
    	    alert.setTitle(titre);
    	    alert.setMessage(message);
    	    // Not cancelable, so Back or a touch outside cannot dismiss the prompt without going
    	    // through one of the two buttons.
    	    alert.setCancelable(false);
    	    alert.setPositiveButton(ok, new DialogInterface.OnClickListener()
    	    {
    	      public void onClick(DialogInterface dialog, int whichButton)
    	      {
    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	        // The stored value is read again at click time rather than reusing the local from
    	        // onCreate. contentEquals is an exact, case-sensitive match. On a mismatch the
    	        // activity finishes; on a match the dialog just closes and leaves the dashboard in
    	        // place.
    	        String MotPasse2 = prefs.getString("MotPasse", "");
    	        String MotPasse1 = input.getText().toString(); 
    	        if (! MotPasse1.contentEquals(MotPasse2))
    	        {
    	        	finish();
    	        }
    	      }
    	    });
    	    alert.setNegativeButton(annuler, new DialogInterface.OnClickListener()
    	    {
    	    	public void onClick(DialogInterface dialog, int whichButton)
    	    	{
    	    		// Choosing the negative button closes the whole screen instead of revealing
    	    		// the dashboard.
    	    		finish();
    	        }
    	    });
    	    alert.show();
    	}
		setContentView(R.layout.principal_portrait);
		// One typeface loaded from the assets folder is shared by all seven buttons below. Each
		// button also routes its clicks to onClick.
		Typeface  type = Typeface.createFromAsset(getAssets(), "tt0001m_.ttf");
		Button tensio = (Button) findViewById(R.id.main_tensio);
		tensio.setTypeface(type);
		tensio.setOnClickListener(this);

		Button activite = (Button) findViewById(R.id.main_activite);
		activite.setTypeface(type);
		activite.setOnClickListener(this);

		Button glycemie = (Button) findViewById(R.id.main_glycemie);
		glycemie.setTypeface(type);
		glycemie.setOnClickListener(this);
		
		Button temp = (Button) findViewById(R.id.main_temp);
		temp.setTypeface(type);
		temp.setOnClickListener(this);

		Button poids = (Button) findViewById(R.id.main_poids);
		poids.setTypeface(type);
		poids.setOnClickListener(this);

		Button profil = (Button) findViewById(R.id.main_profil);
		profil.setTypeface(type);
		profil.setOnClickListener(this);
		
		Button cardio = (Button) findViewById(R.id.main_cardio);
		cardio.setTypeface(type);
		cardio.setOnClickListener(this);
		// Gestion des animations
		DisplayMetrics  metrics = new DisplayMetrics();
		// Screen width sets the slide distances. On a 1080-pixel-wide display, the left-column
		// layouts start 540 px to the left and the right-column ones 540 px to the right. The
		// carnet bar starts a full 1080 px to the right and the title bar 1080 px to the left, and
		// all reach their laid-out position after 1000 ms.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A single Animation instance is started on three layouts so they move in step. A new
		// instance is built before each following group.
		Animation   animation = new TranslateAnimation(-metrics.widthPixels / 2 , 0, 0, 0);
		animation.setDuration(1000);
		((RelativeLayout)(findViewById(R.id.rl_tensio))).startAnimation(animation);
		((RelativeLayout)(findViewById(R.id.rl_poids))).startAnimation(animation);
		((RelativeLayout)(findViewById(R.id.rl_temp))).startAnimation(animation);
		animation = new TranslateAnimation(metrics.widthPixels / 2 , 0, 0, 0);
		animation.setDuration(1000);
		((RelativeLayout)(findViewById(R.id.rl_glycemie))).startAnimation(animation);
		((RelativeLayout)(findViewById(R.id.rl_activite))).startAnimation(animation);
		((RelativeLayout)(findViewById(R.id.rl_cardio))).startAnimation(animation);
		animation = new TranslateAnimation(metrics.widthPixels, 0, 0,0 );
		animation.setDuration(1000);
		((LinearLayout)(findViewById(R.id.rl_carnet))).startAnimation(animation);
		animation = new TranslateAnimation(-metrics.widthPixels, 0, 0,0 );
		animation.setDuration(1000);
		((LinearLayout)(findViewById(R.id.rl_titre))).startAnimation(animation);
    	// The listener is never removed, so onGlobalLayout runs after every layout pass of this
    	// tree. That is what lets button text keep shrinking over several passes until it fits.
    	ViewTreeObserver vto = cardio.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(this); 
		// The title image also uses onClick, where a tap opens a web page.
		ImageView titre_image = (ImageView) findViewById(R.id.main_titre);
		titre_image.setOnClickListener(this);
		PubGoogle(this);
	    // The NFC objects are created only on API 10 and above; below that, GereNfc and
	    // nfcForegroundUtil stay null.
	    if(android.os.Build.VERSION.SDK_INT >= 10 )
	    {
	    	// Gestion du NFC
	    	nfcForegroundUtil = new NFCForegroundUtil(this);
	    	String s = getResources().getString(R.string.DonneesTransferees);
			GereNfc  = new TraitementNfc(this, false, getIntent(), s);
	    }
	}
	
	
	public static boolean EstVersionPodometre(Context context)
	{
        // Reads the VersionPodometre flag from the default preferences. It is false when the key
        // was never written.
        return (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VersionPodometre", false));
	}
	
	
	/**
	 * Cancels the system font scale. Each listed TextView's pixel size is divided by fontScale.
	 * When GestionMarge is set, the same division applies to the margins, the positive width and
	 * height, and the padding of each listed view. Ids are looked up inside v when it is given,
	 * otherwise in the activity, and ids that are not found are skipped. Running it twice on the
	 * same views shrinks them twice.
	 */
	static void RectifierTaillePolice(Activity activity, int listid[], boolean GestionMarge, View v)
	{
		float ratio;

	    // With fontScale 1.3, a 26 px label becomes 20 px; at 1.0 nothing changes. The zero check
	    // guards every division below.
	    ratio = activity.getResources().getConfiguration().fontScale;
	    if (ratio != 0)
	    {
	    	for (int i = 0; i < listid.length; ++i)
	    	{
	    		View Libelle;
	    		if (v != null)
	    			Libelle = v.findViewById(listid[i]);
	    		else
	    			Libelle = activity.findViewById(listid[i]);
	            if (Libelle != null)
	            {
    	            if (Libelle instanceof TextView)
    	            {
    	            	TextView Texte;
    	            	if (v != null)
    	            		Texte = (TextView) v.findViewById(listid[i]);
    	            	else
    	            		Texte = (TextView) activity.findViewById(listid[i]);
    	            	// getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX.
    	            	// That keeps the font scale from being applied again on top of the divided
    	            	// value.
    	            	Texte.setTextSize(TypedValue.COMPLEX_UNIT_PX, Texte.getTextSize() / ratio);
    	            }
    	            if (GestionMarge == true)
    	            {
        	            // The cast requires the view's layout params to support margins. Each
        	            // margin is divided and truncated to int, so a 15 px margin at scale 1.3
        	            // becomes 11 px.
        	            ViewGroup.MarginLayoutParams    mlp = (ViewGroup.MarginLayoutParams) Libelle.getLayoutParams();
        	            mlp.setMargins((int) (mlp.leftMargin / ratio), (int) (mlp.topMargin / ratio), (int) (mlp.rightMargin / ratio), (int) (mlp.bottomMargin / ratio));
        	            ViewGroup.LayoutParams	lp = Libelle.getLayoutParams();
        	            // Only positive sizes are scaled. MATCH_PARENT (-1), WRAP_CONTENT (-2) and
        	            // 0 are left unchanged.
        	            if (lp.height > 0)
        	            	lp.height = (int) (lp.height / ratio);
        	            if (lp.width > 0)
        	            	lp.width = (int) (lp.width / ratio);
        	            // Setting the params again makes the view request a new layout with the
        	            // changed sizes.
        	            Libelle.setLayoutParams(lp);
	    	            Libelle.setPadding((int) (Libelle.getPaddingLeft() / ratio), (int) (Libelle.getPaddingTop() / ratio), (int) (Libelle.getPaddingRight() / ratio), (int) (Libelle.getPaddingBottom() / ratio));
    	            }
	            }
	    	}
	    }
	}


	@Override
	public void onNewIntent(Intent intent)
	{
        Log.d(TAG, "onNewIntent()");
        // setIntent makes later getIntent() calls return this intent instead of the one that first
        // launched the activity.
        setIntent(intent);
	    if(android.os.Build.VERSION.SDK_INT >= 10)
	    {
	    	String s = getResources().getString(R.string.DonneesTransferees);
			// The previous handler is replaced by one built from the newly delivered intent.
			GereNfc  = new TraitementNfc(this, false, intent, s);
	    }
	}
	
	// redimensionf automatique du texte des boutons
	@Override
	public void onGlobalLayout ()
	{ 
	    // Ids of the six measurement buttons; the profile button is not resized here.
	    int id[] = { R.id.main_tensio, R.id.main_glycemie, R.id.main_temp, R.id.main_poids, R.id.main_activite, R.id.main_cardio  };
		for (int i = 0; i < id.length; ++i) 
		{
			Button bouton = (Button) findViewById(id[i]);
			// A label containing a space may wrap to two lines, while a single word must fit on
			// one. For example, a two-word label shown on three lines loses 1 px of text size.
			// Setting the size triggers another layout and another call, so the shrinking repeats
			// until the line count is at most two.
			int nblignemax = 1;
			if (bouton.getText().toString().contains(" "))
				nblignemax = 2;
			Log.d("resize", bouton.getText().toString() + "(" + bouton.getLineCount() + ") : " + bouton.getTextSize());
			if (bouton.getLineCount() > nblignemax)
			{
				float size = bouton.getTextSize();
				size = size - 1;
				bouton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
	}
	
	
	/**
	 * Detects the French resource set by comparing the localized parametrage string with its
	 * French text. Any other translation returns false.
	 */
	static boolean Francais(Activity maclasse)
	{
		String param = maclasse.getResources().getString(R.string.parametrage);
		boolean ret = param.contentEquals("Param\u00e9trages");
		return ret;
	}

	
	static void PubGoogle(Activity maclasse)
	{
	}
	

 	// Creer le menu
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu)
 	{
 		// The shared static builder fills the menu before the framework's default handling runs.
 		return super.onCreateOptionsMenu(CreateOptionsMenu(menu, this));
 	}

	@Override
	protected void onResume()
	{
        super.onResume();
        // Short-circuit order matters here: below API 10 nfcForegroundUtil is null and getNfc() is
        // never reached. A null getNfc() means there is no NFC adapter, so nothing is enabled. If
        // an adapter exists but is switched off, a toast is shown and the wireless settings screen
        // is opened.
        if (android.os.Build.VERSION.SDK_INT >= 10 && nfcForegroundUtil.getNfc() != null)
        {
            nfcForegroundUtil.enableForeground();
            if (!nfcForegroundUtil.getNfc().isEnabled())
            {
    	    	String msg =  getResources().getString(R.string.MessageNfc);
            	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            	//l'utilisateur est redirige vers la page de parametrage pour activer le NFC
            	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        }
 	}


 	@Override
	protected void onPause()
	{
        // Foreground mode is switched off before super.onPause, under the same conditions as the
        // enable in onResume.
        if(android.os.Build.VERSION.SDK_INT >= 10 && nfcForegroundUtil.getNfc() != null)
            nfcForegroundUtil.disableForeground();
        super.onPause();
 	}

 	/**
 	 * Static so any Activity can build the same six-item menu. Every item is in group 0 with order
 	 * 0, so the items appear in the order they are added.
 	 */
 	public static Menu CreateOptionsMenu(Menu menu, Activity activity)
 	{
		String s = activity.getResources().getString(R.string.profilpatient);
		MenuItem mitem = menu.add(0, MENU_PROFIL, 0, s);
	    mitem.setIcon(R.drawable.profil);
		s = activity.getResources().getString(R.string.parametrage);
		mitem =  menu.add(0, MENU_PARAM, 0, s);
	    mitem.setIcon(R.drawable.settings);
		s = activity.getResources().getString(R.string.aide);
		mitem =  menu.add(0, MENU_AIDE, 0, s);
	    mitem.setIcon(R.drawable.help);
		s = activity.getResources().getString(R.string.rappel);
		mitem =  menu.add(0, MENU_RAPPEL, 0, s);
	    mitem.setIcon(R.drawable.alert);
		s = activity.getResources().getString(R.string.commentaire);
		mitem =  menu.add(0, MENU_COMMENTAIRE, 0, s);
	    mitem.setIcon(R.drawable.feedback);
		s = activity.getResources().getString(R.string.apropos);
		mitem =  menu.add(0, MENU_APROPOS, 0, s);
		// Only the About icon varies: the podometer flag together with French resources selects
		// the alternate icon, and every other case uses the default one.
		if (EstVersionPodometre(activity))
		{
			if (Francais(activity) == true)
			    mitem.setIcon(R.drawable.menutapsante_tapcheck);
			else
			    mitem.setIcon(R.drawable.menutapsante);
		}
		else
		    mitem.setIcon(R.drawable.menutapsante);
 		return menu;
 	}


 	@Override
 	public boolean onOptionsItemSelected(MenuItem item)
 	{
 	    if (OptionsItemSelected(item, this) == true)
 	    	return true;
 		return super.onOptionsItemSelected(item);
 	}


	/**
	 * Maps a MENU_* id to the screen it opens, using the in/out transition for every screen except
	 * About. It returns true for every id, including unknown ones, so onOptionsItemSelected never
	 * falls through to super.
	 */
	public static boolean OptionsItemSelected(MenuItem item, Activity activity)
	{
 		switch (item.getItemId())
 		{
 			case MENU_PROFIL:
		        Intent i = new Intent(activity, Profil.class);
			    activity.startActivity(i);
			    activity.overridePendingTransition(R.anim.in, R.anim.out);
		        break;
 	        case MENU_PARAM:
		        Intent j = new Intent(activity, Parametres.class);
			    activity.startActivity(j);
			    activity.overridePendingTransition(R.anim.in, R.anim.out);
		        break;
 	        case MENU_AIDE:
		        Intent k = new Intent(activity, Infomedicale.class);
			    activity.startActivity(k);
			    activity.overridePendingTransition(R.anim.in, R.anim.out);
		        break;
 	        case MENU_RAPPEL:
		        Intent l = new Intent(activity, Rappel.class);
			    activity.startActivity(l);
			    activity.overridePendingTransition(R.anim.in, R.anim.out);
		        break;
 	        case MENU_COMMENTAIRE:
		        Intent m = new Intent(activity, Commentaire.class);
			    activity.startActivity(m);
			    activity.overridePendingTransition(R.anim.in, R.anim.out);
		        break;
 	        case MENU_APROPOS:
		        // About starts without overridePendingTransition, so it uses the default
		        // transition.
		        Intent n = new Intent(activity, APropos.class);
			    activity.startActivity(n);
		        break;
		    default:
		    	break;
 	    }
 	    return true;
 	}
	 
	 
	@Override
	public void onClick(View view)
	{
		// Dispatches on the clicked view's id. An id that matches no branch does nothing.
		int id = view.getId();
		if (id == R.id.main_profil)
		{
		    Intent intent = new Intent(this, CarnetSante.class);
		    intent.putExtra("TypeInfo", 63);
			startActivity(intent);
		    overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if (id == R.id.main_tensio)
		{
		    Intent intent = new Intent(this, Tensio.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if (id == R.id.main_activite)
		{
			Intent intent = new Intent(this, Activite.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if (id == R.id.main_glycemie)
		{
			Intent intent = new Intent(this, Glycemie.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if (id == R.id.main_temp)
		{
			Intent intent = new Intent(this, Thermo.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if (id == R.id.main_poids)
		{
		    Intent intent = new Intent(this, Balance.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if (id == R.id.main_titre)
		{
			// The parsed URI is opened with ACTION_VIEW, so whichever installed app handles that
			// URI displays it.
			Uri            uri  = Uri.parse("http://www.vendor-site.example/eng/default.asp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		    overridePendingTransition(R.anim.in, R.anim.out);
		}
		else if (id == R.id.main_cardio)
		{
			Intent intent = new Intent(this, Cardio.class);
			startActivity(intent);
		    overridePendingTransition(R.anim.in, R.anim.out);
		}
	}

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
		  // Any result other than RESULT_OK for this request code, including RESULT_CANCELED from
		  // Back, closes this screen. Other request codes are ignored.
		  if (requestCode == VALIDATIONMOTPASSE && resultCode != RESULT_OK)
			  finish();
	  }
	  
	  /**
	   * Returns the localized label for a unit code from the string resource with the same name.
	   * Any code without a case returns an empty string instead of throwing.
	   */
	  static String DonneUnite(Context context, int unite)
	  {
		  String    s = "";
		  switch(unite)
		  {
		    case UNITE_SANS : s = context.getResources().getString(R.string.UNITE_SANS); break;
		  
		    case UNITE_TENSION_MMHG : s = context.getResources().getString(R.string.UNITE_TENSION_MMHG); break;
		    
		    case UNITE_TENSION_CMSHG : s = context.getResources().getString(R.string.UNITE_TENSION_CMSHG); break;
		    
		    case UNITE_TENSION_PASCAL : s = context.getResources().getString(R.string.UNITE_TENSION_PASCAL); break;
		    
		    case UNITE_TEMPERATURE_CELSIUS : s = context.getResources().getString(R.string.UNITE_TEMPERATURE_CELSIUS); break;
		    
		    case UNITE_TEMPARATURE_FARENHEIT : s = context.getResources().getString(R.string.UNITE_TEMPARATURE_FARENHEIT); break;
		    
		    case UNITE_POIDS_KG : s = context.getResources().getString(R.string.UNITE_POIDS_KG); break;
		    
		    case UNITE_POIDS_POUND : s = context.getResources().getString(R.string.UNITE_POIDS_POUND); break;
		    
		    case UNITE_DISTANCE_CM : s = context.getResources().getString(R.string.UNITE_DISTANCE_CM); break;
		    
		    case UNITE_DISTANCE_INCH : s = context.getResources().getString(R.string.UNITE_DISTANCE_INCH); break;
		    
		    case UNITE_DISTANCE_FEET : s = context.getResources().getString(R.string.UNITE_DISTANCE_FEET); break;
		    
		    case UNITE_DISTANCE_METRE : s = context.getResources().getString(R.string.UNITE_DISTANCE_METRE); break;
		    
		    case UNITE_DISTANCE_KM : s = context.getResources().getString(R.string.UNITE_DISTANCE_KM); break;
		    
		    case UNITE_DISTANCE_MILES : s = context.getResources().getString(R.string.UNITE_DISTANCE_MILES); break;
		    
		    case UNITE_GLUCO_MGDL : s = context.getResources().getString(R.string.UNITE_GLUCO_MGDL); break;
		    
		    case UNITE_GLUCO_MMOLL : s = context.getResources().getString(R.string.UNITE_GLUCO_MMOLL); break;
		    
		    case UNITE_ENERGIE_CAL : s = context.getResources().getString(R.string.UNITE_ENERGIE_CAL); break; 
		    
		    case UNITE_ENERGIE_WATT : s = context.getResources().getString(R.string.UNITE_ENERGIE_WATT); break;  
		    
		    case UNITE_TEMPS_HEURE : s = context.getResources().getString(R.string.UNITE_TEMPS_HEURE); break; 
		    
		    case UNITE_TEMPS_MINUTE : s = context.getResources().getString(R.string.UNITE_TEMPS_MINUTE); break;
		    
		    case UNITE_POULS : s = context.getResources().getString(R.string.UNITE_POULS); break;
		    
		    case UNITE_PAS : s = context.getResources().getString(R.string.UNITE_PAS); break;
		    
		    case UNITE_POURCENTGRAISSE : s = context.getResources().getString(R.string.UNITE_POURCENTGRAISSE); break;
		    
		    case UNITE_ENERGIE_KCAL : s = context.getResources().getString(R.string.UNITE_ENERGIE_KCAL); break; 
		    
		    case UNITE_VITESSE_KMH : s = context.getResources().getString(R.string.UNITE_VITESSE_KMH); break;  
		    
		    case UNITE_VITESSE_MILESH : s = context.getResources().getString(R.string.UNITE_VITESSE_MILESH); break;  
		   
		    case UNITE_PASACTIF: s = context.getResources().getString(R.string.UNITE_PASACTIF); break;  
		   
		  }
		  return s;
	  }
	 
	  
	  /**
	   * Colour for a measurement type. TYPE_MOMENT, TYPE_NATURETEMPERATURE and unknown codes fall
	   * back to black. Fat and diastole both get cyan, so the two cannot be told apart by colour.
	   */
	  static int DonneCouleur(int type)
	  {
		  int couleur = Color.BLACK;
		  switch (type)
		  {
		    case TYPE_POIDS:        couleur = DataItem.COULEUR_BALANCE; break;
		    case TYPE_TEMPERATURE:  couleur = DataItem.COULEUR_THERMOMETRE; break;
		    case TYPE_GLYCEMIE:     couleur = DataItem.COULEUR_GLUCOMETRE; break;
		    case TYPE_PULSATION:    couleur = DataItem.COULEUR_CARDIO; break;
		    case TYPE_NBPAS:        couleur  = DataItem.COULEUR_BW_PAS; break;
		    case TYPE_DISTANCE:     couleur  = DataItem.COULEUR_BW_DISTANCE; break;
		    case TYPE_ENERGIE:      couleur  = DataItem.COULEUR_BW_CALORIE; break;
		    case TYPE_GRAISSE:      couleur  = Color.CYAN; break;
		    case TYPE_SYSTOLE:      couleur  = DataItem.COULEUR_TENSIOMETRE; break;
		    case TYPE_DIASTOLE:     couleur  = Color.CYAN; break;
		    case TYPE_NBPASACTIF:   couleur = DataItem.COULEUR_BW_PASACTIFS; break;
		    case TYPE_POULS:        couleur  = Color.RED; break;
		  }
		  return couleur;
	  }
	  
	// Convertit une unité en un autre
	static double ConvertirUnite(double val, int unitesource, int unitedestination)
	{
		// Starts as val, so any pair without a formula returns the input unchanged. That includes
		// same-unit pairs and the pulse, step and fat units.
		double        resultat = val;
		switch (unitesource)
		{
		  case UNITE_SANS : resultat = val; break;
		  
		  case UNITE_TENSION_MMHG : if (unitedestination == UNITE_TENSION_CMSHG) resultat = val / 10.0; break;
		  
		  case UNITE_TENSION_CMSHG : if (unitedestination == UNITE_TENSION_MMHG) resultat = val * 10.0; break;
		  
		  // a faire si c'est utile
		  case UNITE_TENSION_PASCAL : break;
		  
		  // 37 °C gives 37*9/5+32 = 98.6 °F, and the reverse case maps 98.6 back to 37.
		  case UNITE_TEMPERATURE_CELSIUS : if (unitedestination == UNITE_TEMPARATURE_FARENHEIT) resultat = ((val * 9.0) / 5.0) + 32; break;

		  case UNITE_TEMPARATURE_FARENHEIT : if (unitedestination == UNITE_TEMPERATURE_CELSIUS) resultat = ((val - 32) * 5.0) / 9.0; break;
		  
		  // A 2.2 factor is used in both directions: 70 kg gives 154 lb and 154 lb gives 70 kg, so
		  // a round trip returns the starting value.
		  case UNITE_POIDS_KG : if (unitedestination == UNITE_POIDS_POUND) resultat = val * 2.2; break;
		  
		  //Pound to Kilo 1 livre = 0,4536 kg
		  case UNITE_POIDS_POUND : if (unitedestination == UNITE_POIDS_KG) resultat = val / 2.2; break;
		  
		  // In a nested switch, the outer case picks the source distance unit and the inner one
		  // the target. For example, 250 cm gives 250/2.54 ≈ 98.4 inches, or 2.5 m.
		  case UNITE_DISTANCE_CM : switch(unitedestination)
		  {
		    case UNITE_DISTANCE_INCH : resultat = val / 2.54; break;
		    case UNITE_DISTANCE_FEET : resultat = val / 30.48; break;
		    case UNITE_DISTANCE_METRE : resultat = val / 100.0; break;
		    case UNITE_DISTANCE_KM : resultat = val / 100000.0; break;
		    case UNITE_DISTANCE_MILES : resultat = val / 160934.4; break;
		  }
		  break;
		  
		  case UNITE_DISTANCE_INCH : switch(unitedestination)
		  {
		    case UNITE_DISTANCE_CM : resultat = val * 2.54; break;
		    case UNITE_DISTANCE_FEET : resultat = val / 12.0; break;
		    case UNITE_DISTANCE_METRE : resultat = val * 0.0254; break;
		    case UNITE_DISTANCE_KM : resultat = val * 0.0000254; break;
		    case UNITE_DISTANCE_MILES : resultat = val * 0.0000157828283; break;
		  }
		  break;
		  
		  case UNITE_DISTANCE_FEET : switch(unitedestination)
		  {
		    case UNITE_DISTANCE_CM : resultat = val * 30.48; break;
		    case UNITE_DISTANCE_INCH : resultat = val * 12.0; break;
		    case UNITE_DISTANCE_METRE : resultat = val * 0.3048; break;
		    case UNITE_DISTANCE_KM : resultat = val * 0.0003048; break;
		    case UNITE_DISTANCE_MILES : resultat = val / 5280.0; break;
		  }
		  break;
		  
		  case UNITE_DISTANCE_METRE : switch(unitedestination)
		  {
		    case UNITE_DISTANCE_CM : resultat = val * 100.0; break;
		    case UNITE_DISTANCE_INCH : resultat = val * 39.3700787; break;
		    case UNITE_DISTANCE_FEET : resultat = val * 3.2808399; break;
		    case UNITE_DISTANCE_KM :resultat = val / 1000.0 ;  break;
		    case UNITE_DISTANCE_MILES :resultat = val * 0.000621371192 ;  break;
		  }
		  break;
		  
		  case UNITE_DISTANCE_KM : switch(unitedestination)
		  {
		    case UNITE_DISTANCE_CM : resultat = val * 100000.0; break;
		    case UNITE_DISTANCE_INCH : resultat = val * 39370.0787; break;
		    case UNITE_DISTANCE_FEET : resultat = val * 3280.8399; break;
		    case UNITE_DISTANCE_METRE :resultat = val * 1000.0 ;  break;
		    // 5 km gives 5/1.609 ≈ 3.108 miles, and the miles case multiplies by the same 1.609 to
		    // go back.
		    case UNITE_DISTANCE_MILES :resultat = val / 1.609 ;  break;
		  }
		  break;
		  
		  case UNITE_DISTANCE_MILES : switch(unitedestination)
		  {
		    case UNITE_DISTANCE_CM : resultat = val * 160934.4; break;
		    case UNITE_DISTANCE_INCH : resultat = val * 63360.0; break;
		    case UNITE_DISTANCE_FEET : resultat = val * 5280.0; break;
		    case UNITE_DISTANCE_METRE :resultat = val * 1609.344 ;  break;
		    case UNITE_DISTANCE_KM :resultat = val * 1.609 ;  break;
		  }
		  break;
		  
		  // 100 mg/dL gives 100/18.0182 ≈ 5.55 mmol/L; the reverse multiplies by the same factor.
		  case UNITE_GLUCO_MGDL : if (unitedestination ==  UNITE_GLUCO_MMOLL) resultat = val / 18.0182; break;
		  
		  case UNITE_GLUCO_MMOLL : if (unitedestination ==  UNITE_GLUCO_MGDL) resultat = val * 18.0182; break;
		  
		  // From calories, 1000 cal gives 1.163 in the watt unit, or 1 kcal. Any other destination
		  // keeps val.
		  case UNITE_ENERGIE_CAL : if (unitedestination ==  UNITE_ENERGIE_WATT) resultat = val * 0.001163 ;
		   else if (unitedestination ==  UNITE_ENERGIE_KCAL) resultat = val / 1000.0 ;

		   break;
		   
		  case UNITE_ENERGIE_KCAL : if (unitedestination ==  UNITE_ENERGIE_CAL) resultat = val * 1000.0 ;
		   else if (unitedestination ==  UNITE_ENERGIE_WATT) resultat = val * 1.163 ;
		   break;
		  
		  case UNITE_ENERGIE_WATT : if (unitedestination ==  UNITE_ENERGIE_CAL) resultat = val / 0.001163  ;
		  else if (unitedestination ==  UNITE_ENERGIE_KCAL) resultat = val / 1.163  ;
		  break;
		  
		  // Hours and minutes convert by a factor of 60: 1.5 h gives 90 min, and 90 min gives 1.5
		  // h.
		  case UNITE_TEMPS_HEURE : if (unitedestination ==  UNITE_TEMPS_MINUTE) resultat = val * 60.0 ; break;
		  
		  case UNITE_TEMPS_MINUTE : if (unitedestination ==  UNITE_TEMPS_HEURE) resultat = val / 60.0 ; break;
		  
		  // a faire si c'est utile
		  case UNITE_POULS : break;
		 
		  // a faire si c'est utile
		  case UNITE_PAS : break;
			   
		  // a faire si c'est utile
		  case UNITE_POURCENTGRAISSE : break;
		}
		return resultat;
	}
}
