package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;

public interface ISignApplication extends ICardHolderApplication {

	public String getEncryptionAlgorithmName();

	public Collection<String> getSupportedEncryptionAlgorithmNames();

	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * The input is named digest. AbstractSignApp offers parseDigest to decode it as an ASN.1
	 * DigestInfo.
	 */
	public byte[] sign(byte[] digest) throws CardApplicationException;

}
