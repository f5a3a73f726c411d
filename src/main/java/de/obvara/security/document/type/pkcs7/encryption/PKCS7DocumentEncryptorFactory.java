/*
 * Creates the PKCS#7 encryptor for a document of any type.
 */
package de.obvara.security.document.type.pkcs7.encryption;

import de.obvara.document.model.IDocument;
import de.obvara.security.processor.encryption.DeviceBasedDocumentEncryptor;
import de.obvara.security.processor.encryption.DeviceBasedDocumentEncryptorFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates PKCS7DocumentEncryptor instances; it takes documents of every type.
 */
public class PKCS7DocumentEncryptorFactory extends DeviceBasedDocumentEncryptorFactory {

	public static final String ID = PKCS7DocumentEncryptorFactory.class.getName();

	@Override
	protected DeviceBasedDocumentEncryptor basicCreateEncryptor(IDocument doc, IArgs args) {
		// Only this factory and the document are passed; args are not read here.
		return new PKCS7DocumentEncryptor(this, doc);
	}
}
