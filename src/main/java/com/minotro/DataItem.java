/*
 * Holds one timestamped health measurement and turns it into text for display, speech, e-mail, SMS
 * and printing. The measurement has up to four numeric slots, each with its own unit code, plus a
 * device type, an origin code and a free-text comment. Each formatter switches on getType(), reads
 * the slots that device uses, and converts them with ObmeZa.ConvertirUnite into the unit the
 * caller asks for. Colour and alert methods compare the converted values with fixed thresholds,
 * and weight items derive a body mass index from the height in profile 1. FormaterInformation
 * builds the text that Envoyer, Imprimer and SMS send when no ready text is passed. The static
 * ComposeTableau joins several items' short messages into one listing.
 */
package com.minotro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.DatePicker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Instances are filled through the setters and then read by the formatting methods. compareTo
 * returns 0 for every pair, so every item compares equal to every other.
 */
public class DataItem implements Comparable<DataItem>{     
	/**
	 * Four measurement slots, indexed 0 to NBDATA-1. What each slot means depends on Type; on a
	 * balance, for example, slot 0 is weight and slot 1 is fat percentage. Every reader passes a
	 * slot's value together with its unit code to ObmeZa.ConvertirUnite.
	 */
	private          double[]                Val = new double[4];                            //Valeurs mesurées
	/**
	 * Unit code for the value in the same slot of Val. SetVal always writes both at once, so a
	 * value and its unit stay paired.
	 */
	private          int[]                   Unite = new int[4];                             //Unité de la valeur mesurée
	/**
	 * Owned instance. SetTime copies fields into it, but GetTime returns this same object, so a
	 * caller that changes the returned Time changes this item.
	 */
	private          Time                    Datetime = new Time();                          //Date de la mesure
	/**
	 * Device type codes compared with Type in every switch. Apart from TYPE_RUPTUREDATE (0), they
	 * are distinct powers of two. ComposeTableau skips items of type TYPE_RUPTUREDATE.
	 */
	public static    final int               TYPE_RUPTUREDATE     = 0;                       //Type date système
	public static    final int               TYPE_TENSIOMETRE     = 1;                       //Type tensiomètre
	public static    final int               TYPE_PODOMETRE       = 2;                       //Type podomètre
	public static    final int               TYPE_GLUCOMETRE      = 4;                       //Type glucomètre
	public static    final int               TYPE_THERMOMETRE     = 8;                       //Type thermomètre
	public static    final int               TYPE_BALANCE         = 16;                      //Type balance
	public static    final int               TYPE_CARDIO          = 32;                      //Type cardio fréquencemètre
	private          String                  Date;                                           //Date 
	/**
	 * Stays -1 until SetId is called.
	 */
	private          int                     Id=-1;                                          //Id unique
	/**
	 * Stays -1 until SetType is called. -1 matches no case, so for such an item the text builders
	 * return an empty string and CouleurValeur returns -1.
	 */
	private          int                     Type=-1;                                        //Type de l'item   
	private          String                  Commentaire;                                    //Commentaire
	/**
	 * Origin code: estNFC answers true only for 1 and estBluetooth only for 2. The constructor
	 * sets 0, which answers false to both.
	 */
	private          int                     OrigineNFC;                                     //Précise si item venant du NFC
	/**
	 * Fixed colours per device type and per value. Color.parseColor turns each six-digit #RRGGBB
	 * string into a fully opaque ARGB int when the class loads.
	 */
	public static    final int               COULEUR_TENSIOMETRE = Color.parseColor("#40C8F4");
	public static    final int               COULEUR_THERMOMETRE = Color.parseColor("#F79015");
	public static    final int               COULEUR_GLUCOMETRE = Color.parseColor("#ED1C24");
	public static    final int               COULEUR_BALANCE = Color.parseColor("#92278F");
	public static    final int               COULEUR_PODOMETRE = Color.parseColor("#B28FC2"); 
	public static    final int               COULEUR_CARDIO = Color.parseColor("#EC008C");
	public static    final int               COULEUR_DATE = Color.parseColor("#C1C2C3");
	public static    final int               COULEUR_BW_PAS = Color.parseColor("#EF4036");
	public static    final int               COULEUR_BW_PASACTIFS = Color.parseColor("#F7941E");
	public static    final int               COULEUR_BW_CALORIE = Color.parseColor("#0B9444");
	public static    final int               COULEUR_BW_DISTANCE = Color.parseColor("#8DC63F");
	public static    final int               COULEUR_BW_POIDS = Color.parseColor("#92278F");
	public static    final int               COULEUR_BW_IMC = Color.parseColor("#B28FC2");
	
	/**
	 * Number of slots. It must match the length of Val and Unite, because the constructor loop
	 * walks both arrays up to it.
	 */
	public static final int NBDATA = 4;
	private static final int TIME_DIALOG_DATEMESURE = 1;
	/**
	 * Callback handed to the DatePickerDialog that Modifier opens.
	 */
	private                 DatePickerDialog.OnDateSetListener      mDateSetListenerDate = new DatePickerDialog.OnDateSetListener() { public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {} };
	
	//*****************************************************************************************

	public DataItem() {
		// Resets each slot to value 0.0 with unit code 0.
		for (int i = 0; i < NBDATA; i++) {
	    	Val[i] = 0.0;
	        Unite[i] = 0;
		}
	    // Empty strings rather than null let FormaterInformation call getCommentaire().length() on
	    // an item whose comment was never set.
	    Date = "";
	    Commentaire = "";
	    OrigineNFC = 0;
	}
	
	//*****************************************************************************************
	
    public int getId() {
        return Id;
    }

    public void SetId(int id) {
         this.Id = id;
    }
    
    public int getType() {
        return Type;
    }    
    
    public void SetOrigine(int origine) {
    	this.OrigineNFC = origine;
    }
    
    public int GetOrigine() {
    	return OrigineNFC;
    }
    
	public boolean estNFC() {
		// Only the exact code 1 counts as NFC.
		if(OrigineNFC == 1) {
			return true;
		}
		else {
			return false;		
		}
	}
	
	public boolean estBluetooth() {
		// Only the exact code 2 counts as Bluetooth.
		if(OrigineNFC == 2) {
			return true;
		}
		else {
			return false;		
		}
	}	
	
	public double getVal(int Indice) {
		// Indice must be in 0..NBDATA-1; any other index throws ArrayIndexOutOfBoundsException.
		return Val[Indice];
	}
	
	public int getUnite(int Indice) {
		return Unite[Indice];
	}	
	
	public void SetVal(int Indice, double Value, int aUnite) {
		// Value and unit code are stored in the same slot, so later conversions know which unit
		// the raw value is in. The index range is the same as for getVal.
		Val[Indice] = Value;
		Unite[Indice] = aUnite;
	}

    public void SetType(int type) {
    	this.Type = type;
    }
    
	public void SetCommentaire(String Com) {
		this.Commentaire = Com;
	}
	
	public String getCommentaire() {
		return this.Commentaire;
	}
	
	public void SetTime(Time datecourante) {
	    // Copies the fields of datecourante into this item's own Time, so later changes to the
	    // caller's object do not reach this item.
	    Datetime.set(datecourante);
	}
	
	public Time GetTime()	{
		return this.Datetime;
	}
	
	@Override
	public int compareTo(DataItem another) {
		// Every pair compares equal. A stable sort such as Collections.sort therefore leaves a
		// list in its current order.
		return 0;
	}	
	
	//*****************************************************************************************
	//Retourne l'indice de masse corporelle
	public double IMC() {
		// Computes body mass index as weight in kg divided by height in metres squared. Height and
		// its unit code are read as strings from profile 1. If the map stays empty or the height
		// cannot be used, the result stays 0, which every caller treats as "no BMI". Example: slot
		// 0 holding 70 kg and a height converting to 1.75 m gives 70 / 1.75 / 1.75 ≈ 22.86.
		HashMap<String, String> ProfilUser = new HashMap<String, String>();
		
		double IMC = 0;
		
		//Lecture profil
		BDD.LireProfil(1, ProfilUser);

		//Lecture taille patient dans le profil
		if (!ProfilUser.isEmpty()) {
			//Conversion de la taille en mètre
			String Taille_S = ProfilUser.get("taille");
			double Taille = 0;
			try {
				// parseFloat throws on null or non-numeric text. The empty catch keeps Taille at
				// 0, so the Taille > 0 guard below skips the division.
				Taille = Float.parseFloat(ProfilUser.get("taille"));
			} catch (Exception e) {
			}

			String UniteTaille_S = ProfilUser.get("unite");
			int UniteTaille = 0;
			try {
				// A missing or unparsable unit string leaves unit code 0, which is passed to
				// ConvertirUnite as-is.
				UniteTaille = Integer.valueOf(UniteTaille_S);
			} catch (Exception e) {
			}

			// Brings the height into metres from the profile's own unit code.
			Taille = ObmeZa.ConvertirUnite(Taille, UniteTaille, ObmeZa.UNITE_DISTANCE_METRE);

			//Calcul IMC
			if (Taille > 0) {
				// Weight is converted to kg from whatever unit slot 0 was stored in, so the index
				// does not depend on the user's chosen display unit.
				IMC = ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_POIDS_KG) / Taille / Taille;
			}
		}		
		return IMC;
	}	
	
    //*****************************************************************************************
	//Commande -> Label
	String LibelleValeur(Context c, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance) {
		// Builds the full label from string resources. Each slot is converted into the unit the
		// caller passes for that kind of measure, while pulse, steps and energy always use fixed
		// units. Patterns are filled with Locale.US, so decimals use a dot. Types without a case,
		// including TYPE_RUPTUREDATE, return an empty string.
		Resources res;
		String Message = "";
		
		switch (getType()) {
			case TYPE_TENSIOMETRE:    //Tensiomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageTension);
				// Pattern arguments: slot 0, then slot 1, both in UniteTension, then that unit's
				// label.
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteTension), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), UniteTension), ObmeZa.DonneUnite(c, UniteTension));
				break;
				
			case TYPE_PODOMETRE:    //Podomètre
				// In the alternative layout, the four position labels from LibelleValeur_bw are
				// joined with CRLF, and no CRLF follows the last one.
				if(ObmeZa.EstVersionPodometre(c)) {
					//Libellés des valeurs
					Message = LibelleValeur_bw(c,0, UnitePoids, UniteActivite, UniteDistance) + "\r\n";
					Message = Message + LibelleValeur_bw(c,1, UnitePoids, UniteActivite, UniteDistance) + "\r\n";
					Message = Message + LibelleValeur_bw(c,2, UnitePoids, UniteActivite, UniteDistance) + "\r\n";
					Message = Message + LibelleValeur_bw(c,3, UnitePoids, UniteActivite, UniteDistance);					
				}
				else {
					res = c.getResources();
					Message= res.getString(R.string.MessageActivite);
					// This single-pattern layout reads slot 2 as steps, slot 3 as distance in the
					// caller's unit and slot 1 as kcal. Slot 0 does not appear in it.
					Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(2), getUnite(2), ObmeZa.UNITE_PAS), ObmeZa.DonneUnite(c, ObmeZa.UNITE_PAS), ObmeZa.ConvertirUnite(getVal(3), getUnite(3), UniteDistance), ObmeZa.DonneUnite(c, UniteDistance), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL), ObmeZa.DonneUnite(c, ObmeZa.UNITE_ENERGIE_KCAL));
				}
				break;
				
			case TYPE_GLUCOMETRE:    //Glucomètre
				res = c.getResources();
				Message= res.getString(R.string.MessageGlycemie);
				String Valeur_S;
				// mg/dL is shown as a whole number and any other unit with one decimal. %.0f
				// rounds half up, so 98.6 becomes "99".
				if(UniteGlycemie == ObmeZa.UNITE_GLUCO_MGDL) {
					Valeur_S = String.format(Locale.US, "%.0f", ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteGlycemie));	
				}
				else {
					Valeur_S = String.format(Locale.US, "%.1f", ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteGlycemie));						
				}
				String reperetitre;
				String Avantrepas = c.getResources().getString(R.string.Avantrepas);
				String Apresrepas = c.getResources().getString(R.string.Apresrepas);
				// Slot 1 holds the meal marker: any value below 2.0 selects the before-meal text,
				// and 2.0 or above selects the after-meal text.
				if(getVal(1) < 2.0) {
					reperetitre = Avantrepas;
				}
				else {
					reperetitre = Apresrepas;
				}
				// Pattern arguments: value text, unit label, then meal marker.
				Message = String.format(Locale.US, Message, Valeur_S, ObmeZa.DonneUnite(c, UniteGlycemie), reperetitre);
				break;
			
			case TYPE_THERMOMETRE:    //Thermomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageTemperature);
				String typemesure;
				String frontal = c.getResources().getString(R.string.frontal);
				String auriculaire = c.getResources().getString(R.string.auriculaire);
				// Slot 1 selects the measuring site the same way: below 2.0 gives frontal,
				// otherwise auricular.
				if(getVal(1) < 2.0) {
					typemesure = frontal;
				}
				else {
					typemesure = auriculaire;
				}
				Message = String.format(Locale.US, Message, typemesure, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteTemperature), ObmeZa.DonneUnite(c, UniteTemperature));
				break;
				
			case TYPE_CARDIO:    //Cardio fréquencemètre
				res = c.getResources();
				Message = res.getString(R.string.MessageCardio);
				// Pulse is always converted to the fixed pulse unit, whatever units the caller
				// passed.
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_POULS), ObmeZa.DonneUnite(c, ObmeZa.UNITE_POULS));
				break;
				
			case TYPE_BALANCE:    //Balance
				if(ObmeZa.EstVersionPodometre(c)) {	
					// Joins the weight, fat and BMI position labels with CRLF.
					Message = LibelleValeur_bw(c,0, UnitePoids, UniteActivite, UniteDistance) + "\r\n";
					Message = Message + LibelleValeur_bw(c,1, UnitePoids, UniteActivite, UniteDistance) + "\r\n";		
					Message = Message + LibelleValeur_bw(c,2, UnitePoids, UniteActivite, UniteDistance);
				}
				else {

					// repereIMC stays empty when IMC() returns 0. The weight pattern still gets
					// its third argument, but shows nothing for BMI.
					String repereIMC = "";
					//Ajout IMC
					double imc = IMC();
					if (imc > 0) {
						res = c.getResources();
						String IMC_S = res.getString(R.string.MessageIMC);
						repereIMC = String.format(Locale.US, IMC_S, imc);
					}

					res = c.getResources();
					Message = res.getString(R.string.MessagePoids);
					Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UnitePoids), ObmeZa.DonneUnite(c, UnitePoids), repereIMC);
				}
				break;
				
			default:
				break;
		}
		return Message;
	}
	
	//*****************************************************************************************
	//Commande -> Label (version bout à bout pour podomètre et balance)
	String LibelleValeur_bw(Context c, int Indice, int UnitePoids, int UniteActivite, int UniteDistance) {
		// Returns the label of one value, chosen by Indice, for podometre and balance items only.
		// Any other type, or an Indice with no case, gives an empty string. Indice is a display
		// position, not a slot: for a podometre, position 0 reads slot 2 (steps), 1 reads slot 1
		// (kcal), 2 reads slot 0 and 3 reads slot 3 (distance).
		Resources res;
		String Message = "";

		switch (getType()) {
			case TYPE_PODOMETRE:    //Podomètre
							
				switch(Indice) {
					case 0:
						res = c.getResources();
						Message= res.getString(R.string.MessagePas);
						Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(2), getUnite(2), ObmeZa.UNITE_PAS));
						break;
					case 1:
						res = c.getResources();
						Message= res.getString(R.string.MessageCalories);
						Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL));
						break;
					case 2:
						res = c.getResources();
						Message= res.getString(R.string.MessagePasActifs);
						Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_PAS));
						break;
					case 3:
						res = c.getResources();
						Message= res.getString(R.string.MessageDistance);
						Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(3), getUnite(3), UniteDistance), ObmeZa.DonneUnite(c, UniteDistance));
						break;
				}							
				break;
				
			case TYPE_BALANCE:    //Balance
				
				switch(Indice) {
					case 0:
						res = c.getResources();
						Message = res.getString(R.string.MessagePds);
						Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UnitePoids), ObmeZa.DonneUnite(c, UnitePoids));
						break;
					case 1:
						// A fat value of exactly 0 is shown as "N/A" instead of a formatted zero.
						if(getVal(1) != 0) {
							res = c.getResources();
							Message = res.getString(R.string.MessageGraisse);
							Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_POURCENTGRAISSE));
						}
						else {
							Message = "N/A";
						}
						break;
					case 2:
						//Ajout IMC
						double imc = IMC();
						// When no BMI can be computed, this position stays an empty string.
						if (imc > 0) {
							res = c.getResources();
							String IMC_S = res.getString(R.string.MessageIMC);
							Message = String.format(Locale.US, IMC_S, imc);
						}
						break;
				}
				break;
				
			default:
				break;
				
		}
		return Message;
	} 
	
	//*****************************************************************************************
	//Commande -> couleur
	int CouleurValeur(int Indice, Context c, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite) {
		// Maps the value in slot Indice to a traffic-light colour. It converts the value to a
		// reference unit and compares it with fixed thresholds; the caller's display units play no
		// part. It returns -1 for types without a case (podometre, TYPE_RUPTUREDATE, unset) and
		// for a balance with no BMI.
		double temperature_Double;
		double valeur;
		int couleur = -1;

		// These colours are parsed on every call and are separate from the class constants.
		int Vert = Color.parseColor("#36B449");
		int Rouge = Color.parseColor("#EE1C25");
		int Orange = Color.parseColor("#FFC34F");
		int Gris = Color.parseColor("#ADADAD");

		switch (getType()) {
			case TYPE_TENSIOMETRE: //Tensiomètre
				// Slot 0 uses the upper thresholds 140/130/90 mmHg, and any other slot uses
				// 90/85/60. Example: slot 0 at 135 mmHg is below 140 but at least 130, so orange.
				// Slot 1 at 55 mmHg is below 60, so grey.
				if(Indice == 0) {
					if (ObmeZa.ConvertirUnite(getVal(Indice), getUnite(Indice), ObmeZa.UNITE_TENSION_MMHG) >= 140) {
						couleur = Rouge;
					} else if (ObmeZa.ConvertirUnite(getVal(Indice), getUnite(Indice), ObmeZa.UNITE_TENSION_MMHG) >= 130) {
						couleur = Orange;
					} else if (ObmeZa.ConvertirUnite(getVal(Indice), getUnite(Indice), ObmeZa.UNITE_TENSION_MMHG) >= 90) {
						couleur = Vert;
					} else {
						couleur = Gris;
					}                	
				}
				else {
					if (ObmeZa.ConvertirUnite(getVal(Indice), getUnite(Indice), ObmeZa.UNITE_TENSION_MMHG) >= 90) {
						couleur = Rouge;
					} else if (ObmeZa.ConvertirUnite(getVal(Indice), getUnite(Indice), ObmeZa.UNITE_TENSION_MMHG) >= 85) {
						couleur = Orange;
					} else if (ObmeZa.ConvertirUnite(getVal(Indice), getUnite(Indice), ObmeZa.UNITE_TENSION_MMHG) >= 60) {
						couleur = Vert;
					} else {
						couleur = Gris;
					}                					
				}				
				break;
				
			case TYPE_GLUCOMETRE: //Glucomètre
				// Compared in mg/dL. Example: 65 gives orange, 70 to 110 inclusive gives green,
				// and 112 or 55 gives red.
				valeur = ObmeZa.ConvertirUnite(getVal(Indice), getUnite(Indice), ObmeZa.UNITE_GLUCO_MGDL);
				if (valeur > 110.0 || valeur < 60.0) {
					couleur = Rouge;
				} else if (valeur >= 60.0 && valeur < 70.0) {
					couleur = Orange;
				} else {
					couleur = Vert;
				}
				break;

			case TYPE_THERMOMETRE: //Thermomètre
				// The Celsius value is multiplied by 10 and rounded by adding 0.5 before the int
				// cast, so the range test works on whole tenths. Example: 37.26 becomes 373
				// (green), while 37.35 becomes 374 (red).
				temperature_Double = ObmeZa.ConvertirUnite(getVal(Indice), getUnite(Indice), ObmeZa.UNITE_TEMPERATURE_CELSIUS);
				//Conversion en int de la température mesurée x 10 (pas de décimal)
				int temperature_X10_Int = (int) ((temperature_Double * 10) + 0.5);
				//Température normale entre 36,6 et 37,3
				if (temperature_X10_Int >= 366 && temperature_X10_Int <= 373) {
					couleur = Vert;
				} else {
					couleur = Rouge;
				}
				break;
				
			case TYPE_CARDIO: //Cardio fréquencemètre
				// Pulse is compared raw, without unit conversion. Below 50 or above 100 is red; 50
				// up to 60, or above 80 up to 100, is orange; 60 to 80 is green. Example: 55 gives
				// orange and 72 gives green.
				if (getVal(Indice) > 100 || getVal(Indice) < 50) {
					couleur = Rouge;
				} else if (getVal(Indice) > 80 && getVal(Indice) <= 100 || getVal(Indice) >= 50 && getVal(Indice) < 60) {
					couleur = Orange;
				} else {
					couleur = Vert;
				}
				break;				
				
			case TYPE_BALANCE: //Balance
				//Conversion en int de l'IMC  x 10 (pas de décimal)
				double imcdouble = IMC();
				int IMC_int = (int)((imcdouble * 10) + 0.5);
				if (IMC_int > 0) {
					if (IMC_int < 160 || IMC_int > 300) {
						couleur = Rouge;
					} else if ((IMC_int > 185 && IMC_int <= 250)) {
						couleur = Vert;
					} else {
						couleur = Orange;
					}
				}
				break;
		}
		return couleur;	
	} 
	
	//*****************************************************************************************
	//Commande -> alerte
	String AlerteValeur(Context c, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance) {
		// Returns a warning text for out-of-range values. It returns an empty string when the
		// values are in the normal band or the type has no case. Thresholds match CouleurValeur,
		// but this method always reads slot 0, plus slot 1 for tension, whatever index a colour
		// was asked for.
		double temperature_Double;
		double valeur;
		String message = "";
		
		switch (getType()) {
			case TYPE_TENSIOMETRE: //Tensiomètre
				// Systole and diastole are checked separately, so one reading can produce two
				// texts joined by one space. The space is added only when a first text exists.
				// Example: 145/92 mmHg gives the high-systole text, a space, then the
				// high-diastole text.
				if (ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_TENSION_MMHG) >= 140) {
					message = c.getResources().getString(R.string.Systoleelevee);
				} else if (ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_TENSION_MMHG) >= 130) {
					message = c.getResources().getString(R.string.Systolesupnormale);
				} else if (ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_TENSION_MMHG) < 90) {
					message = c.getResources().getString(R.string.Systolefaible);
				}

				if (ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_TENSION_MMHG) >= 90) {
					if (message.length() > 0) {
						message = message + " ";
					}
					message = message + c.getResources().getString(R.string.Diastoleelevee);
				} else if (ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_TENSION_MMHG) >= 85) {
					if (message.length() > 0) {
						message = message + " ";
					}
					message = message + c.getResources().getString(R.string.Diastolesupnormale);
				} else if (ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_TENSION_MMHG) < 60) {
					if (message.length() > 0) {
						message = message + " ";
					}
					message = message + c.getResources().getString(R.string.Diastolefaible);
				}
				break;

			case TYPE_GLUCOMETRE: //Glucomètre
				// Converted to mg/dL first. Values from 70 to 110 inclusive give no text.
				valeur = ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_GLUCO_MGDL);
				if (valeur > 110.0) {
					message = c.getResources().getString(R.string.Glycemiesupnormale);
				} else if (valeur < 70.0 && valeur >= 60.0) {
					message = c.getResources().getString(R.string.Glycemieasurveiller);
				} else if (valeur < 60.0) {
					message = c.getResources().getString(R.string.Glycemieinfnormale);
				}
				break;

			case TYPE_THERMOMETRE: //Thermomètre
				// Uses the same tenth rounding as CouleurValeur. Tenths from 366 to 373 inclusive
				// give no text.
				temperature_Double = ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_TEMPERATURE_CELSIUS);
				//Conversion en int de la température mesurée x 10 (pas de décimal)
				int temperature_X10_Int = (int) ((temperature_Double * 10) + 0.5);
				//Température normale entre 36,6 et 37,3
				if (temperature_X10_Int > 373) {
					message = c.getResources().getString(R.string.Temperaturesupnormale);
				} else if (temperature_X10_Int < 366) {
					message = c.getResources().getString(R.string.Temperatureinfnormale);
				}
				break;				
				
			case TYPE_CARDIO: //Cardio fréquencemètre
				// Slot 0 is compared raw, without conversion. Values from 60 to 80 inclusive give
				// no text.
				if (getVal(0) > 100) {
					message = c.getResources().getString(R.string.Rythmerapide);
				} else if (getVal(0) < 50) {
					message = c.getResources().getString(R.string.Rythmelent);
				} else if (getVal(0) > 80 && getVal(0) <= 100) {
					message = c.getResources().getString(R.string.Rythmelegerrapide);
				} else if (getVal(0) >= 50 && getVal(0) < 60) {
					message = c.getResources().getString(R.string.Rythmelegerlent);
				}
				break;
				
			case TYPE_BALANCE: //Balance - alerte IMC
				//Conversion en int de l'IMC  x 10 (pas de décimal)
				double imcdouble = IMC();
				// In BMI tenths: below 160 and above 300 give the strong texts, 161–185 and
				// 251–300 the milder ones, and 186–250 gives no text. A zero BMI skips every
				// check.
				int IMC_int = (int)((imcdouble * 10) + 0.5);
				if (IMC_int > 0) {
					if (IMC_int < 160) {
						message = c.getResources().getString(R.string.IMCtresinfnormale);
					} else if (IMC_int > 300) {
						message = c.getResources().getString(R.string.IMCtressupnormale);
					} else if (IMC_int > 160 && IMC_int <= 185) {
						message = c.getResources().getString(R.string.IMCinfnormale);
					} else if (IMC_int > 250 && IMC_int <= 300) {
						message = c.getResources().getString(R.string.IMCsupnormale);
					}
				}
				break;
		}
		return message;	
	} 
	
	//************************************************************************
    //Entete mail : Nom - prénom patient
    public String EntetePatient(Context c) {
        // Returns the greeting resource, then the profile's nom and prenom, then two CRLF. If
        // profile 1 yields an empty map, it returns an empty string.
        String Temp = "";
        HashMap<String, String> ProfilUser = new HashMap<String, String>();

        //Lecture profil
        BDD.LireProfil(1, ProfilUser);

        //Lecture nom et prénom de l'utilisateur depuis le profil
        if (!ProfilUser.isEmpty()) {
            String debutmail = c.getResources().getString(R.string.debutmail);
            // A key missing from the map makes get return null, which string concatenation writes
            // as the text "null".
            Temp = debutmail + " " +ProfilUser.get("nom") + " " + ProfilUser.get("prenom")+ "\r\n\r\n";
        }
        return Temp;
    }	
	
    //************************************************************************
    //Format les données
    public String FormaterInformation(Context c, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance, boolean AjoutNom) {
        // Builds the sharing text: an optional patient header, a date line, the full label from
        // LibelleValeur and, for most types, the comment, each ending with CRLF. Types without a
        // case get only the header and the date line.
        String Temp = "";
        String Message;
        
    	// Month names come from the default locale. Time.month is 0-based like this array, so it
    	// indexes it directly, and the name is upper-cased.
    	DateFormatSymbols symboles = new DateFormatSymbols();
		String[] NomMois = symboles.getMonths();
        
		if(AjoutNom) {
			Temp = EntetePatient(c);
		}	
    	
    	//Date mesure
    	Message = String.format(Locale.US, "%1$02d %2$s %3$04d - %4$02d:%5$02d :\r\n", GetTime().monthDay, NomMois[GetTime().month].toUpperCase(), GetTime().year, GetTime().hour, GetTime().minute);
    	Temp = Temp + Message;
	        
        switch (getType()) {
	        case DataItem.TYPE_PODOMETRE:    //Podomètre
	        	Message = LibelleValeur(c, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
	            Temp = Temp + Message + "\r\n";
				// Podometre and balance items add the comment only outside the alternative layout.
				if(!ObmeZa.EstVersionPodometre(c)) {
		            if(getCommentaire().length() > 0) {
		            	Temp = Temp + getCommentaire() + "\r\n";	            
		            }					
				}
	            break;	            
	        case DataItem.TYPE_TENSIOMETRE:    //Tensiomètre
	            Message = LibelleValeur(c, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
	            Temp = Temp + Message + "\r\n";
	            if(getCommentaire().length() > 0) {
	            	Temp = Temp + getCommentaire() + "\r\n";	            
	            }
	            break;	            
	        case DataItem.TYPE_GLUCOMETRE:    //Glucomètre
	            Message = LibelleValeur(c, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
	            Temp = Temp + Message + "\r\n";
	            if(getCommentaire().length() > 0) {
	            	Temp = Temp + getCommentaire() + "\r\n";	            
	            }
	            break;	 
	        case DataItem.TYPE_THERMOMETRE:    //Thermomètre
	            Message = LibelleValeur(c, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
	            Temp = Temp + Message + "\r\n";
	            if(getCommentaire().length() > 0) {
	            	Temp = Temp + getCommentaire() + "\r\n";	            
	            }
	            break;	 
	        case DataItem.TYPE_CARDIO:    //Cardio frequencemètre
	            Message = LibelleValeur(c, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
	            Temp = Temp + Message + "\r\n";
	            if(getCommentaire().length() > 0) {
	            	Temp = Temp + getCommentaire() + "\r\n";	            
	            }
	            break;	 
	        case DataItem.TYPE_BALANCE:    //Balance
	        	Message = LibelleValeur(c, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
	            Temp = Temp + Message + "\r\n";
				if(!ObmeZa.EstVersionPodometre(c)) {
		            if(getCommentaire().length() > 0) {
		            	Temp = Temp + getCommentaire() + "\r\n";	            
		            }					
				}
	            break;        	
        }

        return Temp;
    }	

	//************************************************************************
	//Message vocal de la mesure suivi de l'alerte éventuelle
	String MessageVocal(Context c, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance) {
		// Builds the spoken sentence for the measurement and appends AlerteValeur's text directly,
		// with no separator; any spacing must come from the resource pattern. Types without a case
		// return only the alert, which is empty for them too.
		Resources res;
		String Message = "";
						
		switch (getType()) {
			case TYPE_CARDIO:    //Cardio fréquencemètre
				res = c.getResources();
				Message = res.getString(R.string.MessageVocalCardio);
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_POULS));
				break;
				
			case TYPE_TENSIOMETRE:    //Tensiomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageVocalTension);
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteTension), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), UniteTension));
				break;
				
			case TYPE_PODOMETRE:    //Podomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageVocalActivite);
				// The spoken podometre sentence reads slot 0 as steps and slot 1 as kcal. The
				// written single-pattern label uses slots 2, 3 and 1 instead.
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_PAS), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL));
				break;
				
			case TYPE_GLUCOMETRE:    //Glucomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageVocalGlycemie);
				String Valeur_S;
				if(UniteGlycemie == ObmeZa.UNITE_GLUCO_MGDL) {
					Valeur_S = String.format(Locale.US, "%.0f", ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteGlycemie));	
				}
				else {
					Valeur_S = String.format(Locale.US, "%.1f", ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteGlycemie));							
				}
				String reperetitre;
				String Avantrepas = c.getResources().getString(R.string.Avantrepas);
				String Apresrepas = c.getResources().getString(R.string.Apresrepas);
				if(getVal(1) < 2.0) {
					reperetitre = Avantrepas;
				}
				else {
					reperetitre = Apresrepas;
				}
				// The spoken glucose pattern gets the value and the meal marker, but no unit
				// label.
				Message = String.format(Locale.US, Message, Valeur_S, reperetitre);
				break;
				
			case TYPE_THERMOMETRE:    //Thermomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageVocalTemperature);
				String typemesure;
				String frontal = c.getResources().getString(R.string.frontal);
				String auriculaire = c.getResources().getString(R.string.auriculaire);
				if(getVal(1) < 2.0) {
					typemesure = frontal;
				}
				else {
					typemesure = auriculaire;
				}				
				Message = String.format(Locale.US, Message, typemesure, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteTemperature));
				break;

			case TYPE_BALANCE:    //Balance
				String repereIMC = "";
				//Ajout IMC
				double imc = IMC();
				if (imc > 0) {
					res = c.getResources();
					String IMC_S = res.getString(R.string.MessageVocalIMC);
					repereIMC = String.format(Locale.US, IMC_S, imc);
				}

				res = c.getResources();
				Message = res.getString(R.string.MessageVocalPoids);
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UnitePoids), repereIMC);
				break;
		}
		return Message + AlerteValeur(c, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
	}
	
	//************************************************************************
	//Message vocal de la mesure, version bout à bout
	String MessageVocal_bw(Context c, int UnitePoids, int UniteActivite, int UniteDistance) {
		// Spoken text for the alternative layout, covering only podometre and balance. Other types
		// return an empty string, and no alert is appended.
		Resources res;
		String Message = "";
						
		switch (getType()) {
				
			case TYPE_PODOMETRE:    //Podomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageVocalPodometre);
				// Locale.FRANCE formats decimals in this pattern with a comma, unlike the
				// Locale.US calls elsewhere. Arguments run slot 2, slot 0, slot 1 in kcal, then
				// slot 3 in the caller's distance unit.
				Message = String.format(Locale.FRANCE, Message, ObmeZa.ConvertirUnite(getVal(2), getUnite(2), ObmeZa.UNITE_PAS), ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_PAS), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL), ObmeZa.ConvertirUnite(getVal(3), getUnite(3), UniteDistance));
				break;
				
			case TYPE_BALANCE:    //Balance
				String repereIMC = "";
				//Ajout IMC
				double imc = IMC();
				if (imc > 0) {
					res = c.getResources();
					String IMC_S = res.getString(R.string.MessageVocalIMC);
					repereIMC = String.format(Locale.US, IMC_S, imc);
				}

				res = c.getResources();
				Message = res.getString(R.string.MessageVocalPoids);
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UnitePoids), repereIMC);
				break;			
				
		}
		return Message;
	}	

	
	//***********************************************************************
	//Supprimer les valeurs en base de données
	void Supprimer(Context c) {
		// Deletes this measurement's stored rows for user 1, keyed by its timestamp down to the
		// minute; seconds are not part of the key.
		String Date;
		// Time.month is 0-based, so 1 is added. The result is a 12-digit yyyyMMddHHmm string, in
		// which month 0 is written as 01.
		Date = String.format(Locale.US, "%04d%02d%02d%02d%02d", GetTime().year, GetTime().month + 1, GetTime().monthDay, GetTime().hour, GetTime().minute);
		switch(getType()) {
			// One item spans several stored types, and each is deleted with the same key: three
			// for tension, two for glucose, thermometer and balance, four for podometre and one
			// for cardio.
			case DataItem.TYPE_TENSIOMETRE:    //Tensiomètre	   
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_DIASTOLE);
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_SYSTOLE);
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_POULS);					
				break;	
				
			case DataItem.TYPE_GLUCOMETRE:    //Glucomètre
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_GLYCEMIE);
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_MOMENT);					
				break;	
				
			case DataItem.TYPE_THERMOMETRE:    //Thermomètre
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_TEMPERATURE);
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_NATURETEMPERATURE);
				break;				
				
			case DataItem.TYPE_BALANCE:    //Balance
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_POIDS);
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_GRAISSE);				
				break;
								
			case DataItem.TYPE_PODOMETRE:    //Podometre
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_NBPASACTIF);
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_NBPAS);
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_DISTANCE);	
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_ENERGIE);	
				break;	
			
			case DataItem.TYPE_CARDIO:    //Cardio fréquencemètre
				BDD.SupprimerDATA(c, 1, Date, ObmeZa.TYPE_PULSATION);
				break;						
		}	
	}

	//*****************************************************************************************
	//Modification (balance seulement) : affiche un sélecteur de date
	void Modifier(Activity a, Context c) {
		
		// Only balance items open a picker; every other type does nothing. The picker starts on
		// fixed initial values, and DatePickerDialog treats the month argument as 0-based.
		switch(getType()) {
			case DataItem.TYPE_BALANCE:    //Balance	
				DatePickerDialog DP = new DatePickerDialog(a, mDateSetListenerDate, 2012, 11, 12);
				DP.show();
				break;												
		}			

	}
	
	//***********************************************************************
	//Envoyer les valeurs par mail
	void Envoyer(Activity a, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance, String Texte) {
		//Envoi Message
	    String Temp;
		
	    //Données au format mail
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Shares plain text, with the mail title as both subject and chooser title. A non-empty
		// Texte is sent as given, and an empty one is replaced by FormaterInformation with the
		// patient header. Texte must not be null, because its length is read.
		emailIntent.setType("text/plain");
		
		//Titre
		String titre = a.getResources().getString(R.string.titremail);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titre);

		//Corps
		if(Texte.length() > 0) {
			Temp = Texte;   			
		}
		else {
			Temp = FormaterInformation(a.getBaseContext(), UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, true);   
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Temp);
		// createChooser shows the app picker on every call instead of reusing a default app.
		a.startActivity(Intent.createChooser(emailIntent, titre));		
	}
	
	//*****************************************************************************************
	//Imprimer les valeurs
	void Imprimer(Activity a, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance, String Texte) {
	    // Writes the text plus two CRLF to data.txt in BDD.REPERTOIRE_BDD, then passes it on
	    // according to the Impression preference. Texte follows the same rule as in Envoyer.
	    String Temp;
	    BufferedWriter mBufferedWriter = null;
	    String Fichier = "data" + ".txt";
		
        //Données au format texte
        if(Texte.length() > 0) {
        	Temp = Texte;    			
        }
        else {
            Temp = FormaterInformation(a.getBaseContext(), UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, true);
        }
        Temp = Temp + "\r\n\r\n";
        
        // crée le répertoire BDD si nécessaire
        new File(BDD.REPERTOIRE_BDD).mkdirs();
        
        //Ouverture du fichier
        File outputFile = new File(BDD.REPERTOIRE_BDD, Fichier);
        try {
            // FileWriter without an append flag truncates the file, so each call replaces the
            // previous contents. An IOException is only printed; writing and closing are then
            // skipped through the null checks, and the step below still runs.
            mBufferedWriter = new BufferedWriter(
                                               new FileWriter(outputFile));
         } catch (IOException e) {
            e.printStackTrace();
         }

        //Dans le fichier...
        if (mBufferedWriter != null) {
           try {
        	   mBufferedWriter.write(Temp);
           } catch (IOException e) {
            e.printStackTrace();
           }
        }

        //fermeture du fichier
        if (mBufferedWriter != null) {
           try {
        	   mBufferedWriter.close();
           } catch (IOException e) {
            e.printStackTrace();
           }
        }     	
	    
		//Type impression
        SharedPreferences test_pref = PreferenceManager.getDefaultSharedPreferences(a);
	    // The preference is stored as a string with default "0". Integer.parseInt throws
	    // NumberFormatException if it holds anything non-numeric.
	    String Impression_s = test_pref.getString("Impression", "0");
	    int Impression = Integer.parseInt(Impression_s);
	    switch (Impression) {
	    case 0:    //Envoi vers autre application
	    	Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "file://" + BDD.REPERTOIRE_BDD + Fichier);
			sendIntent.setType("text/plain");
			a.startActivity(Intent.createChooser(sendIntent, a.getResources().getText(R.string.Imprimer)));
	    	break;
	    default:    //Impression via l'activité Impression
	        //Lance la classe Impression
			Intent i = new Intent(a, Impression.class);
			i.putExtra("Texte", Temp);
			a.startActivity(i);
		    //Animation de transition activité précédente -> activité suivante
		    a.overridePendingTransition(R.anim.in, R.anim.out); 
	    	break;    	
	    }
	}	
	
	//*****************************************************************************************
	//Envoyer au format SMS
	void SMS(Activity a, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance, String Texte) {
	    // Opens the messaging app through the smsto: URI with no recipient, and puts the text in
	    // the sms_body extra. The text is chosen by the same rule as in Envoyer.
	    String Temp;

		// Create the text message
		Uri uri = Uri.parse("smsto:");
		Intent smsSIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);

        //Données au format texte
        if(Texte.length() > 0) {
        	Temp = Texte;    			
        }
        else {
            Temp = FormaterInformation(a.getBaseContext(), UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance, true);
        }
		smsSIntent.putExtra("sms_body", Temp);

		//Lancement de l'activité Android pour envoyer le sms
		a.startActivity(smsSIntent);
	}	
	
	//************************************************************************
	//Message réduit de la mesure
	String MessageReduit(Context c, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance) {
		// Short one-line form per type, used by ComposeTableau in the standard layout. It mirrors
		// LibelleValeur, except that the balance line also carries fat percentage and the
		// podometre line reads slots 0 and 1 with the activity unit label.
		Resources res;
		String Message = "";
				
		switch (getType()) {
			case TYPE_PODOMETRE:    //Podomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageReduitActivite);
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_PAS), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL), ObmeZa.DonneUnite(c, UniteActivite));
				break;
				
			case TYPE_BALANCE:    //Balance
				String repereIMC = "";
				//Ajout IMC
				double imc = IMC();
				if (imc > 0) {
					res = c.getResources();
					String IMC_S = res.getString(R.string.MessageReduitIMC);
					repereIMC = String.format(Locale.US, IMC_S, imc);
				}
				
				res = c.getResources();
				Message = res.getString(R.string.MessageReduitPoids);
				// Arguments: weight and its label, fat in the fixed percentage unit, then the BMI
				// text, which is empty when no BMI exists.
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UnitePoids), ObmeZa.DonneUnite(c, UnitePoids), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_POURCENTGRAISSE), repereIMC);				
				break;	
				
			case TYPE_CARDIO:    //Cardio fréquencemètre
				res = c.getResources();
				Message = res.getString(R.string.MessageReduitCardio);
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_POULS), ObmeZa.DonneUnite(c, ObmeZa.UNITE_POULS));
				break;			
				
			case TYPE_THERMOMETRE:    //Thermomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageReduitTemperature);
				String typemesure;
				String frontal = c.getResources().getString(R.string.frontal);
				String auriculaire = c.getResources().getString(R.string.auriculaire);
				if(getVal(1) < 2.0) {
					typemesure = frontal;
				}
				else {
					typemesure = auriculaire;
				}
				Message = String.format(Locale.US, Message, typemesure, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteTemperature), ObmeZa.DonneUnite(c, UniteTemperature));
				break;				
			
			case TYPE_TENSIOMETRE:    //Tensiomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageReduitTension);
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteTension), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), UniteTension), ObmeZa.DonneUnite(c, UniteTension));
				break;	
				
			case TYPE_GLUCOMETRE:    //Glucomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageReduitGlycemie);				
				String Valeur_S;
				if(UniteGlycemie == ObmeZa.UNITE_GLUCO_MGDL) {
					Valeur_S = String.format(Locale.US, "%.0f", ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteGlycemie));	
				}
				else {
					Valeur_S = String.format(Locale.US, "%.1f", ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UniteGlycemie));						
				}
				String reperetitre;
				String Avantrepas = c.getResources().getString(R.string.Avantrepas);
				String Apresrepas = c.getResources().getString(R.string.Apresrepas);
				if(getVal(1) < 2.0) {
					reperetitre = Avantrepas;
				}
				else {
					reperetitre = Apresrepas;
				}
				Message = String.format(Locale.US, Message, Valeur_S, ObmeZa.DonneUnite(c, UniteGlycemie), reperetitre);
				break;				
		}
		return Message;
	}
	
	//************************************************************************
	//Message réduit de la mesure, version bout à bout
	String MessageReduit_bw(Context c, int UnitePoids, int UniteActivite, int UniteDistance) {
		// Short form for the alternative layout. The podometre line uses Locale.FRANCE with slots
		// 2, 0, 1 and 3 plus unit labels, while the balance case matches MessageReduit's.
		Resources res;
		String Message = "";
				
		switch (getType()) {
			case TYPE_PODOMETRE:    //Podomètre
				res = c.getResources();
				Message = res.getString(R.string.MessageReduitPodometre);
				Message = String.format(Locale.FRANCE, Message, ObmeZa.ConvertirUnite(getVal(2), getUnite(2), ObmeZa.UNITE_PAS),  ObmeZa.ConvertirUnite(getVal(0), getUnite(0), ObmeZa.UNITE_PAS), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_ENERGIE_KCAL), ObmeZa.DonneUnite(c, UniteActivite), ObmeZa.ConvertirUnite(getVal(3), getUnite(3), UniteDistance), ObmeZa.DonneUnite(c, UniteDistance));
				break;
				
			case TYPE_BALANCE:    //Balance
				String repereIMC = "";
				//Ajout IMC
				double imc = IMC();
				if (imc > 0) {
					res = c.getResources();
					String IMC_S = res.getString(R.string.MessageReduitIMC);
					repereIMC = String.format(Locale.US, IMC_S, imc);
				}
				
				res = c.getResources();
				Message = res.getString(R.string.MessageReduitPoids);
				Message = String.format(Locale.US, Message, ObmeZa.ConvertirUnite(getVal(0), getUnite(0), UnitePoids), ObmeZa.DonneUnite(c, UnitePoids), ObmeZa.ConvertirUnite(getVal(1), getUnite(1), ObmeZa.UNITE_POURCENTGRAISSE), repereIMC);				
				break;					
		}
		return Message;
	}	
	
	//*****************************************************************************************
    //Version impression ou partage des mesures d'une plage d'indices
	static String ComposeTableau(Activity a, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance, ArrayList<DataItem> data, int indicedebut, int indicefin) {
		// Builds one text for the items from indicedebut to indicefin inclusive. It starts with a
		// patient line from profile 1, ended by a single CRLF unlike EntetePatient, then adds a
		// date line and a short message for each item.
		String Texte = "";
		String Message;

    	DateFormatSymbols symboles = new DateFormatSymbols();
		String[] NomMois = symboles.getMonths();
		
		//Profil patient : Nom - Prénom
		HashMap<String, String> ProfilUser = new HashMap<String, String>();

		//Lecture profil
		BDD.LireProfil(1, ProfilUser);

		//Lecture nom et prénom de l'utilisateur depuis le profil
		if (!ProfilUser.isEmpty()) {
			String debutmail = a.getResources().getString(R.string.debutmail);
			Texte = debutmail + " " +ProfilUser.get("nom") + " " + ProfilUser.get("prenom")+ "\r\n";
		}
		
		//Ajout des valeurs
		for(int i = indicedebut; i<=Math.min(indicefin, data.size());i++) {
			if(i<data.size()) {
				// Items of type TYPE_RUPTUREDATE are skipped entirely, date line included.
				DataItem di = data.get(i);
				//On évite les lignes vides, représentant une date courante
				if(di.getType() != DataItem.TYPE_RUPTUREDATE) {
					//Date mesure
					Message = String.format(Locale.US, "\r\n%1$02d %2$s %3$04d - %4$02d:%5$02d\r\n", di.GetTime().monthDay, NomMois[di.GetTime().month].toUpperCase(), di.GetTime().year, di.GetTime().hour, di.GetTime().minute);   
					//Ajout texte
					if(!ObmeZa.EstVersionPodometre(a)) {
						// The layout check runs for every item and picks MessageReduit or
						// MessageReduit_bw.
						Texte = Texte + Message + di.MessageReduit(a, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance) + "\r\n";				
					}
					else {
						Texte = Texte + Message + di.MessageReduit_bw(a, UnitePoids, UniteActivite, UniteDistance) + "\r\n";	
					}
				}
			}
		}		
		// Empty when the profile map is empty and no item in range qualifies.
		return Texte;
	}
}
