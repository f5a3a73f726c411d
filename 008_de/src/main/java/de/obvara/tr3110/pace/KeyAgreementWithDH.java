/*
 * Implements the KeyAgreementFunction methods without computing anything. Each getter returns null
 * and each setter ignores its argument, so a caller gets null for every key and for the shared
 * secret.
 */
package de.obvara.tr3110.pace;

import de.obvara.tr3110.asn1.PublicKey;

import java.security.GeneralSecurityException;

public class KeyAgreementWithDH extends KeyAgreementFunction {

	@Override
	public PublicKey getIccEphemeralPublicKeyASN1() {
		return null;
	}

	@Override
	public PublicKey getIfdEphemeralPublicKeyASN1() {
		return null;
	}

	@Override
	public byte[] getIfdEphemeralPublicKeyData() {
		return null;
	}

	@Override
	public byte[] getIfdMappingPublicKeyData() throws GeneralSecurityException {
		return null;
	}

	@Override
	public byte[] getSharedSecret() {
		return null;
	}

	@Override
	public void setIccEphemeralPublicKey(byte[] pk) {
	}

	@Override
	public void setIccMappingPublicKey(byte[] pk) {
	}

}
