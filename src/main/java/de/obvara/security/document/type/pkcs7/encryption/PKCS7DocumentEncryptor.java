/*
 * Encrypts a document's content into PKCS#7 enveloped data whose only recipient is the certificate
 * of the encryptor device held by the base class. The result carries the target locator and the
 * OID of the encoder's data encryptor.
 */
package de.obvara.security.document.type.pkcs7.encryption;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.method.pkcs7.encryption.PKCS7EnvelopedDataEncoder;
import de.obvara.security.processor.encryption.DeviceBasedDocumentEncryptor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

import java.util.List;

/**
 * Encrypts a document's content into a PKCS#7 enveloped data file for the certificate of the
 * recipient device (ARG_CEKENCRYPTOR).
 */
public class PKCS7DocumentEncryptor extends DeviceBasedDocumentEncryptor {

	public PKCS7DocumentEncryptor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected IEncryptedData encrypt(IDocument document, ILocator targetLocator) throws Exception {
		PKCS7EnvelopedDataEncoder encoder = new PKCS7EnvelopedDataEncoder();
		// List.of rejects null elements, so a device without a certificate fails here with an
		// exception.
		encoder.setRecipients(List.of(getCekEncryptor().getCertificate()));
		encoder.encrypt(document.getLocator(), targetLocator);
		// The OID is read from the encoder after encrypt has run.
		return new EncryptedData(targetLocator, encoder.getDataEncryptor().getAlgorithmOID());
	}

	@Override
	protected String getDefaultExtension() {
		// Encrypted output is named with the .p7m extension.
		return "p7m";
	}
}
