/*
 * Decrypts data with a smartcard decryption application: decrypt reads the whole encrypted stream
 * into memory, sets the holder certificate on the card application, lets the card decrypt the
 * bytes and wraps the plaintext in an in-memory locator. The decryptor is bound to the device of
 * the card's terminal, and stopping it closes the card connection. PIN and password provider
 * settings are forwarded to the card application.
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
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

public class SmartcardDecryptor extends CommonDecryptor {

	final private IDecryptApplication cardApp;

	final private ICardHolderCertificate encryptorCert;

	public SmartcardDecryptor(IDecryptApplication application,
			ICardHolderCertificate encryptorCert) {
		super(SmartcardDeviceProvider.PROVIDER.getDevice(application.getCard()
				.getCardTerminal()));
		this.cardApp = application;
		this.encryptorCert = encryptorCert;
	}

	@Override
	protected void basicStart() {
		// do nothing
	}

	@Override
	protected void basicStop() {
		try {
			// A CardException from closing is swallowed, so stopping does not fail because of it.
			cardApp.getCardConnection().close(0);
		} catch (CardException e) {
			// ignore
		}
	}

	public IDecryptedData decrypt(IEncryptedData encryptedData)
			throws DecryptorException {
		InputStream inStream = null;
		try {
			inStream = encryptedData.getLocator().getInputStream();
			byte[] encryptedBytes = StreamTools.toByteArray(inStream);
			// The certificate is set on the card application before every decrypt call, so the
			// card decrypts with this decryptor's holder certificate.
			cardApp.setCardHolderCertificate(getEncryptorCert());
			byte[] result = cardApp.decrypt(encryptedBytes);
			ByteArrayLocator locator = new ByteArrayLocator(result,
					"decryptedData", "bin");
			return new DecryptedData(locator);
		} catch (CardApplicationException e) {
			// Card application errors become a KnownReason carrying the card's localized message,
			// while I/O errors reading the input are wrapped in DecryptorException.
			throw new KnownReason(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new DecryptorException(e);
		} finally {
			// The input stream is closed whether decryption succeeded or threw.
			StreamTools.close(inStream);
		}
	}

	public IX509Certificate getCertificate() {
		return getEncryptorCert();
	}

	protected ICardHolderCertificate getEncryptorCert() {
		return encryptorCert;
	}

	public void setAuthenticationPin(char[] authenticationPin) {
		cardApp.setAuthenticationPin(authenticationPin);
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		// Stored on the base class and also forwarded to the card application, keeping both in
		// step.
		super.setPasswordProvider(passwordProvider);
		cardApp.setPasswordProvider(passwordProvider);
	}

}
