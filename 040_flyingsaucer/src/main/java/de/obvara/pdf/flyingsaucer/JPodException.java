/*
 * Unchecked exception that font resolution and embedding code throws, often with a checked
 * exception as its cause.
 */
package de.obvara.pdf.flyingsaucer;

public class JPodException extends RuntimeException {

	public JPodException() {
		super();
	}

	public JPodException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public JPodException(String detailMessage) {
		super(detailMessage);
	}

	public JPodException(Throwable throwable) {
		super(throwable);
	}
}
