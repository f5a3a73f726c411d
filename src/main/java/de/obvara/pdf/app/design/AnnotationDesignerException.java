package de.obvara.pdf.app.design;

/**
 * An annotation or form field could not be designed (created, imported, changed).
 */
public class AnnotationDesignerException extends Exception {

	private static final long serialVersionUID = 1L;

	public AnnotationDesignerException(String message) {
		super(message);
	}

	public AnnotationDesignerException(String message, Throwable cause) {
		super(message, cause);
	}
}
