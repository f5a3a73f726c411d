/*
 * Builds a smartcard decryptor as a processor run and hands it out as the result. basicRun calls
 * createDecryptor and then ok. createDecryptor searches the card terminal named in the args for a
 * decrypt application whose card-holder certificate passes the filter read from the
 * decryptorIdentifier argument. It builds the decryptor from that application and certificate, and
 * gives it the environment's password provider and a PIN taken from the decryptorPassword
 * argument. If nothing matches, or any step throws, the problem is reported through fail.
 */
package de.obvara.stage.security.device.smartcard.decryption;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.IProcessorFactory;
import com.rentatix.security.common.SecurityTools;
import com.rentatix.security.device.common.encryption.IDecryptorDevice;

import de.obvara.security.app.decryption.DecryptorException;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.stage.security.device.smartcard.common.ISmartcardProcessor;
import de.obvara.tools.message.MessageBundle;

public class SmartcardDecryptor extends CommonProcessor implements IDecryptorDevice, ISmartcardProcessor {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null until createDecryptor finds a matching certificate, so without a match getResult
	 * returns null.
	 */
	private de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptor decryptor;

	public SmartcardDecryptor(IProcessorFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() {
		createDecryptor();
		ok();
	}

	protected void createDecryptor() {
		try {
			IX509CertificateFilter certificateFilter = CertificateFilterTools.getCertificateFilter(
					getArgs(), "decryptorIdentifier");
			CardHolderCertificateDetector detector = new CardHolderCertificateDetector(
					IDecryptApplication.class);
			detector.addCardTerminal(getCardTerminal());
			// Leaves the card connection open after detection; the decryptor built below is handed
			// the detected application.
			detector.setCloseConnection(false);
			detector.setCertificateFilter(certificateFilter);
			CardHolderCertificateDetector.Result result = detector.findFirst();
			// A null result from findFirst is treated as no decrypt certificate on the terminal.
			if (result == null) {
				String string = Msg.getString("SmartcardDecryptorFactory.ErrorNoDecryptCert"); //$NON-NLS-1$
				fail(new DecryptorException(string));
				return;
			} else {
				decryptor = new de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptor(
						result.getApplication(), result.getCardHolderCertificate());
				decryptor.setPasswordProvider(SecurityEnvironment.get()
						.getPasswordProvider());
				char[] keyPassword = SecurityTools.getKeyPassword(getArgs(),
						"decryptorPassword", result.getCardHolderCertificate()); //$NON-NLS-1$
				decryptor.setAuthenticationPin(keyPassword);
			}
		} catch (Exception e) {
			// Exceptions from detection or setup go to fail instead of leaving basicRun.
			fail(e);
		}
	}

	public String getCardTerminal() {
		// Reads the terminal name stored under cardTerminal, for example by
		// SmartcardDecryptorWizard; a value that is not a String throws ClassCastException here.
		return (String) getArgs().get("cardTerminal");
	}

	protected de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptor getDecryptor() {
		return decryptor;
	}

	@Override
	public Object getResult() {
		return getDecryptor();
	}
}
