/*
 * Stand-in for the vendor's com.norvefen.android.bt.BTInfo, written from its callers: the connected
 * device that the commands put in every callback Bundle under "BTInfo".
 */
package com.norvefen.android.bt;

import android.os.Parcel;
import android.os.Parcelable;

public class BTInfo implements Parcelable {
	private final String sName;
	private final String sMacAddress;

	public BTInfo(String sName, String sMacAddress) {
		this.sName = sName;
		this.sMacAddress = sMacAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel aParcel, int iFlags) {
		aParcel.writeString(sName);
		aParcel.writeString(sMacAddress);
	}

	public static final Parcelable.Creator<BTInfo> CREATOR = new Parcelable.Creator<BTInfo>() {
		@Override
		public BTInfo createFromParcel(Parcel aParcel) {
			return new BTInfo(aParcel.readString(), aParcel.readString());
		}

		@Override
		public BTInfo[] newArray(int iSize) {
			return new BTInfo[iSize];
		}
	};
}
