/*
 * Supplies the padding rules of block type 1 to PKCS1Encoding: padding bytes are written as 0xFF,
 * and any other value read back as padding is rejected.
 */
package de.obvara.security.encoding;

import java.io.IOException;
import java.util.Arrays;

/**
 * PKCS#1 v1.5 block type 1 (signature padding): 00 01 FF .. FF 00 message.
 */
public class PKCS1Type1Encoding extends PKCS1Encoding {

	public static final String NAME = "PKCS1Type1";

	@Override
	protected void checkPadding(byte b) throws IOException {
		if (b != (byte) 0xff) {
			// Masking with 0xff prints the byte unsigned, e.g. 0xFE appears as "fe" rather than
			// "fffffffe".
			throw new IOException("illegal padding byte " + Integer.toHexString(b & 0xff));
		}
	}

	@Override
	protected void fillPadding(byte[] encoded, int pos, int limit) {
		Arrays.fill(encoded, pos, limit, (byte) 0xff);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public byte getType() {
		return 1;
	}
}
