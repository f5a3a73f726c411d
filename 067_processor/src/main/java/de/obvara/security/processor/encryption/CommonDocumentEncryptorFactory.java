/*
 * Abstract factory base for encryption processors; it reports IDocumentEncryptor as its result
 * type and claims every document type DocumentOutlet knows.
 */
package de.obvara.security.processor.encryption;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Basic factory for encryption processors.
 * 
 */
abstract public class CommonDocumentEncryptorFactory extends
		CommonDocumentProcessorFactory implements IDocumentEncryptorFactory,
		IPresentationSupport {

	@Override
	public Class getResultType() {
		return IDocumentEncryptor.class;
	}

	/**
	 * With this list, EncryptionEnvironment.supportsDocType matches any document type registered
	 * with DocumentOutlet.
	 */
	@Override
	public IDocumentType[] getSupportedDocumentTypes() {
		return DocumentOutlet.get().getDocumentTypes();
	}

}
