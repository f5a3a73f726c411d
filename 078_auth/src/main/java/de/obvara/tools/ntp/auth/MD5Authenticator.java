/*
 * Gives the base authenticator MD5 as algorithm, a 16-byte MAC length and the secret's
 * default-charset bytes as key.
 */
package de.obvara.tools.ntp.auth;

public class MD5Authenticator extends DigestAuthenticator {
	private static final int MAC_LENGTH = 16;

	private byte[] key;

	public MD5Authenticator() {
		super();
	}

	public MD5Authenticator(int keyId, String secret) {
		super(keyId, secret);
	}

	@Override
	protected String getDigestAlgorithm() {
		return "MD5"; //$NON-NLS-1$
	}

	@Override
	protected byte[] getKey() {
		// The key is cached on first use, so a later setSecret leaves it unchanged.
		if (key == null) {
			key = getSecret().getBytes();
		}
		return key;
	}

	@Override
	protected int getMacLength() {
		return MAC_LENGTH;
	}

}
