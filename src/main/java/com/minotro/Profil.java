/*
 * Shows and edits one stored profile with id 1, and sends it to a registration server. onCreate
 * loads the record from BDD.LireProfil as a string map and fills the form, showing the stored date
 * as dd/MM/yyyy on the date button. The OK button reads the form back, converts the date to
 * yyyyMMdd, stores it with BDD.AjoutProfil, then calls EnregistrementUtilisateur, which reads the
 * stored record again and sends it as an HTTP GET on a background thread. The static fields are
 * shared scratch space that both onClick and the static sender overwrite.
 */
package com.minotro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Profil extends Activity implements View.OnClickListener
{
	final static private int TIME_DIALOG_DATENAISSANCE=1;
	
    private static double taille;
    private static String tailleSaisie;
    private static String nom;
    private static String prenom;
    private static String email;
    private static String dateNaissance;
    private static int  unite;
    private static int sexe;
    
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.profil);
        
        // When this check is true, only the banner background changes; the form itself is the
        // same.
        if(ObmeZa.EstVersionPodometre(this)==true)
        {
  	      Button bandeau=(Button)findViewById(R.id.bandeau);
  	      bandeau.setBackgroundResource(R.drawable.upperbarprofil_ex);
        }
                    
        //Date de Naissance
        Button boutonDate=(Button)findViewById(R.id.Datenaissance);
        boutonDate.setOnClickListener(this);

        //Bouton Ok
        Button boutonOk=(Button)findViewById(R.id.OK);
        boutonOk.setOnClickListener(this);
        
        // Profile id 1 is the only one this screen reads or writes.
        AfficheProfil(1);
	}
    
    void AfficheProfil(long Idprofil)
    {
        String Temp;
        HashMap<String,String> map= new HashMap<String,String>();
        BDD.LireProfil(Idprofil,map);
        if(map.isEmpty())
        {
        	// With no stored profile, the fields keep the values from the layout.
        	return;
        }
    	
        EditText Valeur;
        
        Valeur=(EditText)findViewById(R.id.Nom);
        Valeur.setText(map.get("nom"));
        
        Valeur=(EditText)findViewById(R.id.Prenom);
        Valeur.setText(map.get("prenom"));
        
        Valeur=(EditText)findViewById(R.id.Email);
        Valeur.setText(map.get("email"));
        
        Button boutonDate=(Button)findViewById(R.id.Datenaissance);
        Temp=map.get("datenaissance");
        // Converts the stored yyyyMMdd date to dd/MM/yyyy, e.g. "20010315" becomes "15/03/2001";
        // onClick and onCreateDialog both rely on that exact layout on the button.
        Temp=Temp.substring(6,8).concat("/").concat(Temp.substring(4,6)).concat("/").concat(Temp.substring(0,4));
        boutonDate.setText(Temp);               
        
        Valeur=(EditText)findViewById(R.id.Taille);
        Valeur.setText(map.get("taille"));
        
        // Only "1" selects homme; any other stored value selects femme.
        if(map.get("sexe").contentEquals("1"))
        {
                RadioButton Bouton=(RadioButton)findViewById(R.id.homme);
                Bouton.setChecked(true);
        }
        else
        {
                RadioButton Bouton=(RadioButton)findViewById(R.id.femme);
                Bouton.setChecked(true);
        }
        
        Temp=map.get("unite");
        // If the unit does not parse, temp stays 0 and goes through the same comparisons; any
        // value matching neither the cm nor the feet constant selects inches.
        int temp=0;
        try
        {
        temp = Integer.valueOf(Temp);
        }
        catch(Exception e)
        {
        }
        if(temp==ObmeZa.UNITE_DISTANCE_CM)
        {
                RadioButton Bouton=(RadioButton)findViewById(R.id.cms);
                Bouton.setChecked(true);
        }
        else if(temp==ObmeZa.UNITE_DISTANCE_FEET)
        {
                RadioButton Bouton=(RadioButton)findViewById(R.id.feet);
                Bouton.setChecked(true);
        }
        else 
        {
                RadioButton Bouton=(RadioButton)findViewById(R.id.inches);
                Bouton.setChecked(true);
        }

        return;
    }

    public void onBackPressed() 
    {
        finish();
    	overridePendingTransition(R.anim.in, R.anim.out);
    }
    
	public void onClick(View v) 
	{
		int ChoixMenu=v.getId();

		if(ChoixMenu==R.id.Datenaissance)
		{
			showDialog(TIME_DIALOG_DATENAISSANCE);			
		}
		else if(ChoixMenu==R.id.OK)
		{
			EditText Valeur=(EditText)findViewById(R.id.Nom);
			nom=Valeur.getText().toString();

			Valeur=(EditText)findViewById(R.id.Prenom);
			prenom=Valeur.getText().toString();

			Valeur=(EditText)findViewById(R.id.Email);
			email=Valeur.getText().toString();
			
			Button Bouton=(Button)findViewById(R.id.Datenaissance);
			dateNaissance=Bouton.getText().toString();
			// Reverses the display format, e.g. "15/03/2001" becomes "20010315".
			dateNaissance=dateNaissance.substring(6,10).concat(dateNaissance.substring(3,5)).concat(dateNaissance.substring(0,2));

			Valeur=(EditText)findViewById(R.id.Taille);
			tailleSaisie=Valeur.getText().toString();
			try
			{
				// Unparsable or empty input stores 0 rather than failing; "1.75" gives 1.75.
				taille=Float.valueOf(tailleSaisie).floatValue();
			}
			catch(Exception e)
			{
				taille=0;
			}
			RadioButton Bouton2=(RadioButton)findViewById(R.id.homme);
			// The two radio buttons map to 1 and 2, the same codes AfficheProfil reads back.
			if(Bouton2.isChecked()==true)
			{
				sexe=1;
			}
			else
			{
				sexe=2;
			}
			Bouton2=(RadioButton)findViewById(R.id.cms);
			if(Bouton2.isChecked()==true)
			{
				unite=ObmeZa.UNITE_DISTANCE_CM;
			}
			else
			{
				Bouton2=(RadioButton)findViewById(R.id.feet);
				if(Bouton2.isChecked()==true)
				{
					unite=ObmeZa.UNITE_DISTANCE_FEET;
				}
				else
				{
					unite=ObmeZa.UNITE_DISTANCE_INCH;
				}
			}
        	// The profile must be saved first, because EnregistrementUtilisateur reads its data
        	// from BDD, not from these fields.
        	BDD.AjoutProfil(1,nom,prenom,email,dateNaissance,sexe,taille,unite);
        	EnregistrementUtilisateur(this, 1);
        	onBackPressed();
		}
	}
	
	/**
	 * Static so it can be called with any Context; it returns at once and only starts the request,
	 * without waiting for the server.
	 */
	static void EnregistrementUtilisateur(Context context, long Idprofil)
	{
		String Temp;
		// The server base comes from the default shared preferences under "ServeurInscription",
		// falling back to the literal in the code.
		final String serveur = PreferenceManager.getDefaultSharedPreferences(context).getString("ServeurInscription", "http://www.inscription.example");
        HashMap<String,String> map= new HashMap<String,String>();
        BDD.LireProfil(Idprofil,map);
        if(map.isEmpty())
        {
        	return;
        }
    	
        nom=map.get("nom");
        prenom=map.get("prenom");
        email=map.get("email");
        dateNaissance=map.get("datenaissance");
        
        Temp=map.get("taille");
        try
        {
        	taille = Float.valueOf(Temp);
        }
        catch(Exception e)
        {
        	taille=0;
        }
        
        if(map.get("sexe").contentEquals("1"))
        {
        	sexe=1;
        }
        else
        {
        	sexe=2;
        }

        Temp=map.get("unite");
        try
        {
        	unite = Integer.valueOf(Temp);
        }
        catch(Exception e)
        {
        	unite=0;
        }
        
		// Only the free-text fields are URL-encoded, so spaces, '&' or '=' cannot break the query
		// string.
		nom=URLEncoder.encode(nom);
		prenom=URLEncoder.encode(prenom);
		email=URLEncoder.encode(email);
		// Argument 8, the server, is placed first; Locale.US makes %f print a dot and six
		// decimals, e.g. 175.0 becomes "175.000000".
		final String url=String.format(Locale.US,"%8$s/data/enregistrement.php?Nom=%1$s&Prenom=%2$s&Email=%3$s&Datenaissance=%4$s&Sexe=%5$d&Taille=%6$f&Unite=%7$d",nom,prenom,email,dateNaissance,sexe,taille,unite,serveur);

		// Android does not allow network calls on the main thread, so the request runs on its own
		// thread.
		Thread threadAppel = new Thread(new Runnable() 
		{
			public void run() 
			{        
				String Temp;

				HttpClient httpclient = new DefaultHttpClient();
				try
				{
					HttpUriRequest request = new HttpGet(url);
					// Socket read timeout of 5000 ms.
					request.getParams().setParameter("http.socket.timeout", new Integer(5000));
					HttpResponse response=httpclient.execute(request);
					Temp=EntityUtils.toString(response.getEntity());
					// The response body is only logged; failures are caught and dropped silently.
					Log.d("ObmeZa!",Temp);

				}
				catch(Exception e)
				{
				}
				// Runs whether or not the request failed, releasing the client's connections.
				httpclient.getConnectionManager().shutdown();

			}
		});
		threadAppel.start();		
	}
	
	/**
	 * With showDialog this runs only the first time for each id; later showings reuse the same
	 * dialog and do not re-read the button.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		DatePickerDialog Retour;
		
		switch(id) 
		{
		case TIME_DIALOG_DATENAISSANCE: 
			Button Bouton=(Button)findViewById(R.id.Datenaissance);
			String Temp=Bouton.getText().toString();
			Integer jour=Integer.valueOf(Temp.substring(0,2));
			// DatePickerDialog months start at 0, so "15/03/2001" gives jour 15, mois 2, annee
			// 2001.
			Integer mois=Integer.valueOf(Temp.substring(3,5))-1;
			Integer annee=Integer.valueOf(Temp.substring(6,10));
			Retour=new DatePickerDialog(this,mDateSetListenerDateNaissance,annee,mois,jour);
			return (Retour);
		}
		return null;
	}
	
    private DatePickerDialog.OnDateSetListener mDateSetListenerDateNaissance=new DatePickerDialog.OnDateSetListener() 
    {
        public void onDateSet(DatePicker view,int year,int month,int day) 
        {
                Button Affiche = (Button)findViewById(R.id.Datenaissance);
                // Adds the month back and zero-pads, e.g. day 5, month 2 of 2001 gives
                // "05/03/2001".
                String Temp = String.format(Locale.US,"%1$02d/%2$02d/%3$04d",day,month+1,year);
                Affiche.setText(Temp);      
        }    	
    };
}
