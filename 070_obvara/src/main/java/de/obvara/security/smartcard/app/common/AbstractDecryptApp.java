package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

/**
 * Application to handle decryption with encryption certificates
 * 
 * 
 */
abstract public class AbstractDecryptApp extends AbstractCardHolderApplication
		implements IDecryptApplication {

	@SuppressWarnings("hiding")
	final private static MessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param cardModel
	 *            The card product
	 * @param connection
	 *            The connection to the card
	 * @param fileSystemSelector
	 *            The file system selector
	 * @param certificateInfo
	 *            The supported certificate info
	 * @param keyReference
	 *            The key reference to select a key
	 */
	protected AbstractDecryptApp(ICardProduct cardModel,
			ICardConnection connection, CardFileSelector fileSystemSelector,
			ICardHolderCertificateInfo certificateInfo, int keyReference) {
		super(cardModel, connection, fileSystemSelector, certificateInfo,
				keyReference);
	}

	/**
	 * @param cardModel
	 *            The card product
	 * @param connection
	 *            The connection to the card
	 * @param fileSystemSelector
	 *            The file system selector
	 * @param certificateInfos
	 *            the certificate infos
	 * @param keyReference
	 *            The key reference to select a key
	 */
	protected AbstractDecryptApp(ICardProduct cardModel,
			ICardConnection connection, CardFileSelector fileSystemSelector,
			ICardHolderCertificateInfo[] certificateInfos, int keyReference) {
		super(cardModel, connection, fileSystemSelector, certificateInfos,
				keyReference);
	}

	/**
	 * The basic version of the fully qualified <code>decrypt()</code>
	 * operation.
	 * 
	 * @param data
	 * @return byte[]
	 * @throws CardApplicationException
	 */
	protected abstract byte[] basicDecrypt(byte[] data)
			throws CardApplicationException;

	/**
	 * Method decrypt.
	 * <p>
	 * <ol>
	 * <li>authenticate the card holder (with the credential the application was
	 * opened)</li>
	 * <li>increase the use count</li>
	 * <li>perform the basic decrypt command</li>
	 * <li>in case of an exception, reset the security state</li>
	 * <li>(finally) allow to do cleanup</li>
	 * </ol>
	 * 
	 * @see de.obvara.security.smartcard.app.common.IDecryptApplication#decrypt(byte[])
	 */
	@Override
	public final byte[] decrypt(byte[] data) throws CardApplicationException {
		// Authentication runs outside the try. A failed authentication therefore neither counts a
		// use, nor resets the security state, nor calls cleanup.
		authenticate();
		try {
			// The use count rises before decrypting, so a failed decryption still counts as a use.
			incUseCount();
			return basicDecrypt(data);
		} catch (CardApplicationException e) {
			// Only CardApplicationException resets the security state. Runtime exceptions skip the
			// reset but still reach cleanup.
			resetSecurityState();
			throw e; // rethrow
		} finally {
			basicOperationCleanup();
		}
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return AbstractDecryptApp.Msg;
	}

}
