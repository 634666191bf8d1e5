// Stands in for the Sony NFC health-device library (com.sony.nfc): the base of its FeliCa (NfcF) devices.
// Byte format shared by these devices (numbers big-endian, unsigned):
// - Each 16-byte block is read by its own FeliCa Read Without Encryption, through NfcF.transceive, from
//   service 0x000B, with the tag's 8-byte id (IDm, Tag.getId()) in it:
//   command  10 06 <IDm 8 bytes> 01 0B 00 01 80 <block number>                       (16 bytes)
//   answer   1D 07 <IDm 8 bytes> 00 00 01 <block, 16 bytes>                           (29 bytes)
//   An answer shorter than 29 bytes, of another code than 07 or with status bytes other than 00 00 fails
//   the read.
// - Block 0, the header: [0] device kind (01 blood-pressure monitor, 02 glucose meter, 03 pedometer,
//   04 thermometer, 05 weighing scale), [1] number N of records, [2..15] per device (see its class).
// - Blocks 1..N: the records, one per block, per device. A record that starts with a date and time has
//   [0..1] year, [2] month 1-12, [3] day, [4] hour, [5] minute.
package com.sony.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcF;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

public abstract class FelicaTag extends NfcTag {

	protected final byte[] header;
	protected byte[][] records;

	protected FelicaTag(Tag tag, byte[] header) {
		super(tag);
		this.header = header;
	}

	/** Block 0 of a FeliCa tag, null when the tag is not one. */
	public static byte[] readHeader(Tag tag, NfcTagManager manager) throws IOException {
		if (NfcF.get(tag) == null)
			return null;
		return readBlocks(tag, manager, manager.type3SelectTimeout, 0, 1)[0];
	}

	@Override
	protected void read(NfcTagManager manager) throws IOException {
		records = readBlocks(tag, manager, manager.type3Timeout, 1, header[1] & 0xFF);
	}

	private static byte[][] readBlocks(Tag tag, NfcTagManager manager, int timeout, int first, int count)
			throws IOException {
		NfcF nfcf = NfcF.get(tag);
		for (int attempt = 0; ; attempt++) {
			try {
				nfcf.connect();
				break;
			} catch (IOException e) {
				if (attempt >= manager.type3SelectRetryCount)
					throw e;
			}
		}
		try {
			nfcf.setTimeout(timeout);
			byte[][] blocks = new byte[count][];
			for (int i = 0; i < count; i++) {
				byte[] command = new byte[16];
				command[0] = 16;
				command[1] = 0x06;
				System.arraycopy(tag.getId(), 0, command, 2, 8);
				command[10] = 1;
				command[11] = 0x0B;
				command[12] = 0;
				command[13] = 1;
				command[14] = (byte) 0x80;
				command[15] = (byte) (first + i);
				byte[] answer = transceive(nfcf, command, manager.type3RetryCount);
				if (answer.length < 29 || answer[1] != 0x07 || answer[10] != 0 || answer[11] != 0)
					throw new IOException("FeliCa read of block " + (first + i) + " refused");
				blocks[i] = Arrays.copyOfRange(answer, 13, 29);
			}
			return blocks;
		} finally {
			nfcf.close();
		}
	}

	private static byte[] transceive(NfcF nfcf, byte[] command, int retries) throws IOException {
		for (int attempt = 0; ; attempt++) {
			try {
				return nfcf.transceive(command);
			} catch (IOException e) {
				if (attempt >= retries)
					throw e;
			}
		}
	}

	/** The unsigned big-endian number of length bytes at offset. */
	protected static int number(byte[] b, int offset, int length) {
		int n = 0;
		for (int i = offset; i < offset + length; i++)
			n = (n << 8) | (b[i] & 0xFF);
		return n;
	}

	/** The date at the start of a record, with its hour and minute when time is true, else 00:00. */
	protected static Calendar date(byte[] record, boolean time) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(number(record, 0, 2), record[2] - 1, record[3], time ? record[4] : 0, time ? record[5] : 0);
		return c;
	}
}
