/*
 * Holds two point totals, one for today and one overall, set through the constructor or the
 * setters. The no-argument constructor leaves both at 0.
 */
package com.quarolor.cedavoca.classes;

public class Points {
	
	private int fiToday;
	private int fiTotal;
	
	
	public Points()
	{
		
	}
	
	public Points(int aiToday, int aiTotal)
	{
		fiToday = aiToday;
		fiTotal = aiTotal;
	}
	
	public void setFiToday(int fiToday) {
		this.fiToday = fiToday;
	}

	public void setFiTotal(int fiTotal) {
		this.fiTotal = fiTotal;
	}

	public int getFiToday() {
		return fiToday;
	}
	public int getFiTotal() {
		return fiTotal;
	}
}
