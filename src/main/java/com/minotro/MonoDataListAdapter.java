/*
 * Binds DataItem measurements to list rows. getView inflates a row layout only when no recycled
 * view is passed in, then fills the date, the time, the source icons and up to three value columns
 * according to the item's device type. Each value goes through ObmeZa.ConvertirUnite with its
 * stored unit and a target unit code taken from the fields set in the constructor. The same codes
 * go to DataItem.CouleurValeur to colour some cells. The check icons and the top line are reset on
 * every call, so a reused row keeps nothing from its previous item.
 */
package com.minotro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class MonoDataListAdapter extends ArrayAdapter<DataItem> {
	private static final String	TAG	= "ObmeZa";
	private LayoutInflater		li;
	/**
	 * Target unit codes, set once in the constructor and read on every bind; nothing in this class
	 * changes them afterwards. UniteDistance is used only for the pedometer distance and is never
	 * passed to CouleurValeur.
	 */
	int	UniteGlycemie;
	int	UniteTension;
	int	UnitePoids;
    int UniteTemperature;
    int UniteActivite;
    int UniteDistance;
	/**
	 * Picks the landscape variant of both row layouts, but only when a row is inflated.
	 */
	boolean Paysage;
	private Activity activity;

	public MonoDataListAdapter(Activity context, List<DataItem> items, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, 
									int UniteActivite, int UniteDistance, boolean Paysage) {
		// Resource id 0 is passed because getView inflates its own layouts, and ArrayAdapter's
		// layout would only be used by the getView this class overrides.
		super(context, 0, items);
		
		li = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.UniteGlycemie = UniteGlycemie;
		this.UniteTension = UniteTension;
		this.UnitePoids = UnitePoids;
        this.UniteTemperature = UniteTemperature;
        this.UniteActivite=UniteActivite;
        this.UniteDistance=UniteDistance;
		this.Paysage = Paysage;
		
		this.activity=context;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Ids are list positions, so they shift when items are inserted or removed, which is why
	 * hasStableIds reports false.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		double		d1;

		DataItem item = getItem(position);

		// Ne remplir la vue que si nécessaire
		if (v == null) {
			// The layout is chosen from the item's type only here; a recycled view is used as it
			// is, whichever layout it was inflated from.
			if (item.getType()==DataItem.TYPE_CARDIO)
			{
				if (Paysage)
					v = li.inflate(R.layout.lignedatacardio_paysage, null);
				else
					v = li.inflate(R.layout.lignedatacardio, null);
			}
			else
			{
				if (Paysage)
					v = li.inflate(R.layout.lignedata_paysage, null);
				else
					v = li.inflate(R.layout.lignedata, null);
			}
			int[]	listid={R.id.logo, R.id.val1, R.id.val2, R.id.val3, R.id.val4, R.id.val5,R.id.check1,R.id.check2};
			// Runs only for freshly inflated rows, on the logo, the five text columns and both
			// check icons; reused rows keep what it applied when they were first built.
			ObmeZa.RectifierTaillePolice (activity, listid, true, v);
		}

		ImageView	NFC=(ImageView)v.findViewById(R.id.logo);
		ImageView	Bluetooth=(ImageView)v.findViewById(R.id.logobt);
		TextView	Date=(TextView)v.findViewById(R.id.val1);
		TextView	Heure=(TextView)v.findViewById(R.id.val2);
		TextView	Val1=(TextView)v.findViewById(R.id.val3);
		TextView	Val2=(TextView)v.findViewById(R.id.val4);
		TextView	Val3=(TextView)v.findViewById(R.id.val5);
		ImageView	Check1=(ImageView)v.findViewById(R.id.check1);
		ImageView   Check2=(ImageView)v.findViewById(R.id.check2);
		
		// Hidden on every bind, whatever state the layout starts in.
		View	LigneHaut=v.findViewById(R.id.h1);
		LigneHaut.setVisibility(View.GONE);
		
		// Création du layout des dates
		if (Date!=null)
		{
			// Day first, then month + 1, since the month field counts from zero; for example,
			// monthDay 5 and month 0 give "05/01/" followed by the year padded to four digits.
			String s=String.format(Locale.US, "%1$02d/%2$02d/%3$04d", item.GetTime().monthDay, item.GetTime().month+1, item.GetTime().year);
			Date.setText(s);
		}
		
		// Création du layout des heures
		if (Heure!=null)
		{
			String s=String.format(Locale.US, "%1$02d:%2$02d", item.GetTime().hour, item.GetTime().minute);
			Heure.setText(s);
		}

		if (NFC!=null)
			NFC.setVisibility(item.estNFC()?View.VISIBLE:View.INVISIBLE);
		if (Bluetooth!=null)
			Bluetooth.setVisibility(item.estBluetooth()?View.VISIBLE:View.INVISIBLE);
		
		// Both check icons start hidden on each bind because a recycled row keeps the visibility
		// set for its previous item; only the glucometer and thermometer branches show one again.
		if (Check1!=null)
			Check1.setVisibility(View.INVISIBLE);
		if (Check2!=null)
			Check2.setVisibility(View.INVISIBLE);
		
		String	s;

		// Zero decimals, so 119.6 shows as "120". All three slots are converted to UniteTension,
		// but only the first two get a background colour.
		if (item.getType()==DataItem.TYPE_TENSIOMETRE)
		{
			if (Val1!=null)
			{
				s=String.format(Locale.US, "%1$.0f", ObmeZa.ConvertirUnite(item.getVal(0), item.getUnite(0), UniteTension));
				Val1.setText(s);
				Val1.setBackgroundColor(item.CouleurValeur(0, activity, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite));
			}
			if (Val2!=null)
			{
				s=String.format(Locale.US, "%1$.0f", ObmeZa.ConvertirUnite(item.getVal(1), item.getUnite(1), UniteTension));
				Val2.setText(s);
				Val2.setBackgroundColor(item.CouleurValeur(1, activity, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite));
			}
			if (Val3!=null)
			{
				s=String.format(Locale.US, "%1$.0f", ObmeZa.ConvertirUnite(item.getVal(2), item.getUnite(2), UniteTension));
				Val3.setText(s);
			}
		}
		else if (item.getType()==DataItem.TYPE_PODOMETRE)
		{
			// La colonne de l'heure affiche la distance
			if (Heure!=null)
			{
				// The time column set above is overwritten here with slot 3 at one decimal, so
				// 2.36 becomes "2.4"; slots 1, 2 and 0 then fill the three value columns in that
				// order.
				d1=ObmeZa.ConvertirUnite(item.getVal(3),item.getUnite(3),UniteDistance);
				s=String.format(Locale.US, "%1$.1f", d1);
				Heure.setText(s);
			}
			if (Val1!=null)
			{
				d1=ObmeZa.ConvertirUnite(item.getVal(1),item.getUnite(1),ObmeZa.UNITE_ENERGIE_KCAL);
				s=String.format(Locale.US, "%1$.0f", d1);
				Val1.setText(s);
			}
			if (Val2!=null)
			{
				d1=ObmeZa.ConvertirUnite(item.getVal(2),item.getUnite(2),ObmeZa.UNITE_PAS);
				s=String.format(Locale.US, "%1$.0f", d1);
				Val2.setText(s);
			}
			if (Val3!=null)
			{
				d1=ObmeZa.ConvertirUnite(item.getVal(0),item.getUnite(0),ObmeZa.UNITE_PAS);
				s=String.format(Locale.US, "%1$.0f", d1);
				Val3.setText(s);
			}
		}
		else if (item.getType()==DataItem.TYPE_GLUCOMETRE)
		{
			if (Val1!=null)
			{
                // One decimal only when the target is not UNITE_GLUCO_MGDL: 5.55 shows as "5.6"
                // there, while under UNITE_GLUCO_MGDL 100.4 shows as "100".
                if (UniteGlycemie == ObmeZa.UNITE_GLUCO_MGDL )
                    s=String.format(Locale.US, "%1$.0f", ObmeZa.ConvertirUnite(item.getVal(0), item.getUnite(0), UniteGlycemie));
                else
	 				s=String.format(Locale.US, "%1$.1f", ObmeZa.ConvertirUnite(item.getVal(0), item.getUnite(0), UniteGlycemie));
				Val1.setText(s);
				Val1.setBackgroundColor(item.CouleurValeur(0, activity, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite));
			}
			if (Val2!=null)
			{
				Val2.setText("");
			}
			if (Val3!=null)
			{
				Val3.setText("");
			}
			// Slot 1 chooses the check icon: a value below 2.0, such as 1.0, shows Check1, and 2.0
			// or above shows Check2.
			if (item.getVal(1)<2.0)
			{
				if (Check1!=null)
					Check1.setVisibility(View.VISIBLE);
			}
			else
			{
				if (Check2!=null)
					Check2.setVisibility(View.VISIBLE);
			}
		}
		else if (item.getType()==DataItem.TYPE_THERMOMETRE)
		{
			if (Val1!=null)
			{
				s=String.format(Locale.US, "%1$.1f", ObmeZa.ConvertirUnite(item.getVal(0), item.getUnite(0), UniteTemperature));
				Val1.setText(s);
				Val1.setBackgroundColor(item.CouleurValeur(0, activity, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite));
			}
			if (Val2!=null)
			{
				Val2.setText("");
			}
			if (Val3!=null)
			{
				Val3.setText("");
			}
			// Same slot-1 rule as in the glucometer branch.
			if (item.getVal(1)<2.0)
			{
				if (Check1!=null)
					Check1.setVisibility(View.VISIBLE);
			}
			else
			{
				if (Check2!=null)
					Check2.setVisibility(View.VISIBLE);
			}
		}
		else if (item.getType()==DataItem.TYPE_BALANCE)
		{
			if (Val1!=null)
			{
				s=String.format(Locale.US, "%1$.1f", ObmeZa.ConvertirUnite(item.getVal(0), item.getUnite(0), UnitePoids));
				Val1.setText(s);
			}
			// A value of zero or below empties the column and makes its background transparent,
			// which clears any colour a recycled row carried. A positive value is shown to one
			// decimal and coloured by CouleurValeur for index 0.
			double IMC=item.IMC();
			if (IMC>0.0)
			{
				s=String.format(Locale.US, "%1$.1f", IMC);
				Val2.setText(s);
				Val2.setBackgroundColor(item.CouleurValeur(0, activity, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite));
			}
			else
			{
				Val2.setText("");
				Val2.setBackgroundColor(Color.TRANSPARENT);
			}
			
			if (Val3!=null)
			{
				s=String.format(Locale.US, "%1$.0f", ObmeZa.ConvertirUnite(item.getVal(1), item.getUnite(1), ObmeZa.UNITE_POURCENTGRAISSE));
				// A percentage that rounds to zero, such as 0.4, formats as "0" and is shown as
				// "N/A" instead.
				if (s.equals("0"))
					s="N/A";
				Val3.setText(s);
			}
		}
		else if (item.getType()==DataItem.TYPE_CARDIO)
		{
			if (Val1!=null)
			{
				// Only slot 0 is shown, converted to UNITE_POULS; the other two columns are
				// blanked.
				s=String.format(Locale.US, "%1$.0f", ObmeZa.ConvertirUnite(item.getVal(0), item.getUnite(0), ObmeZa.UNITE_POULS));
				Val1.setText(s);
				Val1.setBackgroundColor(item.CouleurValeur(0, activity, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite));
			}
			if (Val2!=null)
			{
				Val2.setText("");
			}
			if (Val3!=null)
			{
				Val3.setText("");			
			}
		}
		return v;
	}
}
