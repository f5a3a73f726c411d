/*
 * Factory type for document decryptors; it adds nothing to IFactory.
 */
package de.obvara.security.processor.decryption;

import de.obvara.tools.factory.IFactory;

public interface IDocumentDecryptorFactory extends IFactory {
}
