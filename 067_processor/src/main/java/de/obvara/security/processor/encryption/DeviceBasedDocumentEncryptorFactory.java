/*
 * Factory base that builds a device-based encryptor in two steps. The subclass's
 * basicCreateEncryptor creates the encryptor, then a recipient provider made from the
 * "cekEncryptor" argument is attached.
 */
package de.obvara.security.processor.encryption;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.device.processor.IRecipientProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base class for device based encryptor factories.
 * 
 */
public abstract class DeviceBasedDocumentEncryptorFactory extends
		CommonDocumentEncryptorFactory {

	protected DeviceBasedDocumentEncryptorFactory() {
	}

	protected abstract DeviceBasedDocumentEncryptor basicCreateEncryptor(
			IDocument doc, IArgs args) throws ObjectCreationException;

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		// The encryptor is created first; if the provider cannot be created, the
		// ObjectCreationException propagates and no processor is returned.
		DeviceBasedDocumentEncryptor encryptor = basicCreateEncryptor(doc, args);
		IRecipientProvider device = DeviceBasedDocumentEncryptor
				.getCekEncryptor(args);
		encryptor.setCekEncryptor(device);
		return encryptor;
	}

}
