/*
 * Registers the smartcard decryptor as a processor factory for the IDecryptorDevice service. Each
 * basicCreateProcessor call builds a new SmartcardDecryptor bound to this factory.
 * getAvailableCertificates offers a new SmartcardCertificateProvider for listing certificates, and
 * the label and description come from the package message bundle.
 */
package de.obvara.stage.security.device.smartcard.decryption;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.CommonProcessorFactory;
import com.rentatix.security.app.decryption.ICertificateSupportProcessorFactory;
import com.rentatix.security.device.common.encryption.IDecryptorDevice;
import com.rentatix.security.device.common.encryption.IDecryptorDeviceFactory;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.smartcard.certificate.SmartcardCertificateProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;

public class SmartcardDecryptorFactory extends CommonProcessorFactory implements
		IDecryptorDeviceFactory, ICertificateSupportProcessorFactory {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * The class name serves as the factory id, and SmartcardDecryptorWizardFactory returns it to
	 * tie its wizard to this factory.
	 */
	public static final String ID = SmartcardDecryptorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateProcessor(IArgs args) {
		// The args parameter is not passed on; the processor reads its arguments later through
		// getArgs.
		return new SmartcardDecryptor(this);
	}

	@Override
	public ICertificateProvider getAvailableCertificates() {
		return new SmartcardCertificateProvider();
	}

	@Override
	public String getDescription() {
		return Msg.getString("SmartcardDecryptorFactory.Description"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Msg.getString("SmartcardDecryptorFactory.Label"); //$NON-NLS-1$
	}

	@Override
	public Class getService() {
		return IDecryptorDevice.class;
	}
}
