/*
 * Interface for decryption processors, defining the "locator" and "createTransient" argument keys
 * that CommonDocumentDecryptor reads.
 */
package de.obvara.security.processor.decryption;

import de.obvara.processor.document.standard.IDocumentProcessor;

public interface IDocumentDecryptor extends IDocumentProcessor {

	public static final String ARG_LOCATOR = "locator";

	public static final String ARG_CREATETRANSIENT = "createTransient";

}
