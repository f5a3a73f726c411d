package de.obvara.security.processor.encryption;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;

/**
 * Factory type for document encryptors that lists the document types it handles.
 */
public interface IDocumentEncryptorFactory extends IFactory {

	/**
	 * Null is read by EncryptionEnvironment as support for all types.
	 */
	IDocumentType[] getSupportedDocumentTypes();

}
