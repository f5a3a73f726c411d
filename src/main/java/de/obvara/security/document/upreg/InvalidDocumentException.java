package de.obvara.security.document.upreg;

import de.obvara.security.processor.signature.DocumentSignerException;

/**
 * The document cannot be countersigned through UPReg (not PDF/A, not signed, or its newest
 * signature cannot be read).
 */
public class InvalidDocumentException extends DocumentSignerException {

	private static final long serialVersionUID = 1L;

	public InvalidDocumentException(String message) {
		super(message);
	}

	public InvalidDocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
