/*
 * Registers the smartcard decryptor as a processor factory whose results are IDecryptorDevice
 * instances, and offers card certificates through a new SmartcardCertificateProvider on each call.
 * ID, the class name, is the value the wizard factory returns to link its wizard to this
 * processor.
 */
package de.obvara.stage.security.device.smartcard.decryption;

import com.rentatix.security.app.decryption.ICertificateSupportProcessorFactory;
import com.rentatix.security.device.common.encryption.IDecryptorDevice;
import com.rentatix.security.device.common.encryption.IDecryptorDeviceFactory;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.smartcard.certificate.SmartcardCertificateProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;

public class SmartcardDecryptorFactory extends CommonProcessorFactory implements
		IDecryptorDeviceFactory, ICertificateSupportProcessorFactory {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public static final String ID = SmartcardDecryptorFactory.class.getName();

	public SmartcardDecryptorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		// The args parameter is not handed to the constructor; SmartcardDecryptor reads its
		// arguments through getArgs() inside createDecryptor.
		return new SmartcardDecryptor(this);
	}

	public ICertificateProvider getAvailableCertificates() {
		return new SmartcardCertificateProvider();
	}

	public Class getResultType() {
		return IDecryptorDevice.class;
	}
}
