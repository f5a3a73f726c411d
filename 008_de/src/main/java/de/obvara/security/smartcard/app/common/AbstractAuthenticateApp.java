package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

import java.util.Collection;

/**
 * This is a default implementation of an <code>IAuthenticateApplication</code>
 * interface, providing some basic abilities that are common to several card
 * implementations.
 * 
 */
public abstract class AbstractAuthenticateApp extends
		AbstractCardHolderApplication implements IAuthenticateApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	protected AbstractAuthenticateApp(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector applicationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int restrictionCount) throws CardApplicationException {
		super(cardProduct, connection, applicationPath,
				cardHolderCertificateInfo, restrictionCount);
	}

	protected AbstractAuthenticateApp(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector applicationPath,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int restrictionCount) throws CardApplicationException {
		super(cardProduct, connection, applicationPath,
				cardHolderCertificateInfos, restrictionCount);
	}

	/*
	 * Perform the card specific signature operation on the given data.
	 */
	protected abstract byte[] basicSign(byte[] tbsBytes)
			throws CardApplicationException;

	/**
	 * Answer the default encoding scheme to use in {@link #sign(byte[])}
	 * operation.
	 * <p>
	 * This is the default implementation. It uses "PKCS1Type1".
	 * 
	 * @return The default encoding scheme.
	 */
	protected String getDefaultEncodingSchemeName() {
		return "PKCS1Type1";
	}

	/**
	 * Answer the default encryption algorithm to use in
	 * {@link #sign(byte[])} operation.
	 * <p>
	 * This is the default implementation. It uses "RSA".
	 * 
	 * @return The default encryption algorithm.
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	@Override
	public int getMaximumChallengeLength() {
		return 64;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		return ENCRYPTION_ALGORITHMS_RSA;
	}

	/**
	 * Performs a signature with the default signature settings.
	 * <p>
	 * If the operation fails, the current security state of the card will be
	 * reset.
	 * 
	 * @param tbsBytes
	 *            The data to sign.
	 * 
	 * @return The signature bytes using the default signature settings.
	 * 
	 * @exception CardApplicationException
	 *                either by card produced condition or by a chip card object
	 *                library condition.
	 */
	@Override
	public final byte[] sign(byte[] tbsBytes) throws CardApplicationException {
		// Authentication runs outside the try, so if it fails there is no security reset, no
		// counted use and no cleanup.
		authenticate();
		try {
			// The use is counted before the card call, so a failed signature still counts toward
			// the restriction count checked in cleanup.
			incUseCount();
			return basicSign(tbsBytes);
		} catch (CardApplicationException e) {
			// Only a CardApplicationException resets the security state here, and it is rethrown
			// unchanged. Other exceptions skip the reset but still reach cleanup.
			basicResetSecurityState();
			throw e;
		} finally {
			// Runs after success and failure alike. With a restriction count of 1, every signature
			// ends in a security reset.
			basicOperationCleanup();
		}
	}

}
