/*
 * Dispatching factory that gives "Encryptor" to its dispatching base as the method name; ID is the
 * class name.
 */
package de.obvara.security.processor.encryption;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

/**
 * Dispatching factory for document encryptors.
 * 
 */
public class DocumentEncryptorFactory extends DocumentDispatchingFactory {

	public static final String METHOD_ENCRYPTOR = "Encryptor"; //$NON-NLS-1$

	public static final String ID = DocumentEncryptorFactory.class.getName();

	@Override
	protected String getMethodName() {
		return METHOD_ENCRYPTOR;
	}
}
