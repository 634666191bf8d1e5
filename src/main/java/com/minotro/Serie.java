/*
 * Holds one chart data series: a label, a colour, unit and format settings, and a list of (X, Y)
 * points. Ajouter appends points and widens the running X and Y bounds, and the Corrige getters
 * turn those bounds into padded or interval-aligned axis limits. The EnCours pair is a separate X
 * window that callers set and read.
 */
package com.minotro;

import java.util.ArrayList;

class Serie
{
	String Format;
	String LibelleUnite;
	int Unite;
	long XmaxEnCours;
	long XminEnCours;
	String Libelle;
	int Couleur;
	private ArrayList<Point> data=null;
	long Xmin;
	long Xmax;
	double Ymin;
	double Ymax;
	double Intervalle;
	Serie(String libelle,int couleur)
	{
		Libelle=libelle;
		Couleur=couleur;
		data=new ArrayList<Point>();
		// Sentinel bounds: a first point whose X is at least 0 and whose Y is above -1 replaces
		// all four in Ajouter.
		Xmin=200000000000000L;
		Xmax=-1;
		Ymin=200000000000000d;
		Ymax=-1d;
		Intervalle=0d;
	}
	void setLibelleUnite(String libelle)
	{
		LibelleUnite=libelle;
	}
	String getLibelleUnite()
	{
		return LibelleUnite;
	}
	void setIntervalle(double intervalle)
	{
		Intervalle=intervalle;
	}
	void setFormat(String format)
	{
		Format=format;
	}
	double getIntervalle()
	{
		// With no interval set, this returns a quarter of the Y range: Ymin 2 and Ymax 10 give 2.
		if(Intervalle==0d)
			return (Ymax - Ymin)/4d;
		else
			return Intervalle;
	}
	
	void setUnite(int Unite)
	{
		this.Unite=Unite;
	}
	public int getUnite()
	{
		return Unite;
	}
	public String getLibelle()
	{
		return this.Libelle;
	}
	public String getFormat()
	{
		return this.Format;
	}
	int getCouleur()
	{
		return this.Couleur;
	}
	int size()
	{
		return data.size();
	}

	void Ajouter(long X, double Y)
	{
		Point p=new Point(X, Y);
		data.add(p);
		if(X<Xmin)
			Xmin=X;
		if(X>Xmax)
			Xmax=X;
		if(Y<Ymin)
			Ymin=Y;
		if(Y>Ymax)
			Ymax=Y;
	}
	long getX(int indice)
	{
		// Indices at or past the end give 0 instead of throwing, but a negative index still throws
		// from ArrayList.get.
		if(indice<data.size())
			return data.get(indice).getX();
		else
			return 0l;
	}
	double getY(int indice)
	{
		if(indice<data.size())
			return data.get(indice).getY();
		else
			return 0d;
	}
	public long getXmin()
	{
		// A single distinct X would give a zero-width range, so Xmin is moved down by one, and the
		// change stays in the field.
		if(Xmax==Xmin)
			Xmin-=1;
		return Xmin;
	}
	public double getYmin()
	{
		return Ymin;
	}
	public double getYminCorrige()
	{
		if(Ymax==Ymin)
			Ymin-=1;
		double val=0d;
		// Interval mode rounds Ymin down to a multiple and drops one more step: Ymin 12 with
		// interval 5 gives 2*5-5=5. Otherwise Ymin is padded by a tenth of the range, and results
		// below 0 become 0.
		if(Intervalle==0d)
			val=Ymin - ((Ymax - Ymin)/10d);
		else
			val=(((int)(Ymin / Intervalle)) * Intervalle) - (Intervalle);
		if(val>=0d)
			return val;
		return 0;
	}
	public long getXmax()
	{
		return Xmax;
	}
	public double getYmax()
	{
		return Ymax;
	}
	public double getYmaxCorrige()
	{
		// Ymax 23 with interval 5 gives 4*5+5=25, one step above the truncated multiple.
		if(Intervalle==0d)
			return Ymax + ((Ymax - Ymin)/10d);
		else
			return (((int)(Ymax / Intervalle))*Intervalle) + (1d*Intervalle); 
	}
	public void setXmin(long xmin)
	{
		Xmin=xmin;
	}
	public void setYmin(double ymin)
	{
		Ymin=ymin;
	}
	public void setXmax(long xmax)
	{
		Xmax=xmax;
	}
	public void setYmax(double ymax)
	{
		Ymax=ymax;
	}
	public long getXminEnCours()
	{
		return XminEnCours;
	}
	public long getXmaxEnCours()
	{
		return XmaxEnCours;
	}
	public void setXminEnCours(long xmin)
	{
		XminEnCours=xmin;
	}
	public void setXmaxEnCours(long xmax)
	{
		XmaxEnCours=xmax;
	}
}
