/*
 * Gives decrypting applications one fixed flow around a subclass's basicDecrypt. The steps are:
 * authenticate, increase the use count, decrypt, reset the security state if a
 * CardApplicationException occurs, and always run the operation cleanup. decrypt is final, so
 * subclasses cannot skip or reorder these steps.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

abstract public class AbstractDecryptApp extends AbstractCardHolderApplication implements IDecryptApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	protected AbstractDecryptApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector certificateSelector, ICardHolderCertificateInfo[] certificateInfos,
			int authenticationMode) throws CardApplicationException {
		super(cardProduct, cardConnection, certificateSelector, certificateInfos, authenticationMode);
	}

	protected AbstractDecryptApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector certificateSelector, ICardHolderCertificateInfo certificateInfo, int authenticationMode)
			throws CardApplicationException {
		super(cardProduct, cardConnection, certificateSelector, certificateInfo, authenticationMode);
	}

	/**
	 * The implementation of the decryption to be used by subclasses.
	 * 
	 * @param data
	 *            The data to be decrypted
	 * @return The decrypted data
	 * @throws CardApplicationException
	 */
	protected abstract byte[] basicDecrypt(byte[] data) throws CardApplicationException;

	@Override
	public final byte[] decrypt(byte[] data) throws CardApplicationException {
		// authenticate is called outside the try block, so a failure here skips the use count, the
		// reset and the cleanup.
		authenticate();
		try {
			incUseCount();
			return basicDecrypt(data);
		} catch (CardApplicationException e) {
			// Only CardApplicationException triggers the reset; a runtime exception still gets the
			// cleanup but leaves the security state as it was.
			basicResetSecurityState();
			throw e;
		} finally {
			// This runs after a successful decrypt as well as after a failure.
			basicOperationCleanup();
		}
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

}
