package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.crypto.Secret;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

public interface ISignApplication extends ICardHolderApplication {

	/**
	 * The parameters of the signature scheme: none, as the cards sign a DigestInfo with PKCS#1
	 * v1.5.
	 */
	default AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	/**
	 * The PIN prompt expanded for entry in a dialog.
	 */
	public String getAuthenticationPromptExpanded();

	/**
	 * True if the card is opened with a card access number (CAN) the caller hands in; the cards
	 * here run PACE with their CAN themselves.
	 */
	default boolean isCardAccessNumberRequired() {
		return false;
	}

	/**
	 * True if the terminal's PIN pad (secure PIN entry, SPE) verifies the PIN and SPE is not
	 * disabled.
	 */
	public boolean isSupportedSPE();

	/**
	 * Only for an application that {@link #isCardAccessNumberRequired()}.
	 */
	default void setCardAccessNumber(Secret cardAccessNumber) {
		throw new UnsupportedOperationException("no card access number required");
	}

	/**
	 * The card signs the DigestInfo it is given; a hash algorithm it does not support is refused.
	 */
	default void setHashAlgorithmName(String hashAlgorithmName) throws CardApplicationException {
		if (hashAlgorithmName != null && !getSupportedHashAlgorithmNames()
				.contains(hashAlgorithmName.replace("-", "").toUpperCase())) {
			throw new CardApplicationException("hash algorithm " + hashAlgorithmName + " not supported");
		}
	}

	public String getEncryptionAlgorithmName();

	public Collection<String> getSupportedEncryptionAlgorithmNames();

	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * The input is named digest. AbstractSignApp offers parseDigest to decode it as an ASN.1
	 * DigestInfo.
	 */
	public byte[] sign(byte[] digest) throws CardApplicationException;

}
