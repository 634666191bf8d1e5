/*
 * Stand-in for the vendor's com.norvefen.android.bgm.nfc.NfcBgmValue, written from its caller
 * TraitementNfc: reads a glucose meter's NFC memory. The tag is already connected.
 *
 * Memory layout defined here. ISO 15693 (NfcV) tag, blocks of 4 bytes, each read with the READ
 * SINGLE BLOCK frame that TraitementNfc also sends: 0A 20 block 00 (block address on two bytes, low
 * first); the tag answers 00 and the block's 4 bytes. Bytes are unsigned binary.
 *   block 0: 42 47 4D unit ("BGM"); unit 0 = mg/dL, other = mmol/L.
 *   block 1: records, offsets, 00, 00: records = number of readings, offsets = block of the first.
 *   reading r: 2 blocks from block offsets + 2 * r:
 *            year-2000, month, day, hour | minute, mg/dL high, mg/dL low, ACPC code.
 * The meter stores mg/dL only; getMMOL is mg/dL / 18.0182. mg/dL 4095 (0F FF) marks a reading
 * without value. A month outside 1-12 or a day outside 1-31 gives a null date, an hour above 23 or
 * a minute above 59 a null time. The layout ends by block 0x43 (offsets + 2 * records <= 0x44), so
 * TraitementNfc's scale probe of blocks 0x44-0x4F (decodeNDEF) never reads it: the tag answers those
 * reads with the error 01 10 (block not available), giving product 0x10, which decodeNDEF rejects.
 * getHeaderObject gives null when block 0 does not start with "BGM" (BP monitor, scale).
 */
package com.norvefen.android.bgm.nfc;

import android.nfc.tech.NfcV;

import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class NfcBgmValue {
	private static final NfcBgmValue aInstance = new NfcBgmValue();

	public static NfcBgmValue getInstance() {
		return aInstance;
	}

	/** The 4 bytes of a block. */
	private static byte[] readBlock(NfcV aTag, int iBlock) throws IOException {
		byte[] aResponse = aTag.transceive(new byte[] {(byte)0x0A, (byte)0x20, (byte)iBlock, 0});
		if (aResponse[0] != 0)
			throw new IOException("block " + iBlock + " unreadable");
		return new byte[] {aResponse[1], aResponse[2], aResponse[3], aResponse[4]};
	}

	public BGHeader getHeaderObject(NfcV aTag) throws IOException {
		byte[] b = readBlock(aTag, 0);
		if (b[0] != 'B' || b[1] != 'G' || b[2] != 'M')
			return null;
		byte[] c = readBlock(aTag, 1);
		return new BGHeader(b[3] & 0xff, c[0] & 0xff, c[1] & 0xff);
	}

	public ArrayList<BGRecord> getDataObject(NfcV aTag, int iRecords, int iOffsets) throws IOException {
		ArrayList<BGRecord> aList = new ArrayList<BGRecord>();
		for (int r = 0; r < iRecords; r++) {
			byte[] a = readBlock(aTag, iOffsets + 2 * r);
			byte[] b = readBlock(aTag, iOffsets + 2 * r + 1);
			int iMonth = a[1] & 0xff, iDay = a[2] & 0xff, iHour = a[3] & 0xff, iMinute = b[0] & 0xff;
			int iMGDL = (b[1] & 0xff) * 256 + (b[2] & 0xff);
			aList.add(new BGRecord(
					iMonth < 1 || iMonth > 12 || iDay < 1 || iDay > 31 ? null
							: String.format(Locale.US, "%04d%02d%02d", 2000 + (a[0] & 0xff), iMonth, iDay),
					iHour > 23 || iMinute > 59 ? null : String.format(Locale.US, "%02d:%02d", iHour, iMinute),
					iMGDL, iMGDL / 18.0182, b[3] & 0xff));
		}
		return aList;
	}
}
