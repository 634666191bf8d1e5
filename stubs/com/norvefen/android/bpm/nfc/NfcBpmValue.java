/*
 * Stand-in for the vendor's com.norvefen.android.bpm.nfc.NfcBpmValue, written from its caller
 * TraitementNfc: reads a blood-pressure monitor's NFC memory. The tag is already connected.
 *
 * Memory layout defined here. ISO 15693 (NfcV) tag, blocks of 4 bytes, each read with the READ
 * SINGLE BLOCK frame that TraitementNfc also sends: 0A 20 block 00 (block address on two bytes, low
 * first); the tag answers 00 and the block's 4 bytes. Bytes are unsigned binary.
 *   block 0: 42 50 4D memType ("BPM"); memType = record slots per user zone, 1 to 11.
 *   block 1: baseYear-2000, zone 0, zone 1, zone 2. A zone byte: bit 7 = full (every slot of the
 *            zone holds a reading, the next one overwrites the oldest), bits 0-6 = person index
 *            (the slot written next).
 *   slot s of zone z: 2 blocks from block 2 + (z * memType + s) * 2:
 *            year-baseYear, month, day, hour | minute, systolic, diastolic, pulse.
 * getDataObject gives the zone's readings oldest first: slots index..memType-1 then 0..index-1 when
 * full, else slots 0..index-1. The layout ends by block 0x43, so TraitementNfc's scale probe of
 * blocks 0x44-0x4F (decodeNDEF) never reads it: the tag answers those reads with the error 01 10
 * (block not available), giving product 0x10, which decodeNDEF rejects.
 * getHeaderObject gives null when block 0 does not start with "BPM" (glucose meter, scale).
 */
package com.norvefen.android.bpm.nfc;

import android.nfc.tech.NfcV;

import com.norvefen.android.bpm.WrongUserException;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class NfcBpmValue {
	private static final NfcBpmValue aInstance = new NfcBpmValue();

	public static NfcBpmValue getInstance() {
		return aInstance;
	}

	/** The 4 bytes of a block. */
	private static byte[] readBlock(NfcV aTag, int iBlock) throws IOException {
		byte[] aResponse = aTag.transceive(new byte[] {(byte)0x0A, (byte)0x20, (byte)iBlock, 0});
		if (aResponse[0] != 0)
			throw new IOException("block " + iBlock + " unreadable");
		return new byte[] {aResponse[1], aResponse[2], aResponse[3], aResponse[4]};
	}

	public BPHeader getHeaderObject(NfcV aTag) throws IOException {
		byte[] b = readBlock(aTag, 0);
		if (b[0] != 'B' || b[1] != 'P' || b[2] != 'M')
			return null;
		byte[] z = readBlock(aTag, 1);
		int[] iIndex = new int[3];
		boolean[] bFull = new boolean[3];
		for (int i = 0; i < 3; i++) {
			iIndex[i] = z[i + 1] & 0x7f;
			bFull[i] = (z[i + 1] & 0x80) != 0;
		}
		return new BPHeader(b[3] & 0xff, 2000 + (z[0] & 0xff), iIndex, bFull);
	}

	public ArrayList<BPRecord> getDataObject(NfcV aTag, int iMemType, int iUserZone, int iIndex, boolean bFull, int iBaseYear) throws IOException {
		if (iUserZone < 0 || iUserZone > 2)
			throw new WrongUserException("user zone " + iUserZone);
		ArrayList<BPRecord> aList = new ArrayList<BPRecord>();
		int iCount = bFull ? iMemType : iIndex;
		for (int i = 0; i < iCount; i++) {
			int iBlock = 2 + (iUserZone * iMemType + (bFull ? (iIndex + i) % iMemType : i)) * 2;
			byte[] a = readBlock(aTag, iBlock);
			byte[] b = readBlock(aTag, iBlock + 1);
			BPRecord aRecord = new BPRecord();
			aRecord.setDate(String.format(Locale.US, "%04d%02d%02d", iBaseYear + (a[0] & 0xff), a[1] & 0xff, a[2] & 0xff));
			aRecord.setTime(String.format(Locale.US, "%02d:%02d", a[3] & 0xff, b[0] & 0xff));
			aRecord.setSystolic(b[1] & 0xff);
			aRecord.setDiastolic(b[2] & 0xff);
			aRecord.setPulse(b[3] & 0xff);
			aList.add(aRecord);
		}
		return aList;
	}
}
