/*
 * Parses an answer-to-reset byte string once, in the constructor, into its interface bytes and
 * historical bytes; the getters return copies, so the parsed state cannot be changed from outside.
 */
package de.obvara.security.smartcard.card;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

/**
 * An answer to reset (ISO/IEC 7816-3): TS, T0, the interface bytes TA/TB/TC/TD and the
 * historical bytes (count in the low nibble of T0).
 */
public class ATR {

	private final byte[] bytes;

	private final byte[] interfaceBytes;

	private final byte[] historicalBytes;

	public ATR(byte[] bytes) {
		super();
		if (bytes == null || bytes.length < 2) {
			throw new IllegalArgumentException("ATR needs at least TS and T0");
		}
		// Cloned so that later changes to the caller's array cannot alter the stored ATR.
		this.bytes = bytes.clone();
		int t0 = bytes[1] & 0xFF;
		int historicalCount = t0 & 0x0F;
		ByteArrayOutputStream iface = new ByteArrayOutputStream();
		int pos = 2;
		// Y starts as the high nibble of T0, and each set bit 0 to 3 means TA, TB, TC or TD
		// follows, in that order. Example: T0 = 0x95 gives Y = 9 (TA and TD present) and 5
		// historical bytes.
		int y = t0 >> 4;
		while (true) {
			int td = -1;
			for (int bit = 0; bit < 4; bit++) {
				if ((y & (1 << bit)) != 0) {
					if (pos >= bytes.length) {
						throw new IllegalArgumentException("ATR too short");
					}
					iface.write(bytes[pos]);
					if (bit == 3) {
						td = bytes[pos] & 0xFF;
					}
					pos++;
				}
			}
			// A group without TD ends the chain; otherwise TD's high nibble gives the presence
			// bits of the next group.
			if (td == -1) {
				break;
			}
			y = td >> 4;
		}
		this.interfaceBytes = iface.toByteArray();
		if (pos + historicalCount > bytes.length) {
			throw new IllegalArgumentException("ATR too short for its historical bytes");
		}
		this.historicalBytes = java.util.Arrays.copyOfRange(bytes, pos, pos + historicalCount);
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	public byte[] getHistoricalBytes() {
		return historicalBytes.clone();
	}

	public byte[] getInterfaceBytes() {
		return interfaceBytes.clone();
	}

	public int getT0() {
		return bytes[1] & 0xFF;
	}

	public int getTs() {
		return bytes[0] & 0xFF;
	}

	@Override
	public String toString() {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}

}
