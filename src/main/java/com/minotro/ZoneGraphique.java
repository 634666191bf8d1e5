/*
 * Draws a time-series chart of several measurement kinds into an off-screen bitmap and lets the
 * user zoom the time axis with a two-finger pinch. AjouteData stores one data list per measurement
 * kind and empties the series list. The next onDraw calls ComposeGraphique, which rebuilds the
 * series through MontageSerie when the list is empty, then draws the axes and scales, the curves,
 * and labelled markers through DessineMarqueurLabel and DonnePositionMarqueur. onTouchEvent writes
 * the pinch state (Centrage, LargeurDebut, LargeurFin, PinchEnCours), which ComposeGraphique reads
 * to narrow or widen each series' time range. Each Serie keeps a committed range
 * (XminEnCours/XmaxEnCours) beside the range being drawn, and the committed range changes only on
 * the redraw after a pinch ends.
 */
package com.minotro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ZoneGraphique extends View 
{

	float EPAISSEURCOURBE = 3;
	int GRADUATION_X = 4; 	// Nombre de graduations en abscisse
	int GRADUATION_Y = 4; 	// Nombre de graduations en ordonnee
	int MARGE_GAUCHE = 70; 	// Nombre de pixels de marge a gauche pour les axes
	int MARGE_DROITE = 85; 	// Nombre de pixels de marge a droite pour les axes
	int MARGE_HAUT = 50;    // Nombre de pixels de marge en haut 
	int MARGE_BAS = 40;     // Nombre de pixels de marge en bas
	int TAILLE_TEXTE_GRADUATION = 20;	// Taille des texte de la graduation
	int ANGLE_DATE = 0; //Orientation de la date sur l'axe des abscisses
	int ECARTEMENT_ORDONNEE = 60;  // Taille texte separation entre deux axes des ordonnees
	float TAILLEMARQUEUR = 7; 		// Taille en pixels du marqueur
	int EPAISSEURTRAITLABEL = 1; 	// Epaisseur en pixels du marqueur
	int LABELDEPORTX = 20; 			// Deport en X du label du marqueur
	int LABELDEPORTY = 10; 			// Deport en Y du label du marqueur
	int TAILLE_TEXTE_LABEL = 25; 	// Taille du label
	int MARGELABEL = 4; 			// Marge du label
	int LARGEURLEGENDE = 150; 		// Taille d'une info de la legende
	int MARGELEGENDE = 30; 			// Marge d'une info de la legende
	int DECALAGEDATE = 40;   		// Décalage horizontal de la date
	int MARGE_ORDONNEE = 10;    	// Marge ajustage ordonnee
	int MARGE_ABSCISSE = 10;    	// Marge ajustage abscisse
	boolean EchelleADroite = false; // Si l'echelle de droite doit s'afficher
	int NBMARQUEUR = 3; 			// Nombre de marqueur affiches
	
	/**
	 * When false, ComposeGraphique skips the axis lines, the scale values, the unit captions and
	 * most date labels, but still draws grid lines, curves and markers.
	 */
	boolean Echelle;
	
	private int UniteTension;
	private int UniteActivite;
	private int UniteGlycemie;
	private int UniteDistance;
	private int UnitePoids;
	private int UniteTemperature;

	/**
	 * Built lazily by MontageSerie. Its order decides the layout: index 0 owns the horizontal
	 * grid, the x axis and the left scale, and index 1 owns the right scale when EchelleADroite is
	 * set.
	 */
	private ArrayList <Serie> Listeserie =new ArrayList <Serie> ();
	/**
	 * Only a holder; ComposeGraphique resets all four edges to the view size minus the margins on
	 * each draw before anything reads it.
	 */
	Rect m_Rect= new Rect(0,0,getWidth(),getHeight());
	
    /**
     * One list per measurement kind, each null until AjouteData supplies it; MontageSerie builds
     * series only for the non-null ones.
     */
    private ArrayList<DataItem> m_dataTensiometre=null;
    private ArrayList<DataItem> m_dataGlucometre=null;
    private ArrayList<DataItem> m_dataThermometre=null;
    private ArrayList<DataItem> m_dataPodometre=null;
    private ArrayList<DataItem> m_dataImpedancemetre=null;
    private ArrayList<DataItem> m_dataCardio=null;
    
    Context m_context;
    public ZoneGraphique(Context context) 
    {
        super(context);
        m_context=context;
    }
    
    public ZoneGraphique(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        m_context=context;
    }
    
    /**
     * Recreated on every ComposeGraphique call at the view's current size, then copied to the
     * screen by onDraw.
     */
    Bitmap BitmapTravail;
    
    double m_Xmin,m_Xmax,m_Ymin,m_Ymax;
    
 
 
    /**
     * Replaces the list of one kind and keeps the lists already given for the other kinds, so the
     * chart can combine several kinds. Unite2 is read only for the pedometer kind, and no unit is
     * stored for the cardio kind. An unknown Type changes no list but still resets the state
     * below.
     */
    public void AjouteData(int Type,ArrayList<DataItem> data, int Unite, int Unite2)
    { 
       switch(Type)
       {
          case DataItem.TYPE_TENSIOMETRE:
             m_dataTensiometre = data;
             UniteTension = Unite;
             break;
          case DataItem.TYPE_PODOMETRE:
              m_dataPodometre=data;
        	  UniteActivite = Unite;
              UniteDistance = Unite2;
              break;
          case DataItem.TYPE_GLUCOMETRE:
              m_dataGlucometre=data;
              UniteGlycemie = Unite;
              break;
          case DataItem.TYPE_THERMOMETRE:
              m_dataThermometre=data;
              UniteTemperature= Unite;
              break;
          case DataItem.TYPE_BALANCE:
              m_dataImpedancemetre=data;
              UnitePoids = Unite;
              break;
          case DataItem.TYPE_CARDIO:
              m_dataCardio=data;
              break;
       }
       // Also cancels any zoom or pinch in progress so the new data is shown over its full time
       // range.
       Echelle = true;
       Centrage = 0;
       LargeurDebut = 0;
       LargeurFin = 0;
       PinchEnCours = false;
       // Empties the list so that the next ComposeGraphique call rebuilds every series from the
       // stored lists.
       Listeserie.removeAll(Listeserie);
    }
  
    public void SetEchelle(boolean echelle)
    {
       Echelle = echelle;   
    }
    
    /**
     * Turns the stored data lists into Serie objects in a fixed order: blood pressure, glucose,
     * temperature, pedometer, balance, cardio. Each block takes X as the item time in milliseconds
     * and Y from getVal, and starts the committed zoom range at the full data range.
     */
    void MontageSerie()
    {
    	String s;
    	if (m_dataTensiometre!=null)
	    {
            s=m_context.getResources().getString(R.string.Systole);
            Serie serie=new Serie(s,ObmeZa.DonneCouleur(ObmeZa.TYPE_SYSTOLE));
            serie.setIntervalle(10);
            serie.setLibelleUnite(ObmeZa.DonneUnite(m_context,UniteTension));
            serie.setFormat("%1$.0f");
            Listeserie.add(serie);
            
            // Index of the first series of this block; the block's later series follow it, so
            // offsetserie+m addresses value m of each item.
            int offsetserie=Listeserie.size()-1;
            
            s=m_context.getResources().getString(R.string.Diastole);
            Serie serie1=new Serie(s,ObmeZa.DonneCouleur(ObmeZa.TYPE_DIASTOLE));
            serie1.setLibelleUnite(ObmeZa.DonneUnite(m_context,UniteTension));
            serie1.setFormat("%1$.0f");
            serie1.setIntervalle(10);
            
            Listeserie.add(serie1);

            
	        // Each item feeds value 0 to the systole series and value 1 to the diastole series at
	        // the same time X.
	        for (int n=0;n<m_dataTensiometre.size();n++) 
	        {
	            for (int m=0;m<2;m++)
	            {
	            	long X= m_dataTensiometre.get(n).GetTime().toMillis(false);
	                double Y=m_dataTensiometre.get(n).getVal(m);
	           		Listeserie.get(offsetserie+m).Ajouter(X, Y);
	            }
	      	}
	        
	        // Calcul de l'ordonnee min
            double min=Listeserie.get(offsetserie+0).getYmin();
            if (min>Listeserie.get(offsetserie+1).getYmin())
            	min=Listeserie.get(offsetserie+1).getYmin(); 
            
            // Calcul de l'ordonnee max
            double max=Listeserie.get(offsetserie+0).getYmax();
            if (max<Listeserie.get(offsetserie+1).getYmax())
            	max=Listeserie.get(offsetserie+1).getYmax(); 
            
            // Both pressure series get the same Y limits so that they share one vertical scale.
            // For example, systole 110..150 and diastole 70..95 both become 70..150.
            Listeserie.get(offsetserie+0).setYmin(min);
            Listeserie.get(offsetserie+1).setYmin(min);
            Listeserie.get(offsetserie+0).setYmax(max);
            Listeserie.get(offsetserie+1).setYmax(max);
            // The committed range starts at the full data range, so the first zoom works from the
            // whole period.
            Listeserie.get(offsetserie+0).setXminEnCours(Listeserie.get(offsetserie+0).getXmin());
            Listeserie.get(offsetserie+1).setXminEnCours(Listeserie.get(offsetserie+1).getXmin());
            Listeserie.get(offsetserie+0).setXmaxEnCours(Listeserie.get(offsetserie+0).getXmax());
            Listeserie.get(offsetserie+1).setXmaxEnCours(Listeserie.get(offsetserie+1).getXmax());
	    }	
    	
    	if (m_dataGlucometre!=null)
	    {
            s=m_context.getResources().getString(R.string.glycemie);
            Serie serie=new Serie(s,ObmeZa.DonneCouleur(ObmeZa.TYPE_GLYCEMIE));
            serie.setLibelleUnite(ObmeZa.DonneUnite(m_context,UniteGlycemie));
            // mg/dL prints whole numbers. Other units print one decimal.
            if (UniteGlycemie==ObmeZa.UNITE_GLUCO_MGDL)
               serie.setFormat("%1$.0f");
            else
               serie.setFormat("%1$.1f");
            // mmol/L uses a scale step of 1 and every other glucose unit uses 10; ComposeGraphique
            // may enlarge the step later.
            if (UniteGlycemie==ObmeZa.UNITE_GLUCO_MMOLL)
               serie.setIntervalle(1);
            else
               serie.setIntervalle(10);
            Listeserie.add(serie);
            
            int offsetserie=Listeserie.size()-1;

	        for (int n=0;n<m_dataGlucometre.size();n++) 
	        {
	        	long X= m_dataGlucometre.get(n).GetTime().toMillis(false);
	            double Y=m_dataGlucometre.get(n).getVal(0);
	       		Listeserie.get(offsetserie).Ajouter(X, Y);
	      	}
	        
	        Listeserie.get(offsetserie+0).setXminEnCours(Listeserie.get(offsetserie+0).getXmin());
	        Listeserie.get(offsetserie+0).setXmaxEnCours(Listeserie.get(offsetserie+0).getXmax());
	    }

    	if (m_dataThermometre!=null)
	    {
            s=m_context.getResources().getString(R.string.temperature);
            Serie serie=new Serie(s,ObmeZa.DonneCouleur(ObmeZa.TYPE_TEMPERATURE));
            serie.setLibelleUnite(ObmeZa.DonneUnite(m_context,UniteTemperature));
            serie.setFormat("%1$.1f");
            // Celsius uses half-degree steps. The scale then prints one decimal, because the
            // interval is below 1.
            if (UniteTemperature==ObmeZa.UNITE_TEMPERATURE_CELSIUS)
               serie.setIntervalle(0.5);
            else
               serie.setIntervalle(1);
            
            Listeserie.add(serie);
            
            int offsetserie=Listeserie.size()-1;

	        for (int n=0;n<m_dataThermometre.size();n++) 
	        {
	        	long X= m_dataThermometre.get(n).GetTime().toMillis(false);
	            double Y=m_dataThermometre.get(n).getVal(0);
	       		Listeserie.get(offsetserie).Ajouter(X, Y);
	      	}
	        Listeserie.get(offsetserie+0).setXminEnCours(Listeserie.get(offsetserie+0).getXmin());
	        Listeserie.get(offsetserie+0).setXmaxEnCours(Listeserie.get(offsetserie+0).getXmax());
	    }

    	if (m_dataPodometre!=null)
	    {
            s=m_context.getResources().getString(R.string.Nombrepasactif);
            Serie serie1=new Serie(s,ObmeZa.DonneCouleur(8));
            serie1.setLibelleUnite(m_context.getResources().getString(R.string.UNITE_PAS));
            serie1.setFormat("%1$.0f");
            
            Listeserie.add(serie1);
            
            int offsetserie=Listeserie.size()-1;

            s=m_context.getResources().getString(R.string.Calorie);
            Serie serie2=new Serie(s,ObmeZa.DonneCouleur(ObmeZa.TYPE_ENERGIE));
            serie2.setLibelleUnite(ObmeZa.DonneUnite(m_context,UniteActivite));
            serie2.setFormat("%1$.0f");
            
            Listeserie.add(serie2);
            
            s=m_context.getResources().getString(R.string.Nombrepas);
            Serie serie3=new Serie(s,ObmeZa.DonneCouleur(7));
            serie3.setLibelleUnite(m_context.getResources().getString(R.string.UNITE_PAS));
            serie3.setFormat("%1$.0f");
            
            Listeserie.add(serie3);

	        // The three series are filled crosswise: item value 2 goes to the last series, value 0
	        // to the first, and value 1 to the middle (calorie) series.
	        for (int n=0;n<m_dataPodometre.size();n++) 
	        {
	        	for (int m=0;m<3;m++)
	        	{
		        	long X= m_dataPodometre.get(n).GetTime().toMillis(false);
		        	
		        	if (m==0)
		        	{
			            double Y=m_dataPodometre.get(n).getVal(2);
			            Listeserie.get(offsetserie+2).Ajouter(X, Y);
		        	}
		        	else if (m==2)
		        	{
			            double Y=m_dataPodometre.get(n).getVal(0);
			       		Listeserie.get(offsetserie+0).Ajouter(X, Y);
		        	}
		        	else
		        	{
			            double Y=m_dataPodometre.get(n).getVal(m);
			       		Listeserie.get(offsetserie+m).Ajouter(X, Y);
		        	}
	        	}
	      	}
	        // Turns on the right-hand scale, which ComposeGraphique draws for list index 1.
	        EchelleADroite=true;
	        
	        // Calcul de l'ordonnee min
            double min=Listeserie.get(offsetserie+0).getYmin();
            if (min>Listeserie.get(offsetserie+2).getYmin())
            	min=Listeserie.get(offsetserie+2).getYmin(); 
            
            // Calcul de l'ordonnee max
            double max=Listeserie.get(offsetserie+0).getYmax();
            if (max<Listeserie.get(offsetserie+2).getYmax())
            	max=Listeserie.get(offsetserie+2).getYmax(); 
            
            // The two step-count series (offsets 0 and 2) share Y limits so their curves are
            // comparable; the calorie series in between keeps its own limits.
            Listeserie.get(offsetserie+0).setYmin(min);
            Listeserie.get(offsetserie+2).setYmin(min);
            Listeserie.get(offsetserie+0).setYmax(max);
            Listeserie.get(offsetserie+2).setYmax(max);
            Listeserie.get(offsetserie+0).setXminEnCours(Listeserie.get(offsetserie+0).getXmin());
	        Listeserie.get(offsetserie+2).setXminEnCours(Listeserie.get(offsetserie+2).getXmin());
	        Listeserie.get(offsetserie+0).setXmaxEnCours(Listeserie.get(offsetserie+0).getXmax());
	        Listeserie.get(offsetserie+2).setXmaxEnCours(Listeserie.get(offsetserie+2).getXmax());
	        Listeserie.get(offsetserie+1).setXminEnCours(Listeserie.get(offsetserie+1).getXmin());
	        Listeserie.get(offsetserie+1).setXmaxEnCours(Listeserie.get(offsetserie+1).getXmax());
	        
	        // Stores twice the calorie maximum as its Ymax. For example, a peak of 500 becomes
	        // 1000, which widens that series' vertical range.
	        Listeserie.get(offsetserie+1).setYmax(Listeserie.get(offsetserie+1).getYmax()*2);
	    }	

    	if (m_dataImpedancemetre!=null)
	    {
            s=m_context.getResources().getString(R.string.Poids);
            Serie serie1=new Serie(s,ObmeZa.DonneCouleur(ObmeZa.TYPE_POIDS));
    		serie1.setLibelleUnite(ObmeZa.DonneUnite(m_context,UnitePoids));
            serie1.setFormat("%1$.1f");
            serie1.setIntervalle(2);
            
            Listeserie.add(serie1);
            
            int offsetserie=Listeserie.size()-1;
            
            s=m_context.getResources().getString(R.string.Pourcentgraisse);
            Serie serie2=new Serie(s,ObmeZa.DonneCouleur(ObmeZa.TYPE_GRAISSE));
    		serie2.setLibelleUnite(m_context.getResources().getString(R.string.UNITE_POURCENTGRAISSE));
            serie2.setFormat("%1$.0f");
            serie2.setIntervalle(10);
            
            Listeserie.add(serie2);
            
	        for (int n=0;n<m_dataImpedancemetre.size();n++) 
	        {
	            for (int m=0;m<2;m++)
	            {
		        	long X= m_dataImpedancemetre.get(n).GetTime().toMillis(false);
	                double Y=m_dataImpedancemetre.get(n).getVal(m);
	                Listeserie.get(offsetserie+m).Ajouter(X, Y);
	            }
	      	}
	        
	        EchelleADroite=true;
	        Listeserie.get(offsetserie+0).setXminEnCours(Listeserie.get(offsetserie+0).getXmin());
	        Listeserie.get(offsetserie+1).setXminEnCours(Listeserie.get(offsetserie+1).getXmin());
	        Listeserie.get(offsetserie+0).setXmaxEnCours(Listeserie.get(offsetserie+0).getXmax());
	        Listeserie.get(offsetserie+1).setXmaxEnCours(Listeserie.get(offsetserie+1).getXmax());
	    }
    	 
    	if (m_dataCardio!=null)
	    {
            s=m_context.getResources().getString(R.string.Pouls);
            Serie serie1=new Serie(s,ObmeZa.DonneCouleur(ObmeZa.TYPE_PULSATION));
            s=m_context.getResources().getString(R.string.UNITE_POULS);
            serie1.setLibelleUnite(s);
            serie1.setFormat("%1$.0f");
            
            Listeserie.add(serie1);
            // The call after add still reaches the stored series, because the list holds the same
            // object.
            serie1.setIntervalle(10); 
            int offsetserie=Listeserie.size()-1;

	        for (int n=0;n<m_dataCardio.size();n++) 
	        {
            	for (int m=0;m<1;m++)
	        	{
		        	long X= m_dataCardio.get(n).GetTime().toMillis(false);
	                double Y=m_dataCardio.get(n).getVal(m);
	                Listeserie.get(offsetserie+m).Ajouter(X, Y);
	        	}
	      	}
	        Listeserie.get(offsetserie+0).setXminEnCours(Listeserie.get(offsetserie+0).getXmin());
    	    Listeserie.get(offsetserie+0).setXmaxEnCours(Listeserie.get(offsetserie+0).getXmax());
	    }
    }
 
    
    /**
     * Horizontal centre of the pinch as a fraction of the plot width, measured from the left
     * margin. ComposeGraphique zooms only when it is above 0 and resets it to 0 once a zoom is
     * committed.
     */
    float Centrage;
    /**
     * Finger spread as a fraction of the plot width, at the start of the pinch and at the latest
     * move; their difference sets the zoom amount.
     */
    float LargeurDebut;
    float LargeurFin;
    boolean PinchEnCours; // Indique qu'un pinch est en cours
    
    TextView Information;
    
    /**
     * Draws the whole chart into a new bitmap in three passes over the series: axes, scales and
     * grid; then curves; then markers with labels. The passes share one Paint, so each pass sets
     * its colour, stroke and dash before drawing.
     */
    protected void ComposeGraphique() 
    {
        long Xmin,Xmax;
        double Ymin,Ymax;
        Paint peinture=new Paint(Paint.ANTI_ALIAS_FLAG);
        Time Date=new Time();
        int w,h; // Largeur et hauteur de la zone graphique
        Serie serie;

        // Dash of 3 pixels on and 5 off, used for all grid lines.
        DashPathEffect Pointile = new DashPathEffect(new float[] {3, 5}, 1);

        // Builds the series only when the list is empty, that is after AjouteData or on the first
        // draw.
        if (Listeserie.size()==0) 
        	MontageSerie();

        // Before layout the view has zero size; nothing is drawn then, and BitmapTravail keeps its
        // earlier value (null on the first draw).
        if (getWidth() != 0 && getHeight() != 0)
        {
            w = getWidth();
            h = getHeight();

            BitmapTravail = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

            Canvas canvas=new Canvas(BitmapTravail);

            // The plot area is the view minus the margins. For example, a 1000x440 view gives left
            // 70, top 50, right 915, bottom 400.
            m_Rect.right=w;
            m_Rect.bottom=h;
            m_Rect.top=0;
            m_Rect.left=0;

            peinture.setColor(Color.WHITE);
            //Le rectangle est rétréci et diminué
            m_Rect.left+=MARGE_GAUCHE;
            m_Rect.top+=MARGE_HAUT;
            m_Rect.right-=MARGE_DROITE;
            m_Rect.bottom-=MARGE_BAS;

            if (Echelle)
            {
            	canvas.drawLine(m_Rect.left,m_Rect.bottom,m_Rect.right,m_Rect.bottom,peinture);
            	canvas.drawLine(m_Rect.left,m_Rect.bottom,m_Rect.left,m_Rect.top,peinture);
             }

             peinture.setTextSize(TAILLE_TEXTE_GRADUATION);	
             
             // Trace les axes et les graduations
             for (int IndiceSerie=0;IndiceSerie<Listeserie.size();IndiceSerie++) 
             {
                 serie=Listeserie.get(IndiceSerie);

                 // Zoom branch: the range shown is rebuilt from the last committed range
                 // (XminEnCours/XmaxEnCours) on each pinch draw. NouvellePeriode is that span times
                 // the change in finger spread, halved. For example, a span of 1000 ms with
                 // LargeurDebut 0.2, LargeurFin 0.6 and Centrage 0.5 gives 200 ms, so the range
                 // becomes 100..900. Spreading the fingers narrows the range. Pinching them
                 // together makes NouvellePeriode negative and widens it. A Centrage of exactly 0
                 // skips zooming.
                 if (Centrage>0) 
             	 {
                	// Cas ou on effectue un agrandissement
                	
                	 // Copie la période en cours dans la periode ne fin
                 	serie.setXmin(serie.getXminEnCours());
                    serie.setXmax(serie.getXmaxEnCours());
                    
                    // Calcul la nouvelle période
    				long NouvellePeriode=(long)((serie.getXmax()-serie.getXmin())*(LargeurFin-LargeurDebut)/2f);
                    long Xmin2=serie.getXmin()+(long)(NouvellePeriode*Centrage);
                    long Xmax2=serie.getXmax()-(long)(NouvellePeriode*(1-Centrage));
            		serie.setXmin(Xmin2);
                    serie.setXmax(Xmax2);
                    
                    if (PinchEnCours==false)
                    {
                       	// Enregistre cette nouvelle période
                   		serie.setXminEnCours(Xmin2);
                        serie.setXmaxEnCours(Xmax2);
                    }
                 }

                 Xmin=serie.getXmin();
                 Xmax=serie.getXmax();
                 Ymin=serie.getYminCorrige();
                 Ymax=serie.getYmaxCorrige();
                 
                 // Ordonnees par defaut
                 double inter=serie.getIntervalle();
                 // Limits a scale to about 15 steps by multiplying the step by the rounded ratio.
                 // For example, range 0..400 with step 10 gives 40 steps, and 40/15 + 0.5
                 // truncates to 3, so the step becomes 30. The new step is stored in the series
                 // and so is kept for later draws.
                 if ((Ymax-Ymin)/inter>15)
                 {
                    inter=inter*(int)((Ymax-Ymin)/inter/15.0+0.5);
                    serie.setIntervalle(inter);
                 }

                 // A series whose corrected maximum is not above 0 gets no scale values, grid
                 // lines or unit caption.
                 if (Ymax>0)
                 {
                    String s;
                    // Values run from Ymin upward by the step while they stay at or below Ymax. A
                    // value maps to pixel top + (Ymax-v)/(Ymax-Ymin)*height; for example, with top
                    // 50, height 350 and range 0..100, v = 25 lands at y 312.
                    for (double v=Ymin;v<=Ymax;v=v+serie.getIntervalle()) 
                    {
                       if (IndiceSerie==0)
                       {
                          peinture.setColor(Color.LTGRAY);
                          peinture.setPathEffect(Pointile);
                          // Graduation horizontales
                          peinture.setStrokeWidth(1);
                          canvas.drawLine(m_Rect.left,m_Rect.top+(int)((Ymax-v)/(Ymax-Ymin)*(m_Rect.bottom-m_Rect.top)),m_Rect.right,m_Rect.top+(int)((Ymax-v)/(Ymax-Ymin)*(m_Rect.bottom-m_Rect.top)),peinture);
                       }
                       if (Echelle)
                       {
                          // Affichage text
                          if (serie.getIntervalle()>=1)
                             s=String.format(Locale.US,"%1$.0f",v);
                          else
                             s=String.format(Locale.US,"%1$.1f",v);
                          peinture.setColor(serie.getCouleur());
                          peinture.setPathEffect(null);
                          if (IndiceSerie==0)
                          {
                             // The value at Ymin is not written on the left scale; all the others
                             // are.
                             if (v>Ymin)
                                canvas.drawText(s,m_Rect.left-MARGE_GAUCHE+MARGE_ORDONNEE,m_Rect.top+(int)((Ymax-v)/(Ymax-Ymin)*(m_Rect.bottom-m_Rect.top))+10,peinture);
                          }
                          else if ((EchelleADroite==true)&&(IndiceSerie==1))
                          {
                          	// For index 1 the offset term is 0, so the right scale is written 5
                          	// pixels right of the plot edge.
                          	canvas.drawText(s,m_Rect.right-(IndiceSerie-1)*ECARTEMENT_ORDONNEE+5,m_Rect.top+(int)((Ymax-v)/(Ymax-Ymin)*(m_Rect.bottom-m_Rect.top))+10,peinture);
                          }
                       }
                    }
                    
                    if (Echelle) 
                    {
                        s=serie.getLibelleUnite();
                        peinture.setPathEffect(null);
                        peinture.setStrokeWidth(3);
                        if (IndiceSerie==0)
                        {
                        	canvas.save();
                            // Rotating by 90 degrees around the text origin writes the unit
                            // caption vertically along the axis.
                            canvas.rotate(90, m_Rect.left+TAILLE_TEXTE_GRADUATION/2, m_Rect.top+20);
                    	    canvas.drawText(s,m_Rect.left+TAILLE_TEXTE_GRADUATION/2,m_Rect.top+20,peinture); 
                    	    canvas.restore();
                            canvas.drawLine(m_Rect.left, m_Rect.top, m_Rect.left, m_Rect.bottom, peinture);
                    	   
                    	}    
                      	else if ((EchelleADroite==true)&&(IndiceSerie==1)) 
                        {
                           canvas.save();
                           canvas.rotate(90,m_Rect.right-(IndiceSerie-1)*ECARTEMENT_ORDONNEE-TAILLE_TEXTE_GRADUATION,m_Rect.top+20);
                           canvas.drawText(s,m_Rect.right-(IndiceSerie-1)*ECARTEMENT_ORDONNEE-TAILLE_TEXTE_GRADUATION,m_Rect.top+20,peinture);
                           canvas.restore();
                           canvas.drawLine(m_Rect.right-(IndiceSerie-1)*ECARTEMENT_ORDONNEE,m_Rect.top,m_Rect.right-(IndiceSerie-1)*ECARTEMENT_ORDONNEE,m_Rect.bottom,peinture); 
                        }   
                     }
                  }

                  if (IndiceSerie==0)
                  {
                     if (Xmax>0) 
                     {
                        // Four equal steps across the first series' time range; a step of 0 is
                        // raised to 1 so the loop always advances.
                        long Delta=(Xmax-Xmin)/GRADUATION_X;
                        if (Delta==0)
                      	    Delta=1;   
                        
                        // Each tick gets a dashed vertical line at left +
                        // (i-Xmin)/(Xmax-Xmin)*width.
                        for (long i=Xmin;i<=Xmax;i+=Delta) 
                        {
                           peinture.setColor(Color.GRAY);
                           peinture.setPathEffect(Pointile);
                           peinture.setStrokeWidth(1);
                           canvas.drawLine(m_Rect.left+(int)(((double)(i-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left)), m_Rect.top, m_Rect.left+(int)(((double)(i-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left)),m_Rect.bottom, peinture);
                           // With the scale shown, every tick gets a date. Without it, only ticks
                           // in [Xmin+Delta, Xmin+2*Delta) or [Xmin+3*Delta, Xmin+4*Delta) get
                           // one, which are the 2nd and 4th ticks.
                           if (Echelle)
                           {
                              Date.set(i);
                              String s;
                              // Below one day of range (86,400,000 ms), the first tick shows date
                              // and time and later ticks show only hh:mm; a longer range shows
                              // dates only. Time.month counts from 0, hence the +1.
                              if ((Xmax-Xmin)<86400*1000) 
                              {
                                 if (i==Xmin)
                                    s=String.format(Locale.US,"%1$02d/%2$02d/%3$04d %4$02d:%5$02d",Date.monthDay,Date.month+1,Date.year,Date.hour,Date.minute);
                                 else
                                    s=String.format(Locale.US,"%1$02d:%2$02d",Date.hour,Date.minute);
                              }   
                              else
                                 s=String.format(Locale.US,"%1$02d/%2$02d/%3$04d",Date.monthDay,Date.month+1,Date.year);
                              peinture.setColor(Color.BLACK);
                              peinture.setPathEffect(null);
                              
                               // Affiche la date
                              canvas.save();
                              canvas.rotate(ANGLE_DATE,m_Rect.left+(int)(((double)(i-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left))-DECALAGEDATE, (float)m_Rect.bottom+(float)TAILLE_TEXTE_GRADUATION+MARGE_ABSCISSE);
                              canvas.drawText(s,m_Rect.left+(int)(((double)(i-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left)) -DECALAGEDATE,m_Rect.bottom+TAILLE_TEXTE_GRADUATION+MARGE_ABSCISSE,peinture);
                              canvas.restore();
                          } 
                          else
                             if (((i>=(Xmin+Delta))&&(i<(2*Delta+Xmin)))||((i>=(3*Delta+Xmin))&&(i<(4*Delta+Xmin))))  
                             {
                                Date.set(i);
                                String s;
                                if ((Xmax-Xmin)<86400*1000) 
                                {
                                    if (i==Xmin)
                                        s=String.format(Locale.US,"%1$02d/%2$02d/%3$04d %4$02d:%5$02d",Date.monthDay,Date.month+1,Date.year,Date.hour,Date.minute);
                                    else
                                        s=String.format(Locale.US,"%1$02d:%2$02d",Date.hour,Date.minute);
                                }   
                                else
                                    s=String.format(Locale.US,"%1$02d/%2$02d/%3$04d",Date.monthDay,Date.month+1,Date.year);
                                
                                peinture.setColor(Color.BLACK);
                                peinture.setPathEffect(null);
                                
                                // Affiche la date
                                canvas.save();
                                canvas.rotate(ANGLE_DATE,m_Rect.left+(int)(((double)(i-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left))-DECALAGEDATE, (float)m_Rect.bottom+(float)TAILLE_TEXTE_GRADUATION+MARGE_ABSCISSE);
                                canvas.drawText(s,m_Rect.left+(int)(((double)(i-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left)) -DECALAGEDATE,m_Rect.bottom+TAILLE_TEXTE_GRADUATION+MARGE_ABSCISSE,peinture);
                                canvas.restore();
                             }

                        }
                     }
                     // Redraws the x axis over the dashed tick lines, using the paint left by the
                     // last tick step.
                     canvas.drawLine(m_Rect.left, m_Rect.bottom, m_Rect.right, m_Rect.bottom, peinture);
                  }

           } 
           // Once committed, the new range is kept as it is: later redraws zoom no more.
           if (PinchEnCours==false)
              Centrage=0;

           // Trace la courbe
           for (int IndiceSerie=0;IndiceSerie<Listeserie.size();IndiceSerie++) 
           {
              serie=Listeserie.get(IndiceSerie);
              Xmin=serie.getXmin();
              Xmax=serie.getXmax();
              Ymin=serie.getYminCorrige();
              Ymax=serie.getYmaxCorrige();
              int color=serie.getCouleur();
              
              // The clip is never restored, so it applies to every later drawing on this canvas,
              // including the markers and their labels.
              peinture.setPathEffect(null);

              // Clipe pour ne pas depasse les axes du graphique
              canvas.clipRect(m_Rect);
              // A series needs at least two points to draw a segment; each segment joins point n
              // to point n+1 using the same mapping as the scales.
              if (serie.size()>1) 
              {
                 peinture.setColor(color);
                 peinture.setStrokeWidth(EPAISSEURCOURBE);
                 for (int n=0;n<serie.size()-1;n++)
                 {
                    int x1=m_Rect.left+(int)(((serie.getX(n)-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left));
                    int y1=m_Rect.top+(int)((Ymax-serie.getY(n))/(Ymax-Ymin)*(m_Rect.bottom-m_Rect.top));
                    int x2=m_Rect.left+(int)(((serie.getX(n+1)-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left));
                    int y2=m_Rect.top+(int)((Ymax-serie.getY(n+1))/(Ymax-Ymin)*(m_Rect.bottom-m_Rect.top));
                    canvas.drawLine(x1,y1,x2,y2,peinture);
                 }
              }
           }
           
           // Trace les marqueurs
           int x_Marqueur[][]=new int [Listeserie.size()][NBMARQUEUR+1];
           // One row per series and one slot per marker position. The arrays are shared across
           // series so that DonnePositionMarqueur can move a label away from labels already placed
           // by earlier series at the same slot.
           int y_Marqueur[][]=new int [Listeserie.size()][NBMARQUEUR+1];
           for (int IndiceSerie=0;IndiceSerie<Listeserie.size();IndiceSerie++) 
           {
              serie=Listeserie.get(IndiceSerie);
              Xmin=serie.getXmin();
              Xmax=serie.getXmax();
              Ymin=serie.getYminCorrige();
              Ymax=serie.getYmaxCorrige();
              int color=serie.getCouleur();
              peinture.setPathEffect(null);
              if (serie.size()>1) 
              {
                 // Marks which slots of this series already have a labelled marker.
                 boolean Marqueur[] = new boolean[NBMARQUEUR+1];
                 // Initialise les marqueurs
                 for (int n=0;n<=NBMARQUEUR;n++)
                 {
                    Marqueur[n]=false;
                    x_Marqueur[IndiceSerie][n]=0;
                    y_Marqueur[IndiceSerie][n]=0;
                 }    
                 peinture.setColor(color);
                 for (int n=0;n<serie.size()-1;n++)
                 {
                    int x1=m_Rect.left+(int)(((serie.getX(n)-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left));
                    int y1=m_Rect.top+(int)((Ymax-serie.getY(n))/(Ymax-Ymin)*(m_Rect.bottom-m_Rect.top));
                    int x2=m_Rect.left+(int)(((serie.getX(n+1)-Xmin)/(double)(Xmax-Xmin))*(m_Rect.right-m_Rect.left));
                    int y2=m_Rect.top+(int)((Ymax-serie.getY(n+1))/(Ymax-Ymin)*(m_Rect.bottom-m_Rect.top));
                    // Splits the time range into NBMARQUEUR bands. For example, with 3 bands a
                    // point at 40% of the range gives pos 1.2, so slot 1. Only a point exactly at
                    // Xmax reaches slot 3.
                    double pos=(double)(serie.getX(n)-Xmin)/(double)(Xmax-Xmin)*NBMARQUEUR;
                    if (((int)pos>=0)&&((int)pos<=NBMARQUEUR))
                    {
                       // The first point in each slot gets a marker with a label, and later points
                       // in the same slot get only a circle. When the point before the last passes
                       // the range check, the last point also gets a labelled marker in slot
                       // NBMARQUEUR.
                       if (Marqueur[(int)pos]==false) 
                       {
                          Marqueur[(int)pos]=true;
                          DessineMarqueurLabel(canvas,x1,y1,serie,n,(int)pos,color,peinture,true, x_Marqueur, y_Marqueur,IndiceSerie);
                       }
                       else
                          DessineMarqueurLabel(canvas,x1,y1,serie,n,(int)pos,color,peinture,false, x_Marqueur, y_Marqueur,IndiceSerie);
                       // Dernier marqueur  
                       if (n==serie.size()-2)
                          DessineMarqueurLabel(canvas,x2,y2,serie,n+1,NBMARQUEUR,color,peinture,true, x_Marqueur, y_Marqueur,IndiceSerie);
                    }
                 }
              }
           }    
        }
   }
 
   /**
    * Moves the label position stored for series indice at slot pos away from its marker: 60 px
    * left for the last slot, 20 px left for the one before it, 20 px right otherwise, and 10 px up
    * unless that goes above MARGE_HAUT. It then shifts the label vertically until it is clear of
    * earlier series' labels at the same slot.
    */
   void DonnePositionMarqueur(int [][] x,int [][] y,int indice, int pos)
   {
      boolean ok=false;
      int sens=-1;
      
      if (pos==NBMARQUEUR)
         x[indice][pos]=x[indice][pos]-LABELDEPORTX*3;
      else if (pos==NBMARQUEUR-1)
         x[indice][pos]=x[indice][pos]-LABELDEPORTX;
      else
         x[indice][pos]=x[indice][pos]+LABELDEPORTX;
      y[indice][pos]=y[indice][pos]-LABELDEPORTY;
      if (y[indice][pos]<MARGE_HAUT)
         y[indice][pos]=y[indice][pos]+LABELDEPORTY;   

      // Restarts the scan after any move, because a move can create an overlap with a series
      // already checked.
      while (ok==false)
      {
         ok=true;
         int decal=TAILLE_TEXTE_LABEL*2;
         for (int  i=0;i<indice;i++)
         {
            // An overlap is a gap of at most 25 px (half of twice the label text size). The label
            // moves 50 px upward first. For example, with y 200 against an earlier label at 190, y
            // becomes 150.
            if (((y[indice][pos]<=y[i][pos]+decal/2)&&(y[indice][pos]>=y[i][pos]-decal/2)))
            {
               y[indice][pos]=y[indice][pos]+decal*sens;
               // Once a move would go above the top margin, the direction turns downward for the
               // rest of the search and 100 px is added, which puts the label 50 px below where it
               // was before that move.
               if (y[indice][pos]<MARGE_HAUT)
               {
                  sens=1;
                  y[indice][pos]=y[indice][pos]+decal*sens*2;
               }   
               ok=false;
            }
         }
      }
   }
   
   /**
    * Draws a filled circle at the point. When AfficherValeur is set, it also stores the point,
    * places the label through DonnePositionMarqueur, draws a leader line and writes the label in
    * white on a box of the series colour. It leaves the shared Paint with stroke width
    * EPAISSEURTRAITLABEL and text size TAILLE_TEXTE_LABEL, and with the colour it had on entry.
    */
   void DessineMarqueurLabel(Canvas canvas,int x, int y, Serie serie, int indice,int pos, int color, Paint peinture, boolean AfficherValeur, int xmarqueur[][], int ymarqueur[][], int IndiceSerie)
   {
      Rect bounds = new Rect();

      peinture.setStrokeWidth(EPAISSEURTRAITLABEL);
      canvas.drawCircle(x,y,TAILLEMARQUEUR,peinture);
      if (AfficherValeur)
      {
         String s;
         xmarqueur[IndiceSerie][pos]=x;
         ymarqueur[IndiceSerie][pos]=y;
         DonnePositionMarqueur(xmarqueur,ymarqueur,IndiceSerie,pos);
         canvas.drawLine(x,y,xmarqueur[IndiceSerie][pos],ymarqueur[IndiceSerie][pos],peinture);
         // The first labelled point of the series (slot 0, item 0) shows the series name instead
         // of its value.
         if ((pos==0)&&(indice==0))
            s=serie.getLibelle(); 
         else 
            s=String.format(Locale.US,serie.getFormat(),serie.getY(indice));

         peinture.setTextSize(TAILLE_TEXTE_LABEL);
         // The bounds come relative to the text baseline origin, so offsetting them by the label
         // position and growing them by 4 px on each side gives a box around the drawn text.
         peinture.getTextBounds(s,0,s.length(),bounds);
         bounds.offset(xmarqueur[IndiceSerie][pos],ymarqueur[IndiceSerie][pos]);
         bounds.inset(-MARGELABEL,-MARGELABEL);
         canvas.drawRect(bounds,peinture);
         peinture.setColor(Color.WHITE);
         canvas.drawText(s,xmarqueur[IndiceSerie][pos]+1,ymarqueur[IndiceSerie][pos]-1,peinture);
         peinture.setColor(color);
      }
   }

   /**
    * Draws legend entry number indice as a 150 px line with a circle in its middle and the label
    * below it. Entries are spaced 180 px apart, so entry 2 starts at x+360, and the line sits 20
    * px below y.
    */
   void DessineLegende(Canvas canvas, int x, int y,int indice, String libelle, int color,Paint peinture)
   {

      peinture.setStrokeWidth(EPAISSEURCOURBE);
      
      // Dessine le trait, le cercle
      int x1=x+(LARGEURLEGENDE+MARGELEGENDE)*indice;
      int y1 = y+MARGE_BAS/2;
      canvas.drawLine(x1,y1,LARGEURLEGENDE+x1,y1,peinture); 
      canvas.drawCircle(LARGEURLEGENDE/2+x1,y1,TAILLEMARQUEUR,peinture);
      
      // Dessine le texte
      peinture.setTextSize(TAILLE_TEXTE_LABEL);
      canvas.drawText(libelle,x1,TAILLE_TEXTE_LABEL+y1+MARGELABEL,peinture);
      peinture.setColor(color);
   }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas)
    {
        Paint peinture=new Paint();

        super.onDraw(canvas);
        // The bitmap is rebuilt on each draw so that the current pinch state and view size take
        // effect.
        ComposeGraphique();
        if (BitmapTravail!=null)
           canvas.drawBitmap(BitmapTravail,0,0,peinture);    
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	// Masking removes the pointer index bits, so moves are told apart from every other action
    	// whatever finger caused it.
    	switch (event.getAction() & MotionEvent.ACTION_MASK) 
   	    {
	       case MotionEvent.ACTION_MOVE:
	            if (event.getPointerCount() == 2) 
	            {
	       		   float largeur=getWidth()-MARGE_GAUCHE-MARGE_DROITE;
	        	   // The first two-finger move only records the pinch start. For example, fingers
	        	   // at 170 and 370 in a 1000 px wide view give a plot width of 845, a centre of
	        	   // 200 and Centrage and LargeurDebut of about 0.237.
	        	   if (PinchEnCours==false) 
	               {
	                   // PINCH  
	        		   PinchEnCours=true;
                       // Récupère la coordonnee du centre
	      	    	   float x0 = event.getX(0);
	      	    	   float x1 = event.getX(1);
	      	    	   float centre;
	      	    	   if (x1>x0)
	      	              centre=(x1-x0)/2+x0-MARGE_GAUCHE;
	      	    	   else
	      	              centre=(x0-x1)/2+x1-MARGE_GAUCHE;
	      	    	   Centrage=centre/largeur; // Coordonnée du centre en pourcentage par rapport au debut de la graduation
	      	    	   // The square root of the square is the absolute distance between the two
	      	    	   // fingers.
	      	    	   LargeurDebut=FloatMath.sqrt((x1-x0)*(x1-x0))/largeur;
	      	    	   // Until a later move, the end spread is the start spread: no zoom.
	      	    	   LargeurFin=LargeurDebut;
	                } 
	                else 
	                {
	         	       float x0 = event.getX(0);
	       	    	   float x1 = event.getX(1);
	                   // Later two-finger moves update only the current spread and redraw; because
	                   // PinchEnCours is still true, that redraw shows the zoom without committing
	                   // it.
	                   LargeurFin=FloatMath.sqrt((x1-x0)*(x1-x0))/largeur;
		               requestLayout();
		               invalidate();
	                }
	            }	   
			break;
	        default :
	        	// Any action other than a move, such as a finger lifting, ends the pinch. The
	        	// redraw it requests then commits the zoomed range, because PinchEnCours is now
	        	// false.
	        	if (PinchEnCours==true)
	        	{
	        	   PinchEnCours=false;
	               String s="Zoom = " + (LargeurFin/LargeurDebut) + " Centre ="+Centrage;
	               Log.d("PINCH !", s);
	               requestLayout();
	  		       invalidate();
	        	}		
	         break;
	        }
	        // Consuming every event keeps the later moves of the gesture coming to this view.
	        return true;
    } 
}
