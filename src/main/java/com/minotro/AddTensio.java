/*
 * Lets the user record a blood-pressure reading (systolic, diastolic, pulse and a comment) with a
 * date and time, saves it through BDD, and lists earlier readings under the form. The date and
 * time are kept as text on two buttons. onCreate fills them with the current moment and the picker
 * dialogs rewrite them, and the OK branch of onClick parses that text together with the edit
 * fields before Remplir reloads the list. The unit codes read from preferences in onCreate are
 * passed to every display, send and print call. A long press on a row opens a context menu whose
 * item ids encode the action and the row count, and turning to landscape opens the Tableau
 * activity.
 */
package com.minotro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Locale;

public class AddTensio extends ListActivity implements View.OnClickListener {
	/**
	 * Dialog ids that onClick passes to showDialog and that onCreateDialog matches to build the
	 * date or time picker.
	 */
	private static final int TIME_DIALOG_DATEMESURE = 1;
	private static final int TIME_DIALOG_HEUREMESURE = 2;

	/**
	 * Set in the OK branch of onClick: d becomes yyyyMMdd and t becomes HHmm, and d + t is the
	 * timestamp stored with each saved row.
	 */
	String d, t;
	String val;
	double systole, diastole, pouls;
	String comment;

	/**
	 * Rebuilt by every Remplir call; its positions match the list rows, so context-menu positions
	 * index straight into it.
	 */
	private ArrayList<DataItem> data;
	private MonoDataListAdapter adapter;

	// Unites
	int UniteGlycemie;
	/**
	 * Unit codes parsed from preference strings, with the defaults shown in onCreate when a key is
	 * absent.
	 */
	int UniteTension;
	int UnitePoids;
	int UniteTemperature;
	int UniteActivite;
	int UniteDistance;

	/**
	 * Row position remembered by the default branch of onContextItemSelected, for later menu
	 * selections that arrive without menu info.
	 */
	int lastpos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addtensio);

		final Button buttonDate = (Button) findViewById(R.id.Datemesure);
		buttonDate.setOnClickListener(this);
		// Ajuste automatiquement la date et l'heure
		Time Datecourante = new Time();
		Datecourante.setToNow();
		// Builds dd/MM/yyyy; Time.month is zero-based, hence the +1. Locale.US keeps ASCII digits,
		// so the fixed substring offsets used in onClick and onCreateDialog line up.
		String Temp = String.format(Locale.US, "%1$02d/%2$02d/%3$04d",
				Datecourante.monthDay, (Datecourante.month + 1),
				Datecourante.year);
		buttonDate.setText(Temp);

		final Button buttonHeure = (Button) findViewById(R.id.Heuremesure);
		buttonHeure.setOnClickListener(this);
		Temp = String.format(Locale.US, "%1$02d:%2$02d", Datecourante.hour,
				Datecourante.minute);
		buttonHeure.setText(Temp);

		// Button OK
		final Button buttonOK = (Button) findViewById(R.id.OK);
		buttonOK.setOnClickListener(this);

		// Récupération des infos dans les préférences
		SharedPreferences MyPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Preferences hold these codes as strings; a stored value that is not an integer makes
		// parseInt throw here and stops onCreate.
		String temp = MyPreferences.getString("UniteGlycemie", "14"); // NON-NLS
		UniteGlycemie = Integer.parseInt(temp);
		UniteTension = Integer.parseInt(MyPreferences.getString("UniteTension",
				"1"));
		UnitePoids = Integer
				.parseInt(MyPreferences.getString("UnitePoids", "6"));
		UniteTemperature = Integer.parseInt(MyPreferences.getString(
				"UniteTemperature", "4"));
		UniteActivite = Integer.parseInt(MyPreferences.getString(
				"UniteActivite", "16"));
		UniteDistance = Integer.parseInt(MyPreferences.getString(
				"UniteDistance", "12"));

		// Tensio
		final TextView t1 = (TextView) findViewById(R.id.txtUnitdiastole);
		// Both labels show the same unit because systolic and diastolic values are both saved with
		// UniteTension.
		t1.setText(ObmeZa.DonneUnite(getBaseContext(), UniteTension));
		final TextView t2 = (TextView) findViewById(R.id.txtunitsystole);
		t2.setText(ObmeZa.DonneUnite(getBaseContext(), UniteTension));

		int[] listid = new int[] { R.id.logo, R.id.val1, R.id.val2, R.id.val3,
				R.id.val4, R.id.val5, R.id.check1, R.id.check2 };
		ObmeZa.RectifierTaillePolice(this, listid, true, null);

		// Fills the header row and loads the saved readings once the units are known, since the
		// adapter needs them.
		Remplir();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Runs after finish so that the custom slide animation replaces the default exit
		// animation.
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Works together with onResume: this covers a rotation while the activity is showing, and
		// onResume covers a return while already in landscape.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent i = new Intent(this, Tableau.class);
			i.putExtra("TypeInfo", DataItem.TYPE_TENSIOMETRE);
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Si paysage, on affiche le tableau
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent i = new Intent(this, Tableau.class);
			i.putExtra("TypeInfo", DataItem.TYPE_TENSIOMETRE);
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.Datemesure) {
			showDialog(TIME_DIALOG_DATEMESURE);
		} else if (id == R.id.Heuremesure) {
			showDialog(TIME_DIALOG_HEUREMESURE);
		} else if (id == R.id.OK) {
			Button tp1;
			tp1 = (Button) findViewById(R.id.Datemesure);
			d = tp1.getText().toString();
			// Characters 6 to 10 are the year, 3 to 5 the month and 0 to 2 the day, so dd/MM/yyyy
			// is reordered to yyyyMMdd, which sorts in time order as text.
			d = d.substring(6, 10) + d.substring(3, 5) + d.substring(0, 2); // NON-NLS

			tp1 = (Button) findViewById(R.id.Heuremesure);
			t = tp1.getText().toString();
			// Drops the colon, so "14:07" becomes "1407"; with d this gives a 12-digit
			// yyyyMMddHHmm key.
			t = t.substring(0, 2) + t.substring(3, 5); // NON-NLS

			// Systole
			final EditText et1 = (EditText) findViewById(R.id.Systole);
			val = et1.getText().toString();

			try {
				// An empty or non-numeric field makes valueOf throw, which aborts the save.
				systole = Float.valueOf(val);
			} catch (Exception e) {
				return;
			}

			// Diastole
			final EditText et2 = (EditText) findViewById(R.id.Diastole);
			val = et2.getText().toString();

			try {
				diastole = Float.valueOf(val);
			} catch (Exception e) {
				return;
			}

			// Pouls
			final EditText et3 = (EditText) findViewById(R.id.Pouls);
			val = et3.getText().toString();

			try {
				// Unlike systolic and diastolic, the pulse is optional: an empty or invalid field
				// is saved as 0 rather than cancelling the save.
				pouls = Float.valueOf(val);
			} catch (Exception e) {
				pouls = 0;
			}

			final EditText et4 = (EditText) findViewById(R.id.Commentaire);
			comment = et4.getText().toString();

			// Sauvegarde de la valeur de tension
			final SQLiteDatabase db = BDD.OpenBDD();
			// The four inserts share one transaction, so they are committed together only when
			// setTransactionSuccessful is reached before endTransaction.
			db.beginTransaction();
			// All four rows share the same d + t timestamp and 1L. The comment is stored on the
			// systolic and pulsation rows only, and the two pulse rows carry the same value in
			// UNITE_POULS.
			BDD.AjoutDATA_fast(db, getApplicationContext(), 1L, d + t, ObmeZa.TYPE_SYSTOLE,
					systole, UniteTension, comment, 0);
			BDD.AjoutDATA_fast(db, getApplicationContext(), 1L, d + t, ObmeZa.TYPE_DIASTOLE,
					diastole, UniteTension, "", 0);
			BDD.AjoutDATA_fast(db, getApplicationContext(), 1L, d + t, ObmeZa.TYPE_POULS,
					pouls, ObmeZa.UNITE_POULS, "", 0);
			BDD.AjoutDATA_fast(db, getApplicationContext(), 1L, d + t, ObmeZa.TYPE_PULSATION,
					pouls, ObmeZa.UNITE_POULS, comment, 0);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();

			// Reloads the list so that the new reading appears; the form fields are left as they
			// are.
			Remplir();

		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		getResources().getString(R.string.Titremenu);

		String[] menuItems = getResources().getStringArray(R.array.menucarnet);
		// Item ids encode the action and the range. The first three entries become submenus with
		// ids (i+1)*100 to (i+1)*100+3, so i=1 gives 200 to 203. Later entries are plain items
		// with id (i+1)*100, so the fourth entry gets 400, which is handled as delete.
		for (int i = 0; i < menuItems.length; i++) {
			if (i < 3) {
				SubMenu sm = menu.addSubMenu(menuItems[i]);
				sm.add(Menu.NONE, (i + 1) * 100, Menu.NONE, getResources()
						.getString(R.string.Dernier));
				sm.add(Menu.NONE, (i + 1) * 100 + 1, Menu.FIRST,
						getResources().getString(R.string.Dernier10));
				sm.add(Menu.NONE, (i + 1) * 100 + 2, Menu.FIRST + 1,
						getResources().getString(R.string.Dernier30));
				sm.add(Menu.NONE, (i + 1) * 100 + 3, Menu.FIRST + 2,
						getResources().getString(R.string.Dernier60));
			} else {
				menu.add(Menu.NONE, (i + 1) * 100, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = -1;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// When menu info is missing, the position saved by the default branch is used instead.
		if (info != null)
			index = info.position;
		else
			index = lastpos;

		String s;
		int i = item.getItemId();
		switch (i) {
		case 100: // Envoi par email
			if (index >= 0 && index < data.size()) {
				data.get(index).Envoyer(this, UniteGlycemie, UniteTension,
						UnitePoids, UniteTemperature, UniteActivite,
						UniteDistance, "");
			}
			break;
		case 101:
		case 102:
		case 103:
			// Multi-row choices always start at row 0 of data, whatever row was pressed, and need
			// at least one row. The table text is sent through the first item.
			if (data.size() > 0) {
				int nbligne = 0;
				if (i == 101) {
					// The value is the last index passed to ComposeTableau, starting from 0.
					nbligne = 9; // 10 lignes
				} else if (i == 102) {
					nbligne = 29; // 30 lignes
				} else {
					nbligne = 59; // 60 lignes
				}
				s = DataItem.ComposeTableau(this, UniteGlycemie, UniteTension,
						UnitePoids, UniteTemperature, UniteActivite,
						UniteDistance, data, 0, nbligne);
				data.get(0).Envoyer(this, UniteGlycemie, UniteTension,
						UnitePoids, UniteTemperature, UniteActivite,
						UniteDistance, s);
			}
			break;
		case 200: // Envoi par SMS
			if (index >= 0 && index < data.size()) {
				data.get(index).SMS(this, UniteGlycemie, UniteTension,
						UnitePoids, UniteTemperature, UniteActivite,
						UniteDistance, "");
			}
			break;
		case 201:
		case 202:
		case 203:
			if (data.size() > 0) {
				int nbligne = 0;
				if (i == 201) {
					nbligne = 9; // 10 lignes
				} else if (i == 202) {
					nbligne = 29; // 30 lignes
				} else {
					nbligne = 59; // 60 lignes
				}
				s = DataItem.ComposeTableau(this, UniteGlycemie, UniteTension,
						UnitePoids, UniteTemperature, UniteActivite,
						UniteDistance, data, 0, nbligne);
				data.get(0).SMS(this, UniteGlycemie, UniteTension, UnitePoids,
						UniteTemperature, UniteActivite, UniteDistance, s);
			}
			break;
		case 300: // Imprimer
			if (index >= 0 && index < data.size()) {
				data.get(index).Imprimer(this, UniteGlycemie, UniteTension,
						UnitePoids, UniteTemperature, UniteActivite,
						UniteDistance, "");
			}
			break;
		case 301:
		case 302:
		case 303:
			if (data.size() > 0) {
				int nbligne = 0;
				if (i == 301) {
					nbligne = 9; // 10 lignes
				} else if (i == 302) {
					nbligne = 29; // 30 lignes
				} else {
					nbligne = 59; // 60 lignes
				}
				s = DataItem.ComposeTableau(this, UniteGlycemie, UniteTension,
						UnitePoids, UniteTemperature, UniteActivite,
						UniteDistance, data, 0, nbligne);
				data.get(0).Imprimer(this, UniteGlycemie, UniteTension,
						UnitePoids, UniteTemperature, UniteActivite,
						UniteDistance, s);
			}
			break;

		case 400: // Suppression de l'enregistrement
			if (index >= 0 && index < data.size()) {
				data.get(index).Supprimer(getApplicationContext());
				Remplir(); // Rechargement de la donnée
			}
			break;
		default:
			// Ids not matched above, such as submenu headers added without an id, only record the
			// pressed position so that the next submenu choice can use it.
			lastpos = index;
			break;

		}
		return true;

	}

	void Remplir() {
		final TextView t1 = (TextView) findViewById(R.id.val1);
		t1.setTextColor(Color.WHITE);
		String s = getResources().getString(R.string.tableautitredate);
		t1.setText(s);

		final TextView t2 = (TextView) findViewById(R.id.val2);
		t2.setTextColor(Color.WHITE);
		s = getResources().getString(R.string.tableautitreheure);
		t2.setText(s);

		final TextView t3 = (TextView) findViewById(R.id.val3);
		t3.setTextColor(Color.WHITE);
		t3.setPadding(0, 0, 0, 0);
		t3.setGravity(Gravity.CENTER);
		s = getResources().getString(R.string.SYS);
		t3.setText(s);

		final TextView t4 = (TextView) findViewById(R.id.val4);
		t4.setTextColor(Color.WHITE);
		t4.setPadding(0, 0, 0, 0);
		t4.setGravity(Gravity.CENTER);
		s = getResources().getString(R.string.DIA);
		t4.setText(s);

		final TextView t5 = (TextView) findViewById(R.id.val5);
		t5.setTextColor(Color.WHITE);
		t5.setPadding(0, 0, 0, 0);
		t5.setGravity(Gravity.CENTER);
		s = getResources().getString(R.string.Pouls);
		t5.setText(s);

		// Charge les données
		data = new ArrayList<DataItem>();
		// Passes the same 1L used when saving and the tension type, filling data in place.
		BDD.LireValeurProfil(this, 1L, data, DataItem.TYPE_TENSIOMETRE, 2, false, 0, -1);
		if (data != null) {
			adapter = new MonoDataListAdapter(this, data, UniteGlycemie,
					UniteTension, UnitePoids, UniteTemperature, UniteActivite,
					UniteDistance, false);
			setListAdapter(adapter);
			getListView().setDivider(null);
			getListView().setDividerHeight(0);
			// Re-registered on each reload so that long presses on the rows keep opening the
			// context menu.
			registerForContextMenu(getListView());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each dialog once per id and then reuses it, so the button text is read
		// here only the first time each picker is opened.
		switch (id) {
		case TIME_DIALOG_DATEMESURE:
			final Button tp1;
			tp1 = (Button) findViewById(R.id.Datemesure);
			String Temp = tp1.getText().toString();
			Integer day = Integer.valueOf(Temp.substring(0, 2));
			// DatePickerDialog expects a zero-based month, hence the -1 on the dd/MM/yyyy text.
			Integer month = Integer.valueOf(Temp.substring(3, 5)) - 1;
			Integer year = Integer.valueOf(Temp.substring(6, 10));
			return new DatePickerDialog(this, mDateSetListenerDate, year,
					month, day);

		case TIME_DIALOG_HEUREMESURE:
			final Button tp2;
			tp2 = (Button) findViewById(R.id.Heuremesure);
			Temp = tp2.getText().toString();
			Integer hour = Integer.valueOf(Temp.substring(0, 2));
			Integer minute = Integer.valueOf(Temp.substring(3, 5));
			// The false flag shows a 12-hour picker, but onTimeSet receives hourOfDay from 0 to
			// 23, so the button keeps a 24-hour HH:mm.
			return new TimePickerDialog(this, mTimeSetListenerHeure, hour,
					minute, false);
		}

		return null;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListenerDate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Button tp = (Button) findViewById(R.id.Datemesure);
			String Temp = String
					.format(Locale.US, "%1$02d/%2$02d/%3$04d", day, (month + 1), year); // NON-NLS
			tp.setText(Temp);
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListenerHeure = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			Button tp = (Button) findViewById(R.id.Heuremesure);
			// Zero-padded HH:mm keeps the colon at index 2 for the substring calls in onClick and
			// onCreateDialog.
			String Temp = String.format(Locale.US, "%1$02d:%2$02d", hourOfDay, minuteOfHour); // NON-NLS
			tp.setText(Temp);
		}
	};
}
