/*
 * Stores and reads the app's data in one SQLite file on external storage, with three tables: user
 * profiles, reminders, and dated measurement rows keyed by profile, date and measurement type.
 * Most methods open their own connection through OpenBDD and close it before returning, so no
 * state is kept between calls. AjoutDATA_fast and AjoutDATA2 instead write through a connection
 * the caller opened and must close. Measurement writes upsert on the profile/date/type triple.
 * LireValeurProfil reads rows back, filters them by a category bitmask and a date range, and
 * merges rows that share a timestamp and device category into DataItem objects for display.
 */
package com.minotro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.format.Time;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

class BDD {
	/**
	 * OpenBDD joins the directory and the file name by plain concatenation, so the directory must
	 * keep its trailing slash.
	 */
	public static String FICHIER_BDD = "obmeza.db";
	public static String REPERTOIRE_BDD = "/mnt/sdcard/Obmeza/";

	public final static String BDD_PROFIL = "PROFIL";
	public final static String BDD_RAPPEL = "RAPPEL";
	public final static String BDD_DATAPROFIL = "DATAPROFIL";

	// PROFIL
	public final static String IDPROFIL = "idprofil";
	public final static String NOM = "nom";
	public final static String PRENOM = "prenom";
	public final static String EMAIL = "email";
	public final static String DATENAISSANCE = "datenaissance";
	public final static String SEXE = "sexe",
							   TAILLE = "taille";
	public final static String UNIT = "unite";
	public final static String LONGUEURPAS = "longueurpas";

	// RAPPEL
	public final static String IDUNIQUE = "id";
	public final static String APPAREIL = "appareil";
	public final static String RYTHME = "rythme";			// indique la periodicite
	public final static String DATENEXT = "datenext";
	public final static String HEURERAPPEL = "heure";

	// DATAPROFIL
	public final static String DATE = "date";
	public final static String TYPE = "type";
	public final static String VALEUR = "valeur";
	public final static String COMMENTAIRE = "commentaire";
	public final static String NFC = "nfc";

	public final static int TYPE_MANUEL = 0;
	public final static int TYPE_NFC = 1;
	public final static int TYPE_BT = 2;

	/**
	 * Date-range codes used by LireValeurProfil, either passed in or read from the PlageDate
	 * preference; PERIODE_TOUT turns the date filter off and each other code moves the cutoff back
	 * by a fixed number of days.
	 */
	public static final int PERIODE_TOUT = 0;
	public static final int PERIODE_JOUR = 1;
	public static final int PERIODE_SEMAINE = 2;
	public static final int PERIODE_MOIS = 3;
	public static final int PERIODE_TRIMESTRE = 4;
	public static final int PERIODE_SEMESTRE = 5;
	public static final int PERIODE_ANNEE = 6;

	/**
	 * The three CREATE statements run only when OpenBDD finds no readable file, so changing a
	 * column here does not alter an existing database.
	 */
	private final static String BDD_PROFIL_CREATE = "CREATE TABLE " + BDD_PROFIL + " ("
			+ IDPROFIL + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ NOM + " TEXT,"
			+ PRENOM + " TEXT,"
			+ EMAIL + " TEXT,"
			+ DATENAISSANCE + " TEXT,"
			+ SEXE + " INTEGER,"
			+ TAILLE + " REAL,"
			+ UNIT + " INTEGER,"
			+ LONGUEURPAS + " REAL"
			+ ");";

	private final static String BDD_RAPPEL_CREATE = "CREATE TABLE " + BDD_RAPPEL + " ("
			+ IDUNIQUE + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DATENEXT + " TEXT,"
			+ HEURERAPPEL + " TEXT,"
			+ APPAREIL + " INTEGER,"
			+ RYTHME + " INTEGER"
			+ ");";

	private final static String BDD_DATA_CREATE = "CREATE TABLE " + BDD_DATAPROFIL + " ("
			+ IDUNIQUE + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ DATE + " TEXT,"
			+ IDPROFIL + " INTEGER,"
			+ TYPE + " INTEGER,"
			+ VALEUR + " REAL,"
			+ UNIT + " INTEGER,"	// determine comment on affiche valeur
			+ NFC + " INTEGER,"
			+ COMMENTAIRE + " TEXT"
			+ ");";

	/**
	 * Opens a new connection on each call, creating the directory and, on first use, the three
	 * tables; the caller owns the returned database and must close it. The existence test relies
	 * on FileReader throwing when the file is missing, which sends control to the catch block that
	 * creates the tables.
	 */
	static SQLiteDatabase OpenBDD() {
		SQLiteDatabase ret;
		File sddir = new File( REPERTOIRE_BDD );
	    sddir.mkdirs();   // create folders if necessary
	    try {
	    	File f = new File( REPERTOIRE_BDD, FICHIER_BDD);
	    	FileReader fr = new FileReader(f);
	    	if (fr != null) {
				// on suppose qu'on n'a pas a faire a des cas complexes de mise a jour
	    		fr.close();
				// An existing file is opened as it stands, with no table creation or schema
				// change.
				ret = SQLiteDatabase.openOrCreateDatabase(REPERTOIRE_BDD + FICHIER_BDD, null);
	    	} else {	// cas inconnu, on arrive pas a lire le fichier
				ret = SQLiteDatabase.openOrCreateDatabase(REPERTOIRE_BDD + FICHIER_BDD, null);
				ret.execSQL(BDD_PROFIL_CREATE);
				ret.execSQL(BDD_DATA_CREATE);
				ret.execSQL(BDD_RAPPEL_CREATE);
	    	}
		} catch (IOException e) {
			// fichier absent : creation des tables
			ret = SQLiteDatabase.openOrCreateDatabase(REPERTOIRE_BDD + FICHIER_BDD, null);
			// The tables are created right after the open, so the new empty file has the full
			// schema before any caller runs a query.
			ret.execSQL(BDD_PROFIL_CREATE);
			ret.execSQL(BDD_DATA_CREATE);
			ret.execSQL(BDD_RAPPEL_CREATE);
		}
		return ret;

	}



	/*
	 * Le fast suppose qu'on a deja acquis la bdd. Il est pour le flux intensif, qui ne peut se permettre
	 * trop de passes par le systeme natif
	 */
	static void AjoutDATA_fast(SQLiteDatabase db, Context c, long Idprofil, String Date, long Type, double Valeur, int Unite, String Commentaire, int OrigineNFC) {
		String rawquery;

		// Upsert keyed on profile, date and type: the lookup binds the date as a parameter, while
		// profile and type are numbers concatenated into the text. The connection belongs to the
		// caller and stays open here, so repeated calls reuse it.
		rawquery = "SELECT date, type, valeur FROM DATAPROFIL WHERE idprofil=" + Idprofil + " AND date=? AND type=" + Type;
		Cursor cr = db.rawQuery(rawquery, new String[] { String.valueOf(Date) });
		cr.moveToFirst();
		if (!cr.isAfterLast()) {
			ContentValues val = new ContentValues();
			val.put(IDPROFIL, Idprofil);
			val.put(DATE, Date);
			val.put(VALEUR, Valeur);
			val.put(TYPE, Type);
			val.put(UNIT, Unite);
			val.put(COMMENTAIRE, Commentaire);
			val.put(NFC, OrigineNFC);
			rawquery = IDPROFIL + "=" + Idprofil + " AND " + DATE + "=? AND " + TYPE + "=" + Type;
			// Rewrites every column of each row matching the triple, so the comment and origin
			// flag are replaced along with the value.
			db.update(BDD_DATAPROFIL, val, rawquery, new String[] { String.valueOf(Date) });
		} else {
			ContentValues val = new ContentValues();
			val.put(IDPROFIL, Idprofil);
			val.put(DATE, Date);
			val.put(VALEUR, Valeur);
			val.put(TYPE, Type);
			val.put(UNIT, Unite);
			val.put(COMMENTAIRE, Commentaire);
			val.put(NFC, OrigineNFC);
			db.insert(BDD_DATAPROFIL, null, val);
		}
		cr.close();
	}

	/*
	 * Modification du commentaire d'un item en BDD. La valeur et
	 * la date ne peuvent changer autrement que par une suppression/creation.
	 */
	static void ModifierDATA(long Id, String Commentaire) {
		// Only the comment column of the row with this unique id changes; an id that matches no
		// row updates nothing.
		SQLiteDatabase db = OpenBDD();
		ContentValues val = new ContentValues();
		val.put(COMMENTAIRE, Commentaire);
		String rawquery = IDUNIQUE + "=" + Id;
		db.update(BDD_DATAPROFIL, val, rawquery, null);
		db.close();
	}

	/*
	 * Fonction d'ajout des donnees en BDD. Attention, s'il y a deja des donnees du meme type a la meme date
	 * alors on met a jour
	 */
	static void AjoutDATAX(Context c, long Idprofil, String Date, long Type, double Valeur, int Unite, String Commentaire, int OrigineNFC) {
		SQLiteDatabase db;

		// Same upsert as AjoutDATA_fast, but the connection is opened here and closed at the end,
		// which fits single writes.
		db = OpenBDD();
		String rawquery = "SELECT date, type, valeur FROM DATAPROFIL WHERE idprofil=" + Idprofil + " AND date=? AND type=" + Type;
		Cursor cr = db.rawQuery(rawquery, new String[] { String.valueOf(Date) });
		cr.moveToFirst();
		if (!cr.isAfterLast()) {
			ContentValues val = new ContentValues();
			val.put(IDPROFIL, Idprofil);
			val.put(DATE, Date);
			val.put(VALEUR, Valeur);
			val.put(TYPE, Type);
			val.put(UNIT, Unite);
			val.put(COMMENTAIRE, Commentaire);
			val.put(NFC, OrigineNFC);
			rawquery = IDPROFIL + "=" + Idprofil + " AND " + DATE + "=? AND " + TYPE + "=" + Type;
			db.update(BDD_DATAPROFIL, val, rawquery, new String[] { String.valueOf(Date) });
		} else {
			ContentValues val = new ContentValues();
			val.put(IDPROFIL, Idprofil);
			val.put(DATE, Date);
			val.put(VALEUR, Valeur);
			val.put(TYPE, Type);
			val.put(UNIT, Unite);
			val.put(COMMENTAIRE, Commentaire);
			val.put(NFC, OrigineNFC);
			db.insert(BDD_DATAPROFIL, null, val);
		}
		cr.close();
		db.close();
	}

	/*
	 * Mise a jour du profil, insere l'enregistrement si on n'a encore jamais les donnees du profil
	 */
	static void AjoutProfil(long Idprofil, String Nom, String Prenom, String Email, String DateNaissance, long Sexe, double Taille, int Unite) {
		SQLiteDatabase db;

		db = OpenBDD();

		ContentValues val = new ContentValues();
		val.put(NOM, Nom);
		val.put(PRENOM, Prenom);
		val.put(EMAIL, Email);
		val.put(DATENAISSANCE, DateNaissance);
		val.put(SEXE, Sexe);
		val.put(TAILLE, Taille);
		val.put(UNIT, Unite);
		// The step length is written as 0 on every call, so saving the profile clears any stored
		// value.
		val.put(LONGUEURPAS, 0);
		HashMap<String, String> map = new HashMap<String, String>();
		// The existence test goes through LireProfil, which opens and closes its own second
		// connection while db stays open.
		LireProfil(Idprofil, map);
		if (map.isEmpty()) {
			// The insert does not set idprofil, so the new row gets the next autoincrement id
			// rather than Idprofil; in a table that has never held a row, that id is 1.
			db.insert(BDD_PROFIL, null, val);
		} else {
			db.update(BDD_PROFIL, val, IDPROFIL + "=" + Idprofil, null);
		}
		db.close();
	}


	/*
	 * Cherche si des valeurs existent pour la categorie donnee
	 */
	static boolean PresenceData(Activity activity, long Idprofil, int Type) {
		ArrayList<DataItem> adi = new ArrayList<DataItem>();
		// Arguments: descending order, no day-break rows, NbAjout 1 (so at most 4 raw rows), and
		// -1 so the date range comes from the preferences. Presence therefore means a value inside
		// that configured range, not anywhere in the table.
		LireValeurProfil(activity, Idprofil, adi, Type, 2, false, 1, -1);
		boolean PresenceData = false;
		if (adi.size() > 0 ) {
			PresenceData = true;
		}
		return PresenceData;
	}
	
	
	
	/*
	 * Ajoute un element de rappel. Le planification effective est faite par l'appelant.
	 */
	static void AjouterRappel(Context c, long Appareil, long Rythme, String Heure, String Dateprochain) {
		SQLiteDatabase db;

		db = OpenBDD();

		ContentValues val = new ContentValues();
		val.put(APPAREIL, Appareil);
		val.put(RYTHME,Rythme);
		val.put(DATENEXT,Dateprochain);
		val.put(HEURERAPPEL,Heure);
		// Insert only; the new reminder's id comes from autoincrement and is not returned to the
		// caller.
		db.insert(BDD_RAPPEL, null, val);
		db.close();
	}

	/*
	 * Mise a jour du rappel, avec la nouvelle date de rappel
	 */
	static void UpdateRappel(Context c, long Id, String Dateprochain) {
		SQLiteDatabase db ;

		db = OpenBDD();

		ContentValues val = new ContentValues();
		val.put(DATENEXT,Dateprochain);
		// The reminder is found by its unique id; only its next date changes, while rhythm and
		// hour stay as stored.
		String sid = "id="+Id;

		db.update(BDD_RAPPEL, val, sid, null);
		db.close();
	}

	/*
	 * retourne le contenu de la table profil, avec 1 ou 0 enregistrement
	 */

	static void LireProfil(long Idprofil, HashMap<String, String> map) {

		SQLiteDatabase db = OpenBDD();
		// idprofil is the primary key, so the loop runs at most once. Every column is read with
		// getString, so numbers land in the map as text. The map stays empty when no profile
		// exists, which callers use as an existence test.
		String rawquery = "SELECT nom, prenom, email, datenaissance, sexe, taille, unite, longueurpas FROM PROFIL WHERE idprofil=" 
							+ Idprofil ;
		Cursor cr = db.rawQuery(rawquery, null);
		cr.moveToFirst();
		while (!cr.isAfterLast()) {
			map.put(NOM, cr.getString(0));
			map.put(PRENOM, cr.getString(1));
			map.put(EMAIL, cr.getString(2));
			map.put(DATENAISSANCE, cr.getString(3));
			map.put(SEXE, cr.getString(4));
			map.put(TAILLE, cr.getString(5));
			map.put(UNIT, cr.getString(6));
			map.put(LONGUEURPAS, cr.getString(7));
			cr.moveToNext();
		}
		cr.close();
		db.close();
	}

	static void SupprimerRappel(Context c, long Id) {
		SQLiteDatabase db;
		db = OpenBDD();
		String rawquery = "id="+Id;
		// Deletes the reminder with this id; an unknown id removes nothing.
		db.delete(BDD_RAPPEL, rawquery, null);
		db.close();
	}
	
	/*
	 * rempli un tableau de rappels
	 */
	static void LireRappels(ArrayList<InfoRappel> ar) {
		SQLiteDatabase db = OpenBDD();
		String TYPEORDRE= " ASC";
		// Sorting is on the datenext text, so the order is chronological only while every stored
		// value uses the same fixed-width digit layout.
		String rawquery = "SELECT id, appareil, rythme, heure, datenext FROM RAPPEL WHERE id>=0 ORDER BY " 
				+ DATENEXT + TYPEORDRE;
		Cursor cr = db.rawQuery(rawquery, null);

		cr.moveToFirst();
		while (!cr.isAfterLast()) {
			InfoRappel ir = new InfoRappel();
			ir.setId(cr.getInt(0));
			ir.setAppareil(cr.getInt(1));
			ir.setRythme(cr.getInt(2));
			ir.setHeure(cr.getString(3));
			ir.setDateProchaineAAAAMMJJHHMM(cr.getString(4));
			ar.add(ir);
			cr.moveToNext();
		}
		cr.close();
		db.close();
	}
	

	
	
	/* 
	 * Lecture des valeurs de toutes les donnees d'un certain profil
	 * @param Idprofil est l'identificateur de l'utilisateur
	 * @param list est l'arraylist de sortie. La procedure ne fait que remplir cette liste
	 * @param Categorie est un flag qui determine les categories reellement montrees
	 *       0x01 tension, 0x02 podometre, 0x04 glycemie, 0x08 temperature, 0x10 poids, 0x20 cardio
	 * @param Ordre est l'ordre d'affichage du plus ancien au plus recent a 1, l'inverse sinon
	 * @param Rupture genere une ligne "jour-mois-annee" de rupture
	 * @param NbAjout si non nul, limite la lecture a NbAjout*4 enregistrements
	 * @param PlageDemandee : 	si negative, la plage est lue dans les preferences
	 * 							0 = on enleve le filtre de limitation temporelle
	 * 							sinon on prend ce qui est indique.
	 */
	static void LireValeurProfil(Activity activity, long Idprofil, ArrayList<DataItem> list, int Categorie, 
			int Ordre, boolean Rupture, int NbAjout, int PlageDemandee) {

		// di holds the item being filled; lastd and lasttypeitem keep the date and category of the
		// last accepted row, to decide when a new item starts.
		DataItem di=null;
		String lastd="";
		int typeitem=-1;
		int lasttypeitem=-1;
		String TYPEORDRE;
		Time Datecourante = new Time();
		
		SQLiteDatabase db = OpenBDD();

		if (Ordre == 1) {
			TYPEORDRE = " ASC";
		} else {
			TYPEORDRE =  " DESC";
		}
		// The limit counts raw rows, not merged items: NbAjout 3 gives LIMIT 12, and because up to
		// four podometer rows merge into one item, the list can end up with fewer than 12 entries.
		if (NbAjout != 0) 
			TYPEORDRE += " LIMIT " + (NbAjout*4);
		
		String SelectType = "";
	    if (Categorie > 0) {
			if ((Categorie & DataItem.TYPE_TENSIOMETRE) > 0)
				SelectType = SelectType + " OR TYPE=" + ObmeZa.TYPE_SYSTOLE + " OR TYPE=" + ObmeZa.TYPE_DIASTOLE + " OR TYPE=" + ObmeZa.TYPE_POULS;
			if ((Categorie & DataItem.TYPE_PODOMETRE) > 0)
				SelectType = SelectType + " OR TYPE=" + ObmeZa.TYPE_NBPASACTIF + " OR TYPE=" + ObmeZa.TYPE_ENERGIE + " OR TYPE=" + ObmeZa.TYPE_NBPAS + " OR TYPE=" + ObmeZa.TYPE_DISTANCE;
			if ((Categorie & DataItem.TYPE_BALANCE) > 0)
				SelectType = SelectType + " OR TYPE=" + ObmeZa.TYPE_POIDS + " OR TYPE=" + ObmeZa.TYPE_GRAISSE;
			if ((Categorie & DataItem.TYPE_GLUCOMETRE) > 0)
				SelectType = SelectType + " OR TYPE=" + ObmeZa.TYPE_GLYCEMIE + " OR TYPE=" + ObmeZa.TYPE_MOMENT;
			if ((Categorie & DataItem.TYPE_THERMOMETRE) > 0)
				SelectType = SelectType + " OR TYPE=" + ObmeZa.TYPE_TEMPERATURE + " OR TYPE=" + ObmeZa.TYPE_NATURETEMPERATURE;
			if ((Categorie & DataItem.TYPE_CARDIO) > 0)
				SelectType = SelectType + " OR TYPE=" + ObmeZa.TYPE_PULSATION;
			// Each clause starts with " OR "; substring(4) drops the first one, so a cardio-only
			// mask yields " AND (TYPE=...)" with a single term.
			if (SelectType.length() > 0)
				SelectType = " AND (" + SelectType.substring(4) + ")";
	    }
	    int PlageDate;
	    // The preference is stored as a string and parsed; its default "6" equals PERIODE_ANNEE,
	    // and a stored value that is not numeric makes parseInt throw.
	    if (PlageDemandee < 0) {
			SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			String s = MyPreferences.getString("PlageDate", "6");
			PlageDate = Integer.parseInt(s);
	    } else {
	    	PlageDate = PlageDemandee;
	    }
	    if (PlageDate > 0) {
			Calendar date_rappel=Calendar.getInstance();
			date_rappel.setTimeInMillis (System.currentTimeMillis());
			// Codes outside 1 to 6 reach the empty default and leave the date at today, so the
			// filter then keeps only rows from today's midnight on.
			switch (PlageDate) {
			case PERIODE_JOUR: date_rappel.add(Calendar.DAY_OF_MONTH,-1);
							break;
			case PERIODE_SEMAINE: date_rappel.add(Calendar.DAY_OF_MONTH,-7);
							break;
			case PERIODE_MOIS: date_rappel.add(Calendar.DAY_OF_MONTH,-30);
							break;
			case PERIODE_TRIMESTRE: date_rappel.add(Calendar.DAY_OF_MONTH,-90);
							break;
			case PERIODE_SEMESTRE: date_rappel.add(Calendar.DAY_OF_MONTH,-180);
							break;
			case PERIODE_ANNEE: date_rappel.add(Calendar.DAY_OF_MONTH,-365);
							break;
			default:
			}
			// The cutoff is that day at 00:00 as a 12-digit yyyyMMddHHmm string; the month gets +1
			// because Calendar counts months from 0, so Calendar month 2 is written as 03.
			String strDateCondition = String.format(Locale.US, "%1$04d%2$02d%3$02d0000",	// note: ici on fixe le filtre a 0000, dans certains pays on ne trouvera
																					// pas forcement des donnees
							date_rappel.get(Calendar.YEAR), (date_rappel.get(Calendar.MONTH) + 1), date_rappel.get(Calendar.DAY_OF_MONTH));

			SelectType = SelectType + " AND (" + DATE + ">=" + strDateCondition + ")";
	    }

		String rawquery = "SELECT " + IDUNIQUE + ", " + DATE + ", " + TYPE + ", " + VALEUR + ", " 
				+ UNIT + ", " + COMMENTAIRE + ", " + NFC + " FROM " + BDD_DATAPROFIL + " WHERE " 
				+ IDPROFIL + "=" + Idprofil + SelectType + " ORDER BY " + DATE + TYPEORDRE;
		Cursor cr = db.rawQuery(rawquery, null);
		cr.moveToFirst();
		while (!cr.isAfterLast()) {
			int Id = cr.getInt(0);
			String d = cr.getString(1);
			int typedata = cr.getInt(2);
			String val = cr.getString(3);
			int u = cr.getInt(4);
			String commentaire = cr.getString(5);
			int originenfc = cr.getInt(6);
			// calcul du type d'item (un type inconnu garde le type d'item precedent)
			switch(typedata) {
				case ObmeZa.TYPE_POIDS : typeitem = DataItem.TYPE_BALANCE; break;
				case ObmeZa.TYPE_GRAISSE : typeitem = DataItem.TYPE_BALANCE; break;
				case ObmeZa.TYPE_SYSTOLE : typeitem = DataItem.TYPE_TENSIOMETRE; break;
				case ObmeZa.TYPE_DIASTOLE : typeitem = DataItem.TYPE_TENSIOMETRE; break;
				case ObmeZa.TYPE_POULS : typeitem = DataItem.TYPE_TENSIOMETRE; break;
				case ObmeZa.TYPE_GLYCEMIE : typeitem = DataItem.TYPE_GLUCOMETRE; break;
				case ObmeZa.TYPE_MOMENT : typeitem = DataItem.TYPE_GLUCOMETRE; break;
				case ObmeZa.TYPE_TEMPERATURE : typeitem = DataItem.TYPE_THERMOMETRE; break;
				case ObmeZa.TYPE_NATURETEMPERATURE : typeitem = DataItem.TYPE_THERMOMETRE; break;
				case ObmeZa.TYPE_NBPASACTIF : typeitem = DataItem.TYPE_PODOMETRE; break;
				case ObmeZa.TYPE_NBPAS : typeitem = DataItem.TYPE_PODOMETRE; break;
				case ObmeZa.TYPE_ENERGIE : typeitem = DataItem.TYPE_PODOMETRE; break;
				case ObmeZa.TYPE_DISTANCE : typeitem = DataItem.TYPE_PODOMETRE; break;
				case ObmeZa.TYPE_PULSATION : typeitem = DataItem.TYPE_CARDIO; break;
			}
			
			int jour, mois, annee, heure, minutes;
			// The date text is read by fixed offsets: characters 0-3 are the year, 4-5 the month,
			// 6-7 the day, 8-9 the hour and 10-11 the minutes; a string shorter than 12 characters
			// makes substring throw.
			minutes = Integer.parseInt( d.substring(10, 12) );
			heure = Integer.parseInt( d.substring(8, 10) );
			jour = Integer.parseInt( d.substring(6, 8) );
			mois = Integer.parseInt( d.substring(4, 6) );
			annee = Integer.parseInt( d.substring(0, 4) );
			// Time.set takes second, minute, hour, day, zero-based month and year, which is why
			// seconds are 0 and the month is mois-1.
			Datecourante.set( 0, minutes, heure, jour, mois-1, annee );	// time est initialise ainsi!!

			jour = Datecourante.monthDay;
			// Rows whose category is not in the mask are skipped without touching di or lastd;
			// with Categorie 0 every row is skipped and the list stays empty.
			if ((typeitem & Categorie) > 0) {
				// A new item starts on the first accepted row, or whenever the category or the
				// full timestamp differs from the previous accepted row. For example, systole,
				// diastole and pulse rows with one timestamp fill slots 0, 1 and 2 of a single
				// item. Merging relies on same-category rows of one timestamp arriving one after
				// another, since the query orders by date only.
				if ( (lastd.length() == 0) || (lasttypeitem != typeitem) || !(lastd.contentEquals(d)) ) {
					if (di != null) {
						list.add(di);	// ajout de l'element precedent
					}
					// The day-break row compares only the yyyyMMdd prefix. It is added after the
					// previous item is flushed and before the new one, so it heads each day's
					// items.
					if (Rupture && (lastd.length() == 0 || !lastd.substring(0,8).contentEquals(d.substring(0,8)))) {
						DataItem rupture = new DataItem();
						rupture.SetTime(Datecourante);
						rupture.SetType(DataItem.TYPE_RUPTUREDATE);	// ligne de rupture du jour
						list.add(rupture);
					}
					di = new DataItem();
				}

				// A value that fails to parse, including null, leaves v at 0 instead of stopping
				// the read.
				double v=0;
				try {
					v = Float.valueOf(val).floatValue();
				}
				catch(Exception e) {
				}
				di.SetTime(Datecourante);
				// Slot 0 rows also set the comment, id and origin, so an item carries the id and
				// comment of its main measurement; most other types only fill their slot and the
				// type.
				switch (typedata) {
				case ObmeZa.TYPE_POIDS : di.SetVal(0,v,u); di.SetCommentaire(commentaire); di.SetType(DataItem.TYPE_BALANCE); di.SetId(Id); di.SetOrigine(originenfc); break;
				case ObmeZa.TYPE_SYSTOLE : di.SetVal(0,v,u); di.SetCommentaire(commentaire); di.SetType(DataItem.TYPE_TENSIOMETRE); di.SetId(Id); di.SetOrigine(originenfc); break;
				case ObmeZa.TYPE_DIASTOLE : di.SetVal(1,v,u); di.SetType(DataItem.TYPE_TENSIOMETRE); break;
				case ObmeZa.TYPE_POULS : di.SetVal(2,v,u); di.SetType(DataItem.TYPE_TENSIOMETRE); break;
				case ObmeZa.TYPE_GLYCEMIE : di.SetVal(0,v,u); di.SetCommentaire(commentaire); di.SetType(DataItem.TYPE_GLUCOMETRE); di.SetId(Id); di.SetOrigine(originenfc); break;
				case ObmeZa.TYPE_TEMPERATURE : di.SetVal(0,v,u); di.SetCommentaire(commentaire); di.SetType(DataItem.TYPE_THERMOMETRE); di.SetId(Id); di.SetOrigine(originenfc); break;
				case ObmeZa.TYPE_NBPASACTIF : di.SetVal(0,v,u); di.SetCommentaire(commentaire); di.SetType(DataItem.TYPE_PODOMETRE); di.SetId(Id); di.SetOrigine(originenfc); break;
				case ObmeZa.TYPE_NBPAS : di.SetVal(2,v,u); di.SetType(DataItem.TYPE_PODOMETRE); break;
				case ObmeZa.TYPE_GRAISSE : di.SetVal(1,v,u); di.SetType(DataItem.TYPE_BALANCE); break;
				case ObmeZa.TYPE_ENERGIE : di.SetVal(1,v,u); di.SetType(DataItem.TYPE_PODOMETRE); break;
				case ObmeZa.TYPE_DISTANCE : di.SetVal(3,v,u); di.SetType(DataItem.TYPE_PODOMETRE); break;
				case ObmeZa.TYPE_PULSATION : di.SetVal(0,v,u); di.SetCommentaire(commentaire); di.SetType(DataItem.TYPE_CARDIO); di.SetId(Id); di.SetOrigine(originenfc); break;
				case ObmeZa.TYPE_MOMENT : di.SetVal(1,v,u); di.SetType(DataItem.TYPE_GLUCOMETRE); break;
				case ObmeZa.TYPE_NATURETEMPERATURE : di.SetVal(1,v,u); di.SetType(DataItem.TYPE_THERMOMETRE); di.SetOrigine(originenfc); break;
				}
				lastd = d;
				lasttypeitem = typeitem;
			}
			
			cr.moveToNext();
		}
		// Items are only added when the next one starts, so the last one has to be added here.
		if (di != null)
			list.add(di);	// ajout du dernier element
		cr.close();
		db.close();
	}
	/*
	 * Enleve un item sur la base des 3 clefs caracteristiques
	 */
	static void SupprimerDATA(Context c, long Idprofil, String Date, long Type) {
		SQLiteDatabase db;
		db = OpenBDD();
		// Deletes every row matching profile, date and type, the same triple the upsert methods
		// use as their key.
		String rawquery = IDPROFIL + "=" + Idprofil + " AND " + DATE + "=? AND " + TYPE + "=" + Type;
		db.delete(BDD_DATAPROFIL, rawquery, new String[] { String.valueOf(Date) });
		db.close();
	}

	/**
	 * Plain insert with no lookup, through a connection the caller owns: two calls with the same
	 * triple leave two rows. The boolean origin is stored as 1 or 0.
	 */
	static void  AjoutDATA2(SQLiteDatabase db, Context c, long Idprofil, String Date, long Type, double Valeur, int Unite, String Commentaire, boolean OrigineNFC) {
		ContentValues val = new ContentValues();
		val.put(IDPROFIL, Idprofil);
		val.put(DATE, Date);
		val.put(VALEUR, Valeur);
		val.put(TYPE, Type);
		val.put(UNIT, Unite);
		val.put(COMMENTAIRE, Commentaire);
		val.put(NFC, OrigineNFC?1:0);
		db.insert(BDD_DATAPROFIL, null, val);	
	}
}
