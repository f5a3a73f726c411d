/*
 * Dispatching factory that gives "Decryptor" to its dispatching base as the method name.
 */
package de.obvara.security.processor.decryption;

import de.obvara.processor.document.common.DocumentDispatchingFactory;

/**
 * Dispatching factory for document decryptors.
 * 
 */
public class DocumentDecryptorFactory extends DocumentDispatchingFactory {

	public static final String METHOD_DECRYPTOR = "Decryptor";

	@Override
	protected String getMethodName() {
		return METHOD_DECRYPTOR;
	}

}
