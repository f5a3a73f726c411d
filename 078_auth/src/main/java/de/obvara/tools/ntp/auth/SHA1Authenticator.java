/*
 * Gives the base authenticator SHA1 as algorithm, a 20-byte MAC length and a key derived from the
 * secret.
 */
package de.obvara.tools.ntp.auth;

import de.obvara.tools.hex.HexTools;

public class SHA1Authenticator extends DigestAuthenticator {
	private static final int MAC_LENGTH = 20;

	private byte[] key;

	public SHA1Authenticator() {
		super();
	}

	public SHA1Authenticator(int keyId, String secret) {
		super(keyId, secret);
	}

	@Override
	protected String getDigestAlgorithm() {
		return "SHA1"; //$NON-NLS-1$
	}

	@Override
	protected byte[] getKey() {
		if (key == null) {
			// Unlike MD5Authenticator, the key is passed through HexTools.hexStringToBytes rather
			// than taken as character bytes, and it is cached after first use.
			key = HexTools.hexStringToBytes(getSecret());
		}
		return key;
	}

	@Override
	protected int getMacLength() {
		return MAC_LENGTH;
	}

}
