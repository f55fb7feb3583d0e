/*
 * Computes a reflected 64-bit CRC over byte arrays. It uses a 256-entry table built once in the
 * static block, so each byte costs one lookup. combineWithExponent merges the CRC of a first block
 * with the CRC of a second block of bottomExponent bytes, giving the CRC of both blocks without
 * reading the data again. It does this by applying to the first CRC a GF(2) matrix for that many
 * zero bytes, built by repeated squaring.
 */
package com.ixlalor.tv.library.account.crypto;

public class Crc64 {
	private static final long POLYNOMIAL = 0xC96C5795D7870F42L;
	private static final int BIT_COUNT = 64;

	private static final long[] TABLE = new long[0x100];
	static {
		for (int i = 0; i < 256; ++i) {
			long number = i;
			for (int j = 0; j < 8; ++j) {
				if ((number & 1) == 1) {
					number = (number >>> 1) ^ POLYNOMIAL;
				} else {
					number >>>= 1;
				}
			}
			TABLE[i] = number;
		}
	}

	private long value;

	public Crc64() {
		value = 0;
	}

	public Crc64(long value) {
		this.value = value;
	}

	public Crc64(byte[] source, int length) {
		value = 0;
		update(source, length);
	}

	public static Crc64 fromPartialBytes(byte[] source) {
		long value = 0;
		for (int i = 0; i < 4; ++i) {
			value = (value << 8) ^ ((long) source[i] & 0xff);
		}
		return new Crc64(value);
	}

	public byte[] toBytes() {
		byte[] buf = new byte[8];
		for (int i = 0; i < 8; ++i) {
			buf[7 - i] = (byte) (value >>> (8 * i));
		}
		return buf;
	}

	public long getValue() {
		return value;
	}

	public void update(byte[] source, int length) {
		// Inverting before and after lets calls chain, so update(a) then update(b) equals the CRC
		// of a followed by b. The & 0xff keeps the table index in 0..255 even though source[i] is
		// a signed byte, and length must not exceed source.length.
		value ^= 0xFFFFFFFFFFFFFFFFL;
		int i = 0;
		for (int bytesToUpdate = length; bytesToUpdate > 0; --bytesToUpdate) {
			value = (value >>> 8) ^ TABLE[(int) (value ^ source[i]) & 0xff];
			++i;
		}
		value ^= 0xFFFFFFFFFFFFFFFFL;
	}

	private static long multiplyMatrixVector(long[] matrix, long vector) {
		long result = 0;
		int i = 0;
		while(vector != 0) {
			if ((vector & 1) == 1) {
				result = result ^ matrix[i];
			}
			vector >>>= 1;
			++i;
		}
		return result;
	}

	private static void squareMatrix(long[] buffer, long[] matrix) {
		for (int i = 0; i < BIT_COUNT; ++i) {
			buffer[i] = multiplyMatrixVector(matrix, matrix[i]);
		}
	}

	public static Crc64 combineWithExponent(Crc64 crcTop, Crc64 crcBottom, long bottomExponent) {
		if (0 == bottomExponent) {
			return new Crc64(crcTop.getValue());
		}

		long[] resultMatrix = new long[BIT_COUNT];
		long[] buffer = new long[BIT_COUNT];
		buffer[0] = POLYNOMIAL;
		long number = 0x00000001L, i, n = bottomExponent, crcBottomValue, crcTopValue;
		for (int j = 1; j < BIT_COUNT; ++j) {
			buffer[j] = number;
			number <<= 1;
		}

		// buffer starts as the operator for one zero bit, two squarings make it four bits, and the
		// first squaring in the loop makes it one byte. For n = 3 both set bits apply, 1 + 2 = 3
		// bytes.
		squareMatrix(resultMatrix, buffer);
		squareMatrix(buffer, resultMatrix);

		crcTopValue = crcTop.getValue();
		crcBottomValue = crcBottom.getValue();
		for (;;) {
			squareMatrix(resultMatrix, buffer);
			if ((n & 1) == 1) {
				crcTopValue = multiplyMatrixVector(resultMatrix, crcTopValue);
			}
			i = n >>> 1;
			if (0 == i) {
				break;
			}

			squareMatrix(buffer, resultMatrix);
			if ((i & 1) == 1) {
				crcTopValue = multiplyMatrixVector(buffer, crcTopValue);
			}
			n = i >>> 1;
			if (0 == n) {
				break;
			}
		}

		return new Crc64(crcTopValue ^ crcBottomValue);
	}
}
