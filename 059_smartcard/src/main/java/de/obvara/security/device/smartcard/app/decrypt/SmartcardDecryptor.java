/*
 * Exposes a smartcard decryption application as a decryptor on top of CommonDecryptor.
 * Authentication runs after the parent step and sets the prompt on the card application before
 * authenticating, while deauthentication resets the card application and disposal closes its
 * connection. basicDecrypt reads all the encrypted bytes, decrypts them on the card and wraps the
 * plaintext in memory. The PIN and password provider setters are passed on to the card application
 * as well.
 */
package de.obvara.security.device.smartcard.app.decrypt;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.device.smartcard.device.SmartcardDeviceTools;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class SmartcardDecryptor extends CommonDecryptor {

	private final IDecryptApplication cardApplication;

	private final ICardHolderCertificate certificate;

	public SmartcardDecryptor(SmartcardDevice device,
			IDecryptApplication app) {
		super(device);
		this.cardApplication = app;
		// The holder certificate is read once here and returned unchanged by getCertificate.
		this.certificate = app.getCardHolderCertificate();
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		return super.basicAuthenticate().thenAccept(ignore -> {
			try {
				getCardApplication().setAuthenticationPrompt(getAuthenticationPrompt());
				getCardApplication().authenticate();
			} catch (CardApplicationException e) {
				throw SmartcardDeviceTools.createSecurityApplicationException(e);
			}
		});
	}

	@Override
	protected void basicDeauthenticate()
			throws SecurityApplicationException {
		// Unlike the card failures in basicAuthenticate, a reset failure is wrapped directly in a
		// SecurityApplicationException.
		super.basicDeauthenticate();
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e);
			}
		}
	}

	protected IDecryptedData basicDecrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		try {
			// The whole ciphertext is loaded into memory and sent to the card in one call.
			byte[] encryptedBytes = LocatorTools.getBytes(encryptedData
					.getLocator());
			byte[] decryptedBytes = getCardApplication().decrypt(
					encryptedBytes);
			// The plaintext stays in memory behind a ByteArrayLocator named 'decryptedData' with
			// extension 'bin'.
			ByteArrayLocator locator = new ByteArrayLocator(decryptedBytes,
					"decryptedData", "bin");
			return new DecryptedData(locator);
		} catch (CardApplicationException e) {
			// Card errors are reported as KnownReason with the card's localized message; read
			// errors become SecurityApplicationException.
			throw new KnownReason(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (getCardApplication() != null) {
			try {
				// A close failure is swallowed so disposal completes.
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
			}
		}
	}

	public IDecryptApplication getCardApplication() {
		return cardApplication;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		// Requires a valid parent and a card application that is present and valid.
		return getCardApplication() != null
				&& getCardApplication().isValid();
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		super.setAuthenticationPin(authenticationPin);
		// A null Secret reaches the card application as a null PIN.
		getCardApplication().setAuthenticationPin(authenticationPin == null ? null : authenticationPin.getChars());
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		getCardApplication().setPasswordProvider(passwordProvider);
	}

}
