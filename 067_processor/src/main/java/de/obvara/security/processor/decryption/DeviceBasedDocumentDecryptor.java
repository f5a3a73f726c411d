/*
 * Decryption processor base that holds an IDecryptor set from outside and disposes it when the
 * processor stops.
 */
package de.obvara.security.processor.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.factory.IFactory;

/**
 * Base class for device based decrypting operations.
 * 
 */
public abstract class DeviceBasedDocumentDecryptor extends
		CommonDocumentDecryptor {

	public static final String ARG_CEKDECRYPTOR = "cekDecryptor";

	private IDecryptor decryptor;

	protected DeviceBasedDocumentDecryptor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected void basicStop() throws Exception {
		// The parent stop runs first; the device is disposed only if one was set, and the field
		// keeps its reference afterwards.
		super.basicStop();
		if (getDecryptor() != null) {
			getDecryptor().dispose();
		}
	}

	public IDecryptor getDecryptor() {
		return decryptor;
	}

	public void setDecryptor(IDecryptor device) {
		this.decryptor = device;
	}

}
