/*
 * Abstract factory base for decryption processors; it reports IDocumentDecryptor as its result
 * type and leaves processor creation to subclasses.
 */
package de.obvara.security.processor.decryption;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Basic factory for decryption processors.
 * 
 */
abstract public class CommonDocumentDecryptorFactory extends
		CommonDocumentProcessorFactory implements IDocumentDecryptorFactory,
		IPresentationSupport {

	@Override
	public Class getResultType() {
		return IDocumentDecryptor.class;
	}
}
