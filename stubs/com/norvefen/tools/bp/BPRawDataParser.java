/*
 * Stand-in for the vendor's com.norvefen.tools.bp.BPRawDataParser, written from its callers
 * CommandRemoteStarting and CommandSetDeviceCurrentUser: hex text of raw bytes.
 */
package com.norvefen.tools.bp;

import java.util.Locale;

public class BPRawDataParser {

	/** Always two hex digits: "05" for 0x05, "A0" for 0xA0. */
	public static String getHex(byte b) {
		return String.format(Locale.US, "%02X", b & 0xff);
	}

	/** The first iLength bytes, as "A5 04". */
	public static String getHex(byte[] aData, int iLength) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < iLength; i++)
			s.append(i == 0 ? "" : " ").append(getHex(aData[i]));
		return s.toString();
	}
}
