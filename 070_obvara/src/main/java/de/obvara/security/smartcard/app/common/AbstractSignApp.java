/*
 * Base for RSA signing applications: sign authenticates, increments the use count and delegates to
 * the subclass's basicSign. A CardApplicationException from these steps resets the security state
 * before it is rethrown, and basicOperationCleanup runs on every exit from the try block. Defaults
 * are the RSA algorithm and the PKCS1Type1 encoding scheme; parseDigest lets subclasses decode the
 * input as an ASN.1 DigestInfo.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.util.Collection;

public abstract class AbstractSignApp extends AbstractCardHolderApplication
		implements ISignApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	protected AbstractSignApp(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector commandStub,
			ICardHolderCertificateInfo pkiCertificate,
			int verifyCertificateTries) {
		super(cardProduct, connection, commandStub, pkiCertificate, verifyCertificateTries);
	}

	protected AbstractSignApp(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector commandStub,
			ICardHolderCertificateInfo[] pkiCertificate,
			int verifyCertificateTries) {
		super(cardProduct, connection, commandStub, pkiCertificate, verifyCertificateTries);
	}

	abstract protected byte[] basicSign(byte input[]) throws CardApplicationException;

	protected String getDefaultEncodingSchemeName() {
		return "PKCS1Type1"; //$NON-NLS-1$
	}

	public String getEncryptionAlgorithmName() {
		return "RSA"; //$NON-NLS-1$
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
	 * Any decode IOException becomes a CardApplicationException, so unparsable input fails without
	 * reaching the card.
	 */
	protected IDigest parseDigest(byte input[]) throws CardApplicationException {
		try {
			// try to parse the byte array as ASN.1 object
			return DigestEnvironment.get().decode(input);
		} catch (IOException e) {
			throw new CardApplicationException("message must be a parsable ASN.1 digestInfo object"); //$NON-NLS-1$
		}
	}

	/**
	 * Final so the order cannot be altered; authenticate runs outside the try, so if it fails the
	 * use count is not incremented and no cleanup runs.
	 */
	public final byte[] sign(byte[] message) throws CardApplicationException {
		authenticate();
		try {
			incUseCount();
			return basicSign(message);
		} catch (CardApplicationException e) {
			// reset the security state and pass the error on
			resetSecurityState();
			throw e;
		} finally {
			basicOperationCleanup();
		}
	}
}
