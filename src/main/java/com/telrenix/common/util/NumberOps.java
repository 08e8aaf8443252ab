/*
 * Static helpers that assemble big- or little-endian byte groups into numbers and split a value
 * into four big-endian bytes.
 */
package com.telrenix.common.util;

/**
 * littleEndian false: the first byte is the most significant.
 */
public class NumberOps {
	public static long uBytesToLong(byte b0, byte b1, byte b2, byte b3, boolean littleEndian) {
		if (littleEndian) {
			return uBytesToLong(b3, b2, b1, b0, false);
		}
		// Masking with 0xFFL stops sign extension, so the bytes 0xFF, 0, 0, 1 give 4278190081
		// rather than a negative number.
		return ((b0 & 0xFFL) << 24) | ((b1 & 0xFFL) << 16) | ((b2 & 0xFFL) << 8) | (b3 & 0xFFL);
	}

	public static long bytesToInt(byte b0, byte b1, byte b2, byte b3, boolean littleEndian) {
		// The int cast brings the sign back, so the same bytes give -16777215.
		return (int) uBytesToLong(b0, b1, b2, b3, littleEndian);
	}

	public static long bytesToInt(byte b0, byte b1, boolean littleEndian) {
		if (littleEndian) {
			return bytesToInt(b1, b0, false);
		}
		// The result is unsigned, 0 to 65535, and bytesToShort narrows it to a signed short.
		return ((b0 & 0xFF) << 8) | (b1 & 0xFF);
	}

	public static short bytesToShort(byte b0, byte b1, boolean littleEndian) {
		return (short) bytesToInt(b0, b1, littleEndian);
	}

	public static int fourBytesToLong(byte[] b, boolean littleEndian) {
		// Reads only b[0] to b[3]; a shorter array throws ArrayIndexOutOfBoundsException.
		return (int) uBytesToLong(b[0], b[1], b[2], b[3], littleEndian);
	}

	public static byte[] longToIntBytes(long v) {
		// Keeps the low 32 bits of v, most significant byte first.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}
