/*
 * Stand-in for the outside helper com.fromtw.android.tools.HexToInteger, written from its caller
 * CommandRemoteStarting (real-time pressure of a 0x54 packet).
 */
package com.fromtw.android.tools;

import java.util.Locale;

public class HexToInteger {

	/** The two hex digits of b & 0xff: "25" for 0x25, "0A" for 0x0A. */
	public static String getHexToString(byte b) {
		return String.format(Locale.US, "%02X", b & 0xff);
	}
}
