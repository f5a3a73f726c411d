/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2;

import de.bdr.signme.api.v2.gen.SignMeException;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs the authorization challenge of a seal process (SHA256withECDSA) with the seal's
 * authentication key.
 */
public class ECDSAChallengeSigner {

	public static final String ALGORITHM = "SHA256withECDSA";

	private final PrivateKey privateKey;

	public ECDSAChallengeSigner(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public byte[] sign(byte[] challenge) throws SignMeException {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(privateKey);
			signature.update(challenge);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			throw SignMeException.fault("CHALLENGE", "can't sign challenge: " + e.getMessage());
		}
	}
}
