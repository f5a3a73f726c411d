/*
 * Supplies type 2 PKCS#1 padding made of random non-zero bytes, and rejects zero padding bytes
 * when decoding.
 */
package de.obvara.security.encoding;

import java.io.IOException;
import java.security.SecureRandom;

public class PKCS1Type2Encoding extends PKCS1Encoding {

	public static final String NAME = "PKCS1Type2";

	private SecureRandom random;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void checkPadding(byte b) throws IOException {
		if (b == 0) {
			throw new IOException("illegal padding byte "
					+ Integer.toHexString(b));
		}
	}

	@Override
	protected void fillPadding(byte[] encoded, int pos, int limit) {
		// The SecureRandom is created on first use and kept for later blocks.
		if (random == null) {
			random = new SecureRandom();
		}
		byte[] temp = new byte[limit - pos];
		random.nextBytes(temp);
		// padding bytes must be non-zero
		for (int i = 0; i < temp.length; i++) {
			// Zero draws are redrawn until they are non-zero, because a zero would be read as the
			// separator.
			while (temp[i] == (byte) 0x00) {
				temp[i] = (byte) random.nextInt();
			}
		}
		System.arraycopy(temp, 0, encoded, pos, temp.length);
	}

	@Override
	public byte getType() {
		return 2;
	}

}
