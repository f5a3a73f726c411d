package de.obvara.security.processor.encryption;

import de.obvara.processor.document.standard.IDocumentProcessor;

/**
 * Interface for encryption processors, defining the "locator" and "createTransient" argument keys
 * that CommonDocumentEncryptor reads.
 */
public interface IDocumentEncryptor extends IDocumentProcessor {

	public static final String ARG_LOCATOR = "locator";

	public static final String ARG_CREATETRANSIENT = "createTransient";

}
