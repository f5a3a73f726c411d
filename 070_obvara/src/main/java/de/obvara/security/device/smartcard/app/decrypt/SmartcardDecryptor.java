/*
 * Decrypts data with a key held on a card. decrypt reads the whole encrypted stream into memory
 * and binds the stored card holder certificate to the card application. The card then decrypts the
 * bytes and the result is returned as in-memory data. The device is resolved from the card's
 * terminal at construction, and stopping closes the card connection. Password provider and PIN are
 * handed to the card application.
 */
package de.obvara.security.device.smartcard.app.decrypt;

import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.app.decryption.DecryptorException;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link SmartcardDecryptor} provides a {@link IDecryptor} for a
 * certificate and private key on a physical media. Calling
 * {@link #decrypt(IEncryptedData)}
 * will send RAW encrypted data to the card.
 * 
 */
public class SmartcardDecryptor extends CommonDecryptor {
	/**
	 * Card application that does the decryption; basicStop closes its connection.
	 */
	private final IDecryptApplication cardApp;

	private final ICardHolderCertificate encryptorCert;

	/**
	 * Create a {@link SmartcardDecryptor} from the given card application and
	 * certificate.
	 * 
	 * @param cardApp
	 * @param encryptorCert
	 */
	public SmartcardDecryptor(IDecryptApplication cardApp,
			ICardHolderCertificate encryptorCert) {
		super(
				SmartcardDeviceProvider.PROVIDER
						.getDevice(cardApp.getCard().getCardTerminal()));
		this.cardApp = cardApp;
		this.encryptorCert = encryptorCert;
	}

	/**
	 * Starting needs no card work; the connection is only touched on stop.
	 */
	protected void basicStart() {
	}

	protected void basicStop() {
		cardApp.getCardConnection().close(0);
	}

	public IDecryptedData decrypt(IEncryptedData encryptedData)
			throws DecryptorException {
		InputStream encryptedIn = null;
		try {
			encryptedIn = encryptedData.getLocator().getInputStream();
			byte[] encrypted = StreamTools.toByteArray(encryptedIn);
			// The certificate is set right before each card decrypt call, so the card application
			// uses this decryptor's certificate on every call.
			cardApp.setCardHolderCertificate(getEncryptorCert());
			byte[] decrypted = cardApp.decrypt(encrypted);
			// The whole plaintext is held in a byte array, exposed under the name "decryptedData"
			// with type "bin".
			ByteArrayLocator locator = new ByteArrayLocator(decrypted,
					"decryptedData", "bin");
			IDecryptedData decryptedData = new DecryptedData(locator);
			return decryptedData;
		} catch (CardApplicationException e) {
			// KnownReason is not declared by this method, so it must be unchecked. Read failures
			// become DecryptorException instead, and the finally block closes the input stream on
			// every path.
			throw new KnownReason(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new DecryptorException(e);
		} finally {
			StreamTools.close(encryptedIn);
		}
	}

	/**
	 * The certificate the decryptor exposes is the card holder certificate passed to the
	 * constructor.
	 */
	public IX509Certificate getCertificate() {
		return getEncryptorCert();
	}

	protected ICardHolderCertificate getEncryptorCert() {
		return encryptorCert;
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		cardApp.setPasswordProvider(passwordProvider);
	}

	/**
	 * Only the card application receives the PIN; unlike setPasswordProvider, the superclass is
	 * not informed.
	 */
	public void setAuthenticationPin(char[] authenticationPin) {
		cardApp.setAuthenticationPin(authenticationPin);
	}

}
