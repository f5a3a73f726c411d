/*
 * Builds a smartcard-backed decryptor as the result of a processor run. basicRun calls
 * createDecryptor, which reads a certificate filter from the "decryptorIdentifier" arg and finds
 * the first matching decrypt application on the terminal named by the "cardTerminal" arg. It then
 * wraps that application with the smartcard device of its terminal. basicGetResult returns that
 * decryptor, so the result is null until createDecryptor has completed.
 */
package de.obvara.stage.security.device.smartcard.decryption;

import com.rentatix.security.common.SecurityTools;
import com.rentatix.security.device.common.encryption.IDecryptorDevice;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.decryption.DecryptorException;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.crypto.Secret;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.stage.security.device.smartcard.common.ISmartcardProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardDecryptor extends CommonProcessor implements
		IDecryptorDevice, ISmartcardProcessor {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set only by createDecryptor, and stays null if detection throws.
	 */
	private de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptor decryptor;

	public SmartcardDecryptor(IFactory factory) {
		super(factory);
	}

	protected Object basicGetResult() {
		return getDecryptor();
	}

	/**
	 * ok() is reached only when createDecryptor returns; a DecryptorException or
	 * ObjectCreationException leaves basicRun before it.
	 */
	protected void basicRun() throws Exception {
		createDecryptor();
		ok();
	}

	protected void createDecryptor() throws ObjectCreationException,
			DecryptorException {
		IX509CertificateFilter certificateFilter = CertificateFilterTools
				.getCertificateFilter(getArgs(), "decryptorIdentifier"); //$NON-NLS-1$
		CardHolderCertificateDetector<CardHolderCertificateDetector.Result<IDecryptApplication>, IDecryptApplication> detector = new CardHolderCertificateDetector<>(
				IDecryptApplication.class);
		detector.addCardTerminal(getCardTerminal());
		// The detected application is still used after detection through its card connection, so
		// the detector must not close it.
		detector.setCloseConnection(false);
		detector.setCertificateFilter(certificateFilter);
		CardHolderCertificateDetector.Result<IDecryptApplication> result = detector.findFirst();
		// No matching certificate on the terminal ends the run with a localized DecryptorException
		// instead of leaving a null decryptor.
		if (result == null) {
			String message = Msg
					.getString("SmartcardDecryptorFactory.ErrorNoDecryptCert"); //$NON-NLS-1$
			throw new DecryptorException(message);
		}
		// the decryptor runs on the smartcard device of the card's terminal; the card application
		// holds the certificate
		IDecryptApplication application = result.getApplication();
		application.setCardHolderCertificate(result.getCardHolderCertificate());
		decryptor = new de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptor(
				SmartcardDeviceProvider.PROVIDER.getDevice(application
						.getCardConnection().getCardTerminal()), application);
		// The password provider comes from the global security environment, not from the args.
		decryptor.setPasswordProvider(SecurityEnvironment.get()
				.getPasswordProvider());

		// The key password is looked up from the "decryptorPassword" arg for the detected
		// certificate. When none is returned, the authentication PIN is set to null and no empty
		// Secret is built.
		char[] keyPassword = SecurityTools.getKeyPassword(getArgs(),
				"decryptorPassword", result.getCardHolderCertificate()); //$NON-NLS-1$
		decryptor.setAuthenticationPin(keyPassword == null ? null : new Secret(keyPassword));
	}

	public String getCardTerminal() {
		return (String) getArgs().get("cardTerminal"); //$NON-NLS-1$
	}

	protected de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptor getDecryptor() {
		return decryptor;
	}
}
