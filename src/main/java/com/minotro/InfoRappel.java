/*
 * Holds one reminder: the device type, the repeat rhythm, a four-digit time and the next due
 * moment. The due moment is kept both as a Calendar and as the text it was last set from. Setting
 * the text parses it into the Calendar, and CalculeDateProchaine moves the Calendar forward by one
 * rhythm step.
 */
package com.minotro;

import java.util.Calendar;
import java.util.Locale;

public class InfoRappel implements Comparable<InfoRappel>{
	private int Id; 
	final static public int TENSIOMETRE = 1;
	final static public int GLUCOMETRE = 2;
	final static public int BALANCE = 3;
	final static public int THERMOMETRE = 4;
	final static public int CARDIO = 5;
	private int Appareil;

	final static public int RYTHME1 = 1;
	final static public int RYTHME2 = 2;
	final static public int RYTHME3 = 3;
	final static public int RYTHME4 = 4;
	final static public int RYTHME5 = 5;
	
	private int Rythme;
	
	private String Heure;
	private String DateProchaineAAAAMMJJHHMM;
	private Calendar DateProchaine;
	
	public InfoRappel() {
		super();
		DateProchaineAAAAMMJJHHMM = "";
		
		DateProchaine = Calendar.getInstance();
		
		Id = -1;
		Appareil = 0;
		Rythme = 0;
		Heure = "";
		
	}
	
	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getRythme() {
		return Rythme;
	}

	public void setRythme(int rythme) {
		Rythme = rythme;
	}

	public int getAppareil() {
		return Appareil;
	}

	public void setAppareil(int appareil) {
		Appareil = appareil;
	}
	
	public String getHeureFormatee() {
		// Heure must hold at least four digits in HHMM form, for example "0830" gives "08:30". The
		// default empty string makes substring throw.
		return new StringBuilder(Heure.substring(0,2)).append(":").append(Heure.substring(2,4)).toString();
	}
	
	public String getDateProchaineAAAAMMJJHHMM() {
		String s = String.format(Locale.US, "%1$04d%2$02d%3$02d%4$02d%5$02d",
				DateProchaine.get(Calendar.YEAR) ,
				DateProchaine.get(Calendar.MONTH)+1,
				DateProchaine.get(Calendar.DAY_OF_MONTH),
				DateProchaine.get(Calendar.HOUR_OF_DAY) ,
				DateProchaine.get(Calendar.MINUTE));
		return s;
	}
	
	public String getDateProchaineFormatee() {
		String s = String.format(Locale.US, "%1$02d/%2$02d/%3$04d %4$02d:%5$02d",
				DateProchaine.get(Calendar.DAY_OF_MONTH),
				DateProchaine.get(Calendar.MONTH)+1,
				DateProchaine.get(Calendar.YEAR) ,
				DateProchaine.get(Calendar.HOUR_OF_DAY) ,
				DateProchaine.get(Calendar.MINUTE));
		return s;
	}
	
	public void setHeure(String heure) {
		Heure = heure;
	}

	public String getDateText() {
		return DateProchaineAAAAMMJJHHMM;
	}
	
	public void setDateProchaineAAAAMMJJHHMM(String dateProchaine) {
		DateProchaineAAAAMMJJHHMM = dateProchaine;
		// The text must be twelve digits, YYYYMMDDHHMM. The month field is 1 to 12 and is stored
		// 0-based, so one is subtracted. Seconds and milliseconds keep the values from
		// Calendar.getInstance(), because set() leaves them unchanged.
		int annee = Integer.parseInt(DateProchaineAAAAMMJJHHMM.substring(0,4));
		int mois = Integer.parseInt(DateProchaineAAAAMMJJHHMM.substring(4,6))-1;
		int jour = Integer.parseInt(DateProchaineAAAAMMJJHHMM.substring(6,8));
		int heure = Integer.parseInt(DateProchaineAAAAMMJJHHMM.substring(8,10));
		int minute = Integer.parseInt(DateProchaineAAAAMMJJHHMM.substring(10,12));
		DateProchaine.set(annee, mois, jour, heure, minute);
	}
	
	public Calendar getDateProchaine() {
		return DateProchaine;
	}

	/**
	 * Stores the caller's Calendar itself, not a copy, so later changes by either side affect the
	 * other. getDateProchaine shares it in the same way.
	 */
	public void setDateProchaine(Calendar dateProchaine) {
		DateProchaine = dateProchaine;
	}

	/**
	 * Only the Calendar moves. The text returned by getDateText stays as last set, while
	 * getDateProchaineAAAAMMJJHHMM reflects the new value. RYTHME1 and any unknown rhythm leave
	 * the date as it is. Adding a month clamps the day, so a 31st becomes the last day of a
	 * shorter month.
	 */
	public void CalculeDateProchaine() {
		switch ( getRythme() ) {
		case RYTHME1:
			break;
		case RYTHME2:
			DateProchaine.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case RYTHME3:
			DateProchaine.add(Calendar.DAY_OF_MONTH, 2);
			break;
		case RYTHME4:
			DateProchaine.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case RYTHME5:
			DateProchaine.add(Calendar.MONTH, 1);
			break;
		}
	}
	
	@Override
	public int compareTo(InfoRappel other) {
		return 0;
	}
	
	
}
