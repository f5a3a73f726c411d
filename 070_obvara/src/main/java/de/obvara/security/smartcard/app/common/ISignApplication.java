package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;

/**
 * A common interface to sign document hashes within a CardHolderCard.
 * 
 * A CardHolderCard is a card that contains identification and authentication
 * data of the card holder.
 * 
 */
public interface ISignApplication extends ICardHolderApplication {

	/**
	 * Return the encryption algorithm OID to identify a signature, i.e.
	 * "1.2.840.113549.1.1.1" for RSA
	 */
	public String getEncryptionAlgorithmName();

	public int getRestrictionCount();

	/**
	 * Return the encryption algorithm OIDs the card application can use.
	 */
	public Collection<String> getSupportedEncryptionAlgorithmNames();

	/**
	 * Return the hash algorithm OIDs the card application can use to build the
	 * DigestInfo.
	 */
	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * Sign the <code>digestInfo</code>
	 *
	 */
	public byte[] sign(byte[] digestInfo) throws CardApplicationException;
}
