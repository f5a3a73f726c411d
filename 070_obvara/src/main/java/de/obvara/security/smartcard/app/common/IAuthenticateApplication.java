package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

/**
 * The authenticate signature
 * {@link de.obvara.security.smartcard.model.app.ICardHolderApplication}.
 * 
 */
public interface IAuthenticateApplication extends ICardHolderApplication {

	/**
	 * Return the number of remaining signature operations on <code>card</code>
	 * using this application.
	 * <p>
	 * This method returns -1 if the card does not provide a counter for
	 * remaining signatures.
	 * 
	 * @return The number of remaining signature operations on <code>card</code>
	 *         or -1 if there is no counter available.
	 */
	int getRestrictionCount();

	/**
	 * Return the provided <code>digest</code> encrypted with the card holders
	 * signature key.
	 * 
	 * @param digest
	 *            The digest info to encrypt.
	 * @return The provided <code>digest</code> encrypted with the card holders
	 *         signature key.
	 * @throws CardApplicationException
	 */
	byte[] sign(byte[] digest) throws CardApplicationException;

	String getEncryptionAlgorithmName();

	int getMaximumChallengeLength();

	java.util.Collection<String> getSupportedEncryptionAlgorithmNames();

}
