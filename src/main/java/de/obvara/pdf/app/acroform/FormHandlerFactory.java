/*
 * Holds one replaceable factory for the whole process: set swaps it and get returns it, and the
 * default createFormHandler builds a FormHandler.
 */
package de.obvara.pdf.app.acroform;

import de.obvara.pdf.pd.PDDocument;

/**
 * Creates the form handlers.
 */
public class FormHandlerFactory {

	static private FormHandlerFactory ACTIVE = new FormHandlerFactory();

	static public FormHandlerFactory get() {
		return ACTIVE;
	}

	static public void set(FormHandlerFactory factory) {
		ACTIVE = factory;
	}

	protected FormHandlerFactory() {
		super();
	}

	public IFormHandler createFormHandler(PDDocument document, Object context) {
		return new FormHandler(document, context);
	}
}
