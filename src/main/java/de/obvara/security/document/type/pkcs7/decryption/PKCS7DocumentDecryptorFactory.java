/*
 * Builds the PKCS#7 decryptor for a document. It reads the decryption device from the arguments
 * under ARG_CEKDECRYPTOR and attaches it to a new decryptor, failing before any decryptor exists
 * when that key yields no device.
 */
package de.obvara.security.document.type.pkcs7.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.processor.decryption.CommonDocumentDecryptorFactory;
import de.obvara.security.processor.decryption.DeviceBasedDocumentDecryptor;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates PKCS7DocumentDecryptor instances with the decryption device of the argument
 * ARG_CEKDECRYPTOR (required).
 */
public class PKCS7DocumentDecryptorFactory extends CommonDocumentDecryptorFactory {

	public static final String ID = PKCS7DocumentDecryptorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args)
			throws ObjectCreationException {
		IDecryptor device = InstanceSpec.getAsInstance(args, DeviceBasedDocumentDecryptor.ARG_CEKDECRYPTOR,
				IDecryptor.class);
		// A missing device is refused at creation, so decrypt never runs without one; the message
		// names the argument key the caller must supply.
		if (device == null) {
			throw new ObjectCreationException("illegal argument '" //$NON-NLS-1$
					+ DeviceBasedDocumentDecryptor.ARG_CEKDECRYPTOR + "'"); //$NON-NLS-1$
		}
		PKCS7DocumentDecryptor decryptor = new PKCS7DocumentDecryptor(this, doc);
		// The decryptor keeps this device, and its decrypt hands it to the enveloped data decoder.
		decryptor.setDecryptor(device);
		return decryptor;
	}
}
