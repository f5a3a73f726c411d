/*
 * Base for card applications that produce RSA signatures: sign authenticates, counts the use,
 * hands the data to the subclass's basicSign, and then lets the inherited restriction-count check
 * decide whether the card's security state must be reset. A failing card operation resets that
 * state before the exception is rethrown, so the next call authenticates again.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

import java.util.Collection;

public abstract class AbstractAuthenticateApp extends AbstractCardHolderApplication
		implements
			IAuthenticateApplication {
	private static final MessageBundle Msg = PACKAGE.Messages;

	protected AbstractAuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo supportedCH, int restrictionCount) {
		super(cardProduct, cardConnection, path, supportedCH, restrictionCount);
	}

	protected AbstractAuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo[] supportedCH, int restrictionCount) {
		super(cardProduct, cardConnection, path, supportedCH, restrictionCount);
	}

	/**
	 * Subclasses send the actual card commands here; sign passes its input through unchanged, so
	 * it must already be in the form the card expects.
	 */
	protected abstract byte[] basicSign(byte[] pkcs1TypeDigestValue)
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

	@Override
	public final byte[] sign(byte[] data) throws CardApplicationException {
		authenticate();
		try {
			// Counted before the card is touched, so a failed attempt still counts until the catch
			// block resets the counter.
			incUseCount();
			return basicSign(data);
		} catch (CardApplicationException e) {
			// reset the security state so we re-authenticate next time
			resetSecurityState();
			throw e;
		} finally {
			// Runs after success and failure alike; with a restriction count of 1, the first
			// successful signature (use count 1) triggers a reset.
			basicOperationCleanup();
		}
	}
}
