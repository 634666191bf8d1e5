/*
 * Shows a map of nearby community members and publishes the user's latest pedometer totals next to
 * their network location. onCreate sends the user to location settings and closes the screen if
 * network location is off. Otherwise it builds the map with the publish button disabled. Each
 * resume asks for network fixes. The first fix stores the coordinates, centres the map, loads
 * nearby members and enables publishing. Publishing sends a GET request to the configured server
 * and then reloads the members. Both requests run on background threads, and their map and toast
 * changes are posted back to the UI thread through handler or runOnUiThread.
 */
package com.minotro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Communaute extends MapActivity implements View.OnClickListener,
	LocationListener
{
	/**
	 * Assigned only when network location is enabled in onCreate.
	 */
	MapView MyMap;
	List<Overlay> overlays;
	/**
	 * Marker overlay that LectureCommunaute empties and refills on each read.
	 */
	InfoGPS Listpoints;
	LocationManager mgr=null;	
	/**
	 * Written by background threads just before displayMessage shows it as a toast.
	 */
	String Message;
	/**
	 * Created during field initialisation on the UI thread, so runnables posted to it run on the
	 * main thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Stays -999 until onLocationChanged stores a real fix; the publish button stays disabled
	 * until then.
	 */
	Double Lat = -999.;
	Double Long = -999.;

	@Override
	protected void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);

		// The FLAG_DEBUGGABLE bit of the application flags selects the debug layout.
		boolean isDebuggable = ( 0 != ( (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) ));

		if(isDebuggable) setContentView(R.layout.communautedebug);
		else setContentView(R.layout.communaute);    	
    	 
		// Adapter l'affichage de la bar du haut en fonction de la version
		if(ObmeZa.EstVersionPodometre(this))
		{
			Button bandeau = (Button) findViewById(R.id.bandeau);
			bandeau.setBackgroundResource(R.drawable.upperbarprofil_ex);
		}
    	 
		// Only the network provider is checked; GPS alone is not enough to show the map.
		if(!LocalisationActive())
		{
			String msg = getResources().getString(R.string.MessageLocalisation);
			Toast.makeText(getApplicationContext(), 
					msg, 
					Toast.LENGTH_LONG).show();
			startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			// Closes the screen without setting up the map; the user has to come back after
			// enabling location.
			finish();
		}
		else
		{
			// Configuration du bouton d'enregistrement
			final Button Rec = (Button) findViewById(R.id.publier);  
			Rec.setOnClickListener(this); 
			// Enabled by onLocationChanged once Lat and Long hold a real position.
			Rec.setEnabled(false);

			// Configuration de la carte affichée à l'utilisateur
			MyMap = (MapView) this.findViewById(R.id.map);

			MapController MyMapController = MyMap.getController();
			MyMap.setSatellite(false);
			MyMap.setBuiltInZoomControls(true);
			MyMap.displayZoomControls(true);
			// Zoom 3 gives a wide view until the first fix zooms to 15.
			MyMapController.setZoom(3);

			// Local variables that hide the fields, so Lat and Long keep -999. GeoPoint takes
			// integer microdegrees: 48.850258 * 1e6 gives 48850258.
			Double Lat = 48.850258*1e6;
			Double Long = 2.345152*1e6;
			
			GeoPoint pt = new GeoPoint(Lat.intValue(), Long.intValue());
			MyMapController.animateTo(pt);

			overlays = MyMap.getOverlays(); 
			Drawable drawable = this.getResources().getDrawable(R.drawable.membre);
			// The handler is passed in so the overlay can post work to the UI thread.
			Listpoints = new InfoGPS(drawable,getBaseContext(), handler);         

			MyMap.invalidate();
		}
	}	

	// Fonction de test pour savoir si la localisation des appareils est activée ou non
	public boolean LocalisationActive () 
	{
		// Récupération du service de localisation
		LocationManager lm = (LocationManager) 
		getSystemService(Context.LOCATION_SERVICE);
				
		// Si la localisation par le réseau est ativée...   
		if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))  
	    {
			// Only the network provider's state matters here.
			return true;
		}
		else
		{
			return false;
		}
			
	}

	public void onClick(View v) 
	{
		if (v.getId() == R.id.publier) 
		{
			// Profile 1 is the only profile used, both here and in the background reads below.
			Profil.EnregistrementUtilisateur(this, 1L);
			PublierData();
		}
	}

	public void PublierData()
	{
		// Filled by the profile read; only the first record is used, and nothing is sent if the
		// list stays empty.
		ArrayList<DataItem> data = new ArrayList<DataItem>();
		// Copies the position at click time into finals the background thread can capture.
		final double lat = this.Lat;
		final double lon = this.Long;

		// Lecture profil
		BDD.LireValeurProfil(this, 1, data, DataItem.TYPE_PODOMETRE, 2, false, 1, -1); 

		// Enregistrement du profil en ligne
		if(data.size() > 0)
		{
			// Récupération des données secondaires
			final double energie =  ObmeZa.ConvertirUnite(data.get(0).getVal(1), data.get(0).getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL); 
			// Each value is converted to steps, kcal or metres and later truncated to a whole
			// number in the URL.
			final double nbpas =  ObmeZa.ConvertirUnite(data.get(0).getVal(2), data.get(0).getUnite(2), ObmeZa.UNITE_PAS); 
			final double dist =  ObmeZa.ConvertirUnite(data.get(0).getVal(3), data.get(0).getUnite(3), ObmeZa.UNITE_DISTANCE_METRE); 

			// Format de la date utilisée
			final String date = String.format(Locale.US, "%1$04d%2$02d%3$02d", 
					data.get(0).GetTime().year,
					data.get(0).GetTime().month+1,
					data.get(0).GetTime().monthDay);
			
			// The HTTP request runs off the UI thread.
			new Thread(new Runnable() 
			{
				public void run() 
				{
					// Lecture des informations du profil
					long Idprofil = 1;
					HashMap<String, String> map = new HashMap<String, String>();

					BDD.LireProfil(Idprofil,map);

					// An empty profile means nothing is published and the list is not refreshed.
					if(!map.isEmpty())
					{
						// Récupération des informations utiles du profil
						String nom = URLEncoder.encode(map.get("nom"));
						String email = URLEncoder.encode(map.get("email"));

						// The server base is argument 9 but is placed first. Coordinates keep five
						// decimals, and the default host is used when the ServeurCommunaute
						// preference is unset.
						String url = String.format(Locale.US, 
								"%9$s/data/enregistrement_data.php?Nom=%1$s&Email=%2$s&Lat=%3$.5f&Lon=%4$.5f&Date=%5$s&Step=%6$d&Cal=%7$d&Dist=%8$d",
								nom,email, lat, lon, date, (long) nbpas, (long) energie, (long) dist, PreferenceManager.getDefaultSharedPreferences(Communaute.this).getString("ServeurCommunaute", "http://www.app-server.example"));

						HttpClient httpclient = new DefaultHttpClient();
						try
						{
							// Ouverture de la connexion http
							HttpUriRequest request = new HttpGet(url);
							// A five second socket timeout keeps the thread from waiting
							// indefinitely on a silent server.
							request.getParams().setParameter("http.socket.timeout", new Integer(5000));
							HttpResponse response = httpclient.execute(request);

							// Recuperation de la reponse du serveur
							url = EntityUtils.toString(response.getEntity());
							Log.d("ObmeZa!",url);
						} 
						catch (Exception ex) 
						{
							// Any failure, including a timeout, is shown as a toast; the refresh
							// below still runs.
							Message = ex.toString();
							displayMessage();					
						}
						// Releases the connections whether or not the request succeeded.
						httpclient.getConnectionManager().shutdown();
						// LectureCommunaute changes the overlay list directly, so it is called on
						// the UI thread with a 5.0 radius.
						runOnUiThread(new Runnable() {
							public void run() {
								LectureCommunaute(5.0);    }
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Must run on the UI thread, since it clears the overlays before starting its background
	 * request.
	 */
	public void LectureCommunaute(double proximite)
	{
		final double lat =  this.Lat;
		final double lon =  this.Long;
		final double prox =  proximite;

		// Removes every overlay on the map, not just the member markers; Listpoints is added back
		// once the reply is parsed.
		overlays.removeAll(overlays);
		while (Listpoints.size() > 0) Listpoints.SupprimerElement(0);

		new Thread(new Runnable() 
		{			
			// Encodes to UTF-8, decodes back, encodes the characters as ISO-8859-1 and reads those
			// bytes as UTF-8. Text whose Latin-1 bytes form UTF-8 is repaired, so "Ã©" becomes
			// "é". Characters outside Latin-1 become '?' when encoded.
			String ConvertUTF8(String texte)
			{
				Charset utf8charset = Charset.forName("UTF-8");
				Charset iso88591charset = Charset.forName("ISO-8859-1");

				ByteBuffer inputBuffer = ByteBuffer.wrap(texte.getBytes(utf8charset));

				// Decodage
				CharBuffer data = utf8charset.decode(inputBuffer);

				// Encodage 
				ByteBuffer outputBuffer = iso88591charset.encode(data);
				// The backing array can be longer than the encoded data, so limit() bounds the
				// bytes read.
				byte[] outputData = outputBuffer.array();

				return new String(outputData, 0, outputBuffer.limit(), utf8charset);	
			}
			
 			public void run() 
			{
				// Lecture des informations du profil
				long Idprofil = 1;
				HashMap<String, String> map = new HashMap<String, String>();

				BDD.LireProfil(Idprofil,map);

				if(!map.isEmpty())
				{
					// Récupération des informations utiles du profil
					String nom = URLEncoder.encode(map.get("nom"));
					String email = URLEncoder.encode(map.get("email"));

					// The proximity radius is sent with one decimal, so 5.0 is sent as "5.0".
					String url = String.format(Locale.US, 
							"%6$s/data/lister_data.php?Nom=%1$s&Email=%2$s&Lat=%3$.5f&Lon=%4$.5f&Prox=%5$.1f",
							nom,email, lat, lon, prox, PreferenceManager.getDefaultSharedPreferences(Communaute.this).getString("ServeurCommunaute", "http://www.app-server.example"));

					HttpClient httpclient = new DefaultHttpClient();
					try
					{
	    				// Ouverture de la connexion http
	    				HttpUriRequest request = new HttpGet(url);    				
	    				request.getParams().setParameter("http.socket.timeout", new Integer(5000));
	    				HttpResponse response = httpclient.execute(request); 
	    				
	    				// Recuperation de la page html
	    				String res = EntityUtils.toString(response.getEntity());    		

	    				// Mise a jour de la carte google map avec les indications
	    				Log.d("ObmeZa!",res);
	    				// Records are separated by "<br>" and fields by ';'. Only records with
	    				// exactly 7 fields become markers: name, a bracketed extra, lat, lon,
	    				// steps, kcal and metres.
	    				String[] resultat = res.split("<br>");

	    				for(int i=0 ; i <resultat.length; i++)
	    				{
	    					String[] info = resultat[i].split(";");
	    					
	    					if(info.length == 7)
	    					{ 
	    						final String Titre = ConvertUTF8(info[0]);
	    						String pas = getResources().getString(R.string.Nombrepas);
	    		            	String cal = getResources().getString(R.string.Calorie);
	    		            	String dist = getResources().getString(R.string.Distance);
	    						final String Infocomp = Titre + " ("+ info[1]+") : " + pas + " : "+  info[4] + ", "+ cal +" (Kcal) : "+  info[5] + ", "+ dist +" (m) : "+ info[6];
	    						
	    						// Parsed as float, so 48.85 becomes about 48850000 microdegrees,
	    						// with some rounding in the last digits.
	    						Double Lat = Float.parseFloat(info[2])*1e6;
	    						Double Lon = Float.parseFloat(info[3])*1e6;

	    						final GeoPoint pt = new GeoPoint(Lat.intValue(), Lon.intValue());
	    						// Posting keeps every Listpoints change on the UI thread, in the
	    						// order the records were read.
	    						handler.post(new Runnable() {
	    							public void run() {
	    								Listpoints.AjouterElement(pt, Titre, Infocomp);    }
	    						});
	    					}
	    				}

	    				// Posted after all markers on the same queue, so the overlay returns to
	    				// the map already filled.
	    				handler.post(new Runnable() {
	    					public void run() {
	    						overlays.add(Listpoints);    }
	    				});
	                    handler.post(new MessagePoster(MyMap)); 
					}
					catch (Exception ex) 
					{
						// On failure the overlay is not added back to the map, and only the toast
						// appears.
						Message = ex.toString();
						displayMessage();					
					}	
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Can be called from any thread; Message is read only when the UI runnable runs, so a later
	 * write can replace it.
	 */
	private void displayMessage() {

		runOnUiThread(new Runnable() {
			public void run() {
				displayMessage2();    }
		});    }

	private void displayMessage2() {
		Toast.makeText(this, Message, Toast.LENGTH_LONG).show();  		}

	@Override
	protected void onResume() 
	{
		super.onResume();

		// The manager is fetched once and reused on later resumes.
		if (mgr==null) 
		{
			mgr=(LocationManager)getSystemService(LOCATION_SERVICE);
		}

		if (mgr!=null) 
		{
			// PROVIDER RESEAU
			mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000,10,this);
		}
	}

	@Override
	protected void onPause() 
	{
		// Stops updates while the screen is not visible.
		if (mgr!=null) {
			mgr.removeUpdates(this);
		}
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return(false);
	}

	@Override
	protected void onDestroy() 
	{
		if (mgr!=null) {
			mgr.removeUpdates(this);
		}
		super.onDestroy();
	}

	public void onLocationChanged(Location location) 
	{
	    // Stored for PublierData and LectureCommunaute, which copy these fields into finals for
	    // their threads.
	    Lat = location.getLatitude();
	    Long = location.getLongitude();

		Double la = location.getLatitude()*1e6;
		Double lo = location.getLongitude()*1e6;

		GeoPoint pt = new GeoPoint(la.intValue(),lo.intValue());

		MyMap.getController().animateTo(pt);
		MyMap.getController().setZoom(15);

		// Lecture des indications des membres
		LectureCommunaute(5.0);

		// Arrêt de la localisation
		mgr.removeUpdates(this);

		final Button Rec = (Button) findViewById(R.id.publier);  
		// Publishing becomes possible only now, so requests never carry the -999 starting value.
		Rec.setEnabled(true); 
	}

	public void onProviderDisabled(String provider){
		final Button Rec = (Button) findViewById(R.id.publier);  
	}

	public void onProviderEnabled(String provider)	{    	
		final Button Rec = (Button) findViewById(R.id.publier);  
	}

	public void onStatusChanged(String provider, int status, Bundle extras)	{    	
		// Only the provider name is logged; the status and extras are ignored.
		Log.d("ObmeZa!",provider);
	}
}
