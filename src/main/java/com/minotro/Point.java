/*
 * Holds one point as a long X and a double Y, both zero by default.
 */
package com.minotro;

class Point {
	long X;
	double Y;
	
	public	Point()
	{
		X=0;
		Y=0.0;
	}
	
	public	Point(long x, double y)
	{
		X=x;
		Y=y;
	}
	
	public long getX()
	{
		return(X); 
	}
	
	public double getY()
	{
		return(Y);
	}

}
