/*
 * Signing base for card applications. The public sign method authenticates, counts one use and
 * hands the bytes to the subclass's basicSign. If signing fails, it resets the card's security
 * state before rethrowing. Subclasses build through one of two constructors, which pass either a
 * single certificate info or an array of them, plus a key id, to the card holder base. The class
 * reports RSA as its algorithm and the base class's full digest list as supported. Subclasses can
 * use parseDigest to turn an encoded DigestInfo into a digest object.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.MessageBundle;

import java.util.Collection;

/**
 * A basic implementation for signing.
 * 
 */
abstract public class AbstractSignApp extends AbstractCardHolderApplication
		implements ISignApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Subclasses should use this
	 * 
	 */
	protected AbstractSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector cardFileSelector,
			ICardHolderCertificateInfo cardHolderCertificateInfo, int keyId)
			throws CardApplicationException {
		super(product, cardConnection, cardFileSelector,
				cardHolderCertificateInfo, keyId);
	}

	/**
	 * Subclasses should use this
	 * 
	 */
	protected AbstractSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector cardFileSelector,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos, int keyId)
			throws CardApplicationException {
		super(product, cardConnection, cardFileSelector,
				cardHolderCertificateInfos, keyId);
	}

	/**
	 * Card-specific signing step. It is reached through sign only after authentication and the use
	 * count have been done.
	 */
	abstract protected byte[] basicSign(byte[] bytes)
			throws CardApplicationException;

	protected String getDefaultEncodingSchemeName() {
		return "PKCS1Type1";
	}

	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		return ENCRYPTION_ALGORITHMS_RSA;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return DIGEST_ALGORITHMS_ALL;
	}

	/**
	 * Any exception from DigestTools.decode, whatever its type, becomes a CardApplicationException
	 * with a fixed message. Callers therefore see one exception type for bytes that do not decode
	 * as a DigestInfo.
	 */
	protected IDigest parseDigest(byte[] bytes) throws CardApplicationException {
		IDigest digest = null;
		try {
			digest = DigestTools.decode(bytes);
		} catch (Exception e) {
			throw new CardApplicationException(
					"message must be a ASN.1 DigestInfo");
		}
		return digest;
	}

	/**
	 * Final so every subclass signature follows the same order. authenticate() sits outside the
	 * try, so a failed authentication skips both the reset and the cleanup. After it, cleanup runs
	 * on every exit, whether the call succeeds or fails.
	 */
	public final byte[] sign(byte[] bytes) throws CardApplicationException {
		authenticate();
		try {
			incUseCount();
			return basicSign(bytes);
		} catch (CardApplicationException e) {
			// Only a CardApplicationException triggers the reset. Other exceptions pass through
			// with only the cleanup.
			basicResetSecurityState();
			throw e;
		} finally {
			basicOperationCleanup();
		}
	}
}
