/*
 * Stand-in for the vendor's com.norvefen.android.bpm.WrongUserException, written from its callers:
 * NfcBpmValue.getDataObject throws it for a user zone the monitor does not have. Unchecked, as
 * TraitementNfc also catches it around the glucose meter's calls, which cannot throw it.
 */
package com.norvefen.android.bpm;

public class WrongUserException extends RuntimeException {

	public WrongUserException(String sMessage) {
		super(sMessage);
	}
}
