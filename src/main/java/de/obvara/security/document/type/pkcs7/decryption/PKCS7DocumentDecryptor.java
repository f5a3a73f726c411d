package de.obvara.security.document.type.pkcs7.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.method.pkcs7.decryption.PKCS7EnvelopedDataDecoder;
import de.obvara.security.processor.decryption.DeviceBasedDocumentDecryptor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

/**
 * Decrypts a PKCS#7 enveloped data document with the decryption device (ARG_CEKDECRYPTOR), which
 * recovers the content encryption key for its certificate.
 */
public class PKCS7DocumentDecryptor extends DeviceBasedDocumentDecryptor {

	public PKCS7DocumentDecryptor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected IDecryptedData decrypt(IDocument document, ILocator targetLocator) throws Exception {
		PKCS7EnvelopedDataDecoder decoder = new PKCS7EnvelopedDataDecoder();
		decoder.setDevice(getDecryptor());
		decoder.decrypt(document.getLocator(), targetLocator);
		return new DecryptedData(targetLocator);
	}
}
