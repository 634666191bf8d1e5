// Stands in for the Sony NFC health-device library (com.sony.nfc): one day of the pedometer.
package com.sony.nfc.pedometer;

import java.util.Calendar;

public class PedometerData {

	private final Calendar date;
	private final int step;
	private final int activeStep;
	private final int calorie;

	PedometerData(Calendar date, int step, int activeStep, int calorie) {
		this.date = date;
		this.step = step;
		this.activeStep = activeStep;
		this.calorie = calorie;
	}

	public Calendar getDate() {
		return date;
	}

	public int getStep() {
		return step;
	}

	public int getActiveStep() {
		return activeStep;
	}

	/** Calories in cal. */
	public int getCalorie() {
		return calorie;
	}
}
