/*
 * Builds the visible rows for a list of measurement items and fills them with formatted values.
 * getView first decides whether a recycled row can be reused. It reuses the row only when the
 * holder cached in the view's tag matches the item's kind, date or data; otherwise it inflates a
 * new row and caches a fresh ViewHolder on it. It then writes text per item type and finally shows
 * or collapses optional widgets by setting their height to 0, WRAP_CONTENT or 35 pixels.
 * ObmeZa.EstVersionPodometre is read again while filling, so it must give the same answer as when
 * the row was inflated, because each branch touches fields that only one layout sets.
 */
package com.minotro;

import android.content.Context;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Lists measurements as rows, with a date separator row (type 0) ahead of groups of data rows.
 * Data rows use one of two layouts, chosen by ObmeZa.EstVersionPodometre, and the layout
 * decides which ViewHolder fields exist.
 */
public class DataListAdapter extends ArrayAdapter<DataItem> {

    /**
     * Log tag for the per-row debug trace written by getView.
     */
    private static final String TAG = "ObmeZa";

    /**
     * Obtained once in the constructor and reused for every row that has to be inflated.
     */
    private LayoutInflater inflater;
    private DisplayMetrics metrics;
    private Context context;
    /**
     * Read each time a row is bound rather than copied into the items, so a change to these codes
     * shows up on rows drawn afterwards.
     */
    int UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance;

    /**
     * The unit codes are positional: glycemia, blood pressure, weight, temperature, activity and
     * distance, in that order. Callers must pass them in this order,
     * because every label call forwards them the same way.
     */
    public DataListAdapter(Context context, List<DataItem> items, int UniteGlycemie, int UniteTension, int UnitePoids, int UniteTemperature, int UniteActivite, int UniteDistance, DisplayMetrics aMetrics) {
        // Resource id 0 is passed because getView inflates its own layouts and never relies on
        // ArrayAdapter's default row creation.
        super(context, 0, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.UniteGlycemie = UniteGlycemie;
        this.UniteTension = UniteTension;
        this.UnitePoids = UnitePoids;
        this.UniteTemperature = UniteTemperature;
        this.UniteActivite = UniteActivite;
        this.UniteDistance = UniteDistance;
        this.context = context;
        metrics = aMetrics;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        DataItem item = getItem(position);
        ViewHolder holder = null;
        // Traces the position, whether the item is a date separator, and whether Android offered a
        // recycled view.
        String s = String.format("Affichage de la ligne : %d %s/ %s", position, (item.getType() == DataItem.TYPE_RUPTUREDATE ? "Rupture !" : ""), (v == null ? "Vue nulle" : "Vue existante"));
        Log.d(TAG, s);
        // Si v est différent de null, on récupère les informations en cache
        if (v != null) {
            // The holder was stored on the view when it was inflated, so a recycled view always
            // carries one.
            holder = (ViewHolder) v.getTag();
            // Une ligne de date ne peut pas être recyclée en ligne de donnée, et inversement
            if (((item.getType() == DataItem.TYPE_RUPTUREDATE) && (holder.Date == null))
                    || ((item.getType() != DataItem.TYPE_RUPTUREDATE) && (holder.Date != null))) {
                // Detaches the unusable view without requesting a new layout pass. Clearing v then
                // forces inflation of the right layout below.
                parent.removeViewInLayout(v);
                v = null;
            }
        }
        if (v == null) {
            // Every field is assigned in each branch, so fields absent from the chosen layout are
            // explicitly null. The null checks in the fill stage depend on this.
            holder = new ViewHolder();
            switch (item.getType()) {
                case DataItem.TYPE_RUPTUREDATE: { // ligne de date
                    // Inflated with no parent, so the root's own layout_ attributes from the XML
                    // are not applied and the list supplies the row's parameters.
                    v = inflater.inflate(R.layout.lignedate, null);
                    holder.Date = (TextView) v.findViewById(R.id.valdate);
                    holder.Heure = null;
                    holder.Icone = null;
                    holder.Libelle = null;
                    holder.Icone2 = null;
                    holder.Libelle2 = null;
                    holder.Icone3 = null;
                    holder.Libelle3 = null;
                    holder.Icone4 = null;
                    holder.Libelle4 = null;
                    holder.Commentaire = null;
                    holder.NFC = null;
                    holder.Bluetooth = null;
                    holder.WARNING = null;
                    holder.Alerte = null;
                    holder.Date.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
                break;

                default: {
                    // The pedometer layout has four icon/value pairs plus the NFC and Bluetooth
                    // logos. The other layout has one pair plus comment, alert and warning
                    // widgets.
                    if (ObmeZa.EstVersionPodometre(context)) {
                        v = inflater.inflate(R.layout.lignedonnee_bw, null);
                        holder.Date = null;
                        holder.Heure = (TextView) v.findViewById(R.id.heure);
                        holder.Icone = (TextView) v.findViewById(R.id.icon1);
                        holder.Libelle = (TextView) v.findViewById(R.id.val1);
                        holder.Icone2 = (TextView) v.findViewById(R.id.icon2);
                        holder.Libelle2 = (TextView) v.findViewById(R.id.val2);
                        holder.Icone3 = (TextView) v.findViewById(R.id.icon3);
                        holder.Libelle3 = (TextView) v.findViewById(R.id.val3);
                        holder.Icone4 = (TextView) v.findViewById(R.id.icon4);
                        holder.Libelle4 = (TextView) v.findViewById(R.id.val4);
                        holder.Commentaire = null;
                        holder.NFC = (ImageView) v.findViewById(R.id.logonfc);
                        holder.Bluetooth = (ImageView) v.findViewById(R.id.logobt);
                        holder.WARNING = null;
                        holder.Alerte = null;
                    } else {
                        v = inflater.inflate(R.layout.lignedonnee, null);
                        holder.Date = null;
                        holder.Heure = (TextView) v.findViewById(R.id.heure);
                        holder.Icone = (TextView) v.findViewById(R.id.icon);
                        holder.Libelle = (TextView) v.findViewById(R.id.val);
                        holder.Commentaire = (TextView) v.findViewById(R.id.commentaire);
                        holder.NFC = (ImageView) v.findViewById(R.id.logonfc);
                        holder.Bluetooth = (ImageView) v.findViewById(R.id.logobt);
                        holder.Alerte = (TextView) v.findViewById(R.id.alerte);
                        holder.WARNING = (ImageView) v.findViewById(R.id.warning);
                        holder.Icone2 = null;
                        holder.Libelle2 = null;
                        holder.Icone3 = null;
                        holder.Libelle3 = null;
                        holder.Icone4 = null;
                        holder.Libelle4 = null;
                    }
                }
                break;
            }

            //On enregistre le holder dans la vue (mémoire cache)
            v.setTag(holder);
        }

        // Each case writes only the fields its row type uses. A type matched by no case leaves
        // whatever text a recycled row already held.
        switch (item.getType()) {
            case DataItem.TYPE_RUPTUREDATE: { // date
                // Mise à jour du champ date
                if (holder.Date != null) {
                    // Month names come from the default locale, while the numbers use Locale.US so
                    // the digits stay ASCII. For example, day 5 gives "05" and the year is padded
                    // to four digits.
                    String[] months = new DateFormatSymbols().getMonths();
                    // Shown instead of the date when formatting throws, for instance if the month
                    // value falls outside the months array.
                    s = "--";
                    try {
                        s = String.format(Locale.US, "%1$02d  %2$s  %3$04d", item.GetTime().monthDay, months[item.GetTime().month].toUpperCase(), item.GetTime().year);
                    } catch (Exception e) {
                    }

                    holder.Date.setText(s);
                }
            }
            break;
            case DataItem.TYPE_TENSIOMETRE: { // tension
                // Mise à jour du champ heure
                if (holder.Heure != null) {
                    // 24-hour time with two-digit fields: hour 7 and minute 5 give "07:05".
                    s = String.format(Locale.US, "%1$02d:%2$02d", item.GetTime().hour, item.GetTime().minute);
                    holder.Heure.setText(s);
                }

                // Mise à jour du champ texte 1
                if (holder.Libelle != null) {
                    s = item.LibelleValeur(context, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
                    holder.Libelle.setText(s);
                }

                // Mise à jour du champ icone 1
                if (holder.Icone != null) {
                    // Blood pressure rows show a fixed label rather than a unit looked up from the
                    // unit codes.
                    s = "SYS";
                    holder.Icone.setText(s);
                    holder.Icone.setBackgroundColor(item.COULEUR_TENSIOMETRE);
                }
            }
            break;
            case DataItem.TYPE_GLUCOMETRE: { // glycémie
                // Mise à jour du champ heure
                if (holder.Heure != null) {
                    s = String.format(Locale.US, "%1$02d:%2$02d", item.GetTime().hour, item.GetTime().minute);
                    holder.Heure.setText(s);
                }

                // Mise à jour du champ texte 1
                if (holder.Libelle != null) {
                    s = item.LibelleValeur(context, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
                    holder.Libelle.setText(s);
                }

                // Mise à jour du champ icone 1
                if (holder.Icone != null) {
                    // Only the glycemia unit code decides the label: MG when it equals
                    // UNITE_GLUCO_MGDL, MOL for any other code.
                    if (UniteGlycemie == ObmeZa.UNITE_GLUCO_MGDL) {
                        s = "MG";
                    } else {
                        s = "MOL";
                    }
                    holder.Icone.setText(s);
                    holder.Icone.setBackgroundColor(item.COULEUR_GLUCOMETRE);
                }
            }
            break;
            case DataItem.TYPE_THERMOMETRE: { // température
                // Mise à jour du champ heure
                if (holder.Heure != null) {
                    s = String.format(Locale.US, "%1$02d:%2$02d", item.GetTime().hour, item.GetTime().minute);
                    holder.Heure.setText(s);
                }

                // Mise à jour du champ texte 1
                if (holder.Libelle != null) {
                    s = item.LibelleValeur(context, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
                    holder.Libelle.setText(s);
                }

                // Mise à jour du champ icone 1
                if (holder.Icone != null) {
                    // Temperature rows label the icon with the uppercased name of the chosen
                    // temperature unit.
                    s = ObmeZa.DonneUnite(getContext(), UniteTemperature).toUpperCase();
                    holder.Icone.setText(s);
                    holder.Icone.setBackgroundColor(item.COULEUR_THERMOMETRE);
                }
            }
            break;
            case DataItem.TYPE_BALANCE: { // poids
                // Mise à jour du champ heure
                if (holder.Heure != null) {
                    s = String.format(Locale.US, "%1$02d:%2$02d", item.GetTime().hour, item.GetTime().minute);
                    holder.Heure.setText(s);
                }

                // In the pedometer layout a weight row fills three pairs: value index 0 with the
                // weight unit, 1 with GRAISSE and 2 with IMC. The fourth pair is collapsed further
                // down.
                if (ObmeZa.EstVersionPodometre(context)) {
                    // Mise à jour du champ texte 1
                    if (holder.Libelle != null) {
                        s = item.LibelleValeur_bw(context, 0, UnitePoids, UniteActivite, UniteDistance);
                        holder.Libelle.setText(s);
                    }

                    // Mise à jour du champ icone 1
                    if (holder.Icone != null) {
                        s = ObmeZa.DonneUnite(getContext(), UnitePoids).toUpperCase();
                        holder.Icone.setText(s);
                        holder.Icone.setBackgroundColor(item.COULEUR_BW_POIDS);
                    }

                    // Mise à jour du champ texte 2
                    if (holder.Libelle2 != null) {
                        s = item.LibelleValeur_bw(context, 1, UnitePoids, UniteActivite, UniteDistance);
                        holder.Libelle2.setText(s);
                    }

                    // Mise à jour du champ icone 2
                    if (holder.Icone2 != null) {
                        s = context.getResources().getString(R.string.GRAISSE);
                        holder.Icone2.setText(s);
                        holder.Icone2.setBackgroundColor(item.COULEUR_BW_IMC);
                    }

                    // Mise à jour du champ texte 3
                    if (holder.Libelle3 != null) {
                        s = item.LibelleValeur_bw(context, 2, UnitePoids, UniteActivite, UniteDistance);
                        holder.Libelle3.setText(s);
                    }

                    // Mise à jour du champ icone 3
                    if (holder.Icone3 != null) {
                        s = context.getResources().getString(R.string.IMC);
                        holder.Icone3.setText(s);
                        holder.Icone3.setBackgroundColor(item.COULEUR_BW_IMC);
                    }
                } else {
                    // Mise à jour du champ texte 1
                    if (holder.Libelle != null) {
                        // Outside the pedometer layout a weight row has a single pair and uses the
                        // general label with all six unit codes.
                        s = item.LibelleValeur(context, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
                        holder.Libelle.setText(s);
                    }

                    // Mise à jour du champ icone 1
                    if (holder.Icone != null) {
                        s = ObmeZa.DonneUnite(getContext(), UnitePoids).toUpperCase();
                        holder.Icone.setText(s);
                        holder.Icone.setBackgroundColor(item.COULEUR_BALANCE);
                    }
                }
            }
            break;
            case DataItem.TYPE_PODOMETRE: { // activité
                // In the pedometer layout an activity row fills all four pairs. The value indexes
                // appear in the order 2, 0, 1, 3, labelled APAS, PAS, the activity unit and the
                // distance unit.
                if (ObmeZa.EstVersionPodometre(context)) {
                    // Mise à jour du champ heure
                    if (holder.Heure != null) {
                        // The time text is replaced by an empty string before display, and the
                        // height stage then collapses the field for activity rows.
                        s = String.format(Locale.US, "%1$02d:%2$02d", item.GetTime().hour, item.GetTime().minute);
                        s = "";
                        holder.Heure.setText(s);
                    }

                    // Mise à jour du champ texte 1
                    if (holder.Libelle != null) {
                        s = item.LibelleValeur_bw(context, 2, UnitePoids, UniteActivite, UniteDistance);
                        holder.Libelle.setText(s);
                    }

                    // Mise à jour du champ icone 1
                    if (holder.Icone != null) {
                        s = context.getResources().getString(R.string.APAS);
                        holder.Icone.setText(s);
                        holder.Icone.setBackgroundColor(item.COULEUR_BW_PASACTIFS);
                    }

                    // Mise à jour du champ texte 2
                    if (holder.Libelle2 != null) {
                        s = item.LibelleValeur_bw(context, 0, UnitePoids, UniteActivite, UniteDistance);
                        holder.Libelle2.setText(s);
                    }

                    // Mise à jour du champ icone 2
                    if (holder.Icone2 != null) {
                        s = context.getResources().getString(R.string.PAS);
                        holder.Icone2.setText(s);
                        holder.Icone2.setBackgroundColor(item.COULEUR_BW_PAS);
                    }

                    // Mise à jour du champ texte 3
                    if (holder.Libelle3 != null) {
                        s = item.LibelleValeur_bw(context, 1, UnitePoids, UniteActivite, UniteDistance);
                        holder.Libelle3.setText(s);
                    }

                    // Mise à jour du champ icone 3
                    if (holder.Icone3 != null) {
                        s = ObmeZa.DonneUnite(getContext(), UniteActivite).toUpperCase();
                        holder.Icone3.setText(s);
                        holder.Icone3.setBackgroundColor(item.COULEUR_BW_CALORIE);
                    }

                    // Mise à jour du champ texte 4
                    if (holder.Libelle4 != null) {
                        s = item.LibelleValeur_bw(context, 3, UnitePoids, UniteActivite, UniteDistance);
                        holder.Libelle4.setText(s);
                    }

                    // Mise à jour du champ icone 4
                    if (holder.Icone4 != null) {
                        s = ObmeZa.DonneUnite(getContext(), UniteDistance).toUpperCase();
                        holder.Icone4.setText(s);
                        holder.Icone4.setBackgroundColor(item.COULEUR_BW_DISTANCE);
                    }
                } else {
                    // Mise à jour du champ heure
                    if (holder.Heure != null) {
                        // Same handling as the pedometer branch: the time shows empty text and is
                        // later collapsed to zero height.
                        s = String.format(Locale.US, "%1$02d:%2$02d", item.GetTime().hour, item.GetTime().minute);
                        s = "";
                        holder.Heure.setText(s);
                    }

                    // Mise à jour du champ texte 1
                    if (holder.Libelle != null) {
                        s = item.LibelleValeur(context, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
                        holder.Libelle.setText(s);
                    }

                    // Mise à jour du champ icone 1
                    if (holder.Icone != null) {
                        s = "CAL";
                        holder.Icone.setText(s);
                        holder.Icone.setBackgroundColor(item.COULEUR_PODOMETRE);
                    }
                }
            }
            break;
            case DataItem.TYPE_CARDIO: { // cardio
                // Mise à jour du champ heure
                if (holder.Heure != null) {
                    s = String.format(Locale.US, "%1$02d:%2$02d", item.GetTime().hour, item.GetTime().minute);
                    holder.Heure.setText(s);
                }

                // Mise à jour du champ texte 1
                if (holder.Libelle != null) {
                    s = item.LibelleValeur(context, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
                    holder.Libelle.setText(s);
                }

                // Mise à jour du champ icone 1
                if (holder.Icone != null) {
                    // Heart rate uses the fixed UNITE_POULS code, since no pulse unit is passed to
                    // the constructor.
                    s = ObmeZa.DonneUnite(getContext(), ObmeZa.UNITE_POULS).toUpperCase();
                    holder.Icone.setText(s);
                    holder.Icone.setBackgroundColor(item.COULEUR_CARDIO);
                }
            }
            break;
        }

        // Date rows skip this stage because their holder has none of these widgets.
        if (item.getType() != DataItem.TYPE_RUPTUREDATE) {
            if (ObmeZa.EstVersionPodometre(context)) {
                if (item.getType() == DataItem.TYPE_BALANCE) {
                    // Heights are set in both directions because rows are recycled. A weight row
                    // hides the unused fourth pair, and any other row restores it in case the view
                    // was last used by a weight row.
                    ViewGroup.LayoutParams lp = holder.Icone4.getLayoutParams();
                    lp.height = 0;
                    holder.Icone4.setLayoutParams(lp);

                    lp = holder.Libelle4.getLayoutParams();
                    lp.height = 0;
                    holder.Libelle4.setLayoutParams(lp);
                } else {
                    ViewGroup.LayoutParams lp = holder.Icone4.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.Icone4.setLayoutParams(lp);

                    lp = holder.Libelle4.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.Libelle4.setLayoutParams(lp);
                }
            } else {
                // Only the standard layout has the alert, warning and comment widgets. A null or
                // empty alert collapses both the alert text and the warning icon.
                String s1 = item.AlerteValeur(context, UniteGlycemie, UniteTension, UnitePoids, UniteTemperature, UniteActivite, UniteDistance);
                String s4;
                if (holder.Alerte != null)
                    holder.Alerte.setText(s1);
                ViewGroup.LayoutParams lp = holder.Alerte.getLayoutParams();
                if ((s1 != null) && (s1.length() > 0)) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    lp.height = 0;
                }
                holder.Alerte.setLayoutParams(lp);

                lp = holder.WARNING.getLayoutParams();
                if ((s1 != null) && (s1.length() > 0)) {
                    // Layout heights are raw pixels, so this 35 is not density-scaled and looks
                    // smaller on denser screens.
                    lp.height = 35;
                } else {
                    lp.height = 0;
                }
                holder.WARNING.setLayoutParams(lp);

                // The comment collapses to zero height when it is null or empty, so rows without
                // one take no extra space.
                s4 = item.getCommentaire();
                if (holder.Commentaire != null)
                    holder.Commentaire.setText(s4);
                lp = holder.Commentaire.getLayoutParams();
                if ((s4 != null) && (s4.length() > 0)) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    lp.height = 0;
                }
                holder.Commentaire.setLayoutParams(lp);
            }

            // Both data layouts contain the NFC and Bluetooth logos. Each one is shown at 35
            // pixels only when the item's matching flag is set.
            ViewGroup.LayoutParams lp = holder.NFC.getLayoutParams();
            if (item.estNFC()) {
                lp.height = 35;
            } else {
                lp.height = 0;
            }
            holder.NFC.setLayoutParams(lp);

            lp = holder.Bluetooth.getLayoutParams();
            if (item.estBluetooth()) {
                lp.height = 35;
            } else {
                lp.height = 0;
            }
            holder.Bluetooth.setLayoutParams(lp);

            // Activity rows hide the time entirely; every other data row shows it.
            lp = holder.Heure.getLayoutParams();
            if (item.getType() == DataItem.TYPE_PODOMETRE) {
                lp.height = 0;
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.Heure.setLayoutParams(lp);
        }

        return (v);
    }

    @Override
    public long getItemId(int position) {
        return (position);
    }

    @Override
    public boolean hasStableIds() {
        return (false);
    }

    /**
     * Widget references cached on each row through setTag, which spares repeated findViewById
     * calls. Only fields present in the inflated layout are non-null, and a non-null Date marks a
     * date separator row.
     */
    public static class ViewHolder {
        public TextView Libelle, Libelle2, Libelle3, Libelle4;
        public TextView Heure;
        public TextView Commentaire;
        public TextView Icone, Icone2, Icone3, Icone4;
        public TextView Date;
        public ImageView NFC, Bluetooth, WARNING;
        public TextView Alerte;
    }
}
