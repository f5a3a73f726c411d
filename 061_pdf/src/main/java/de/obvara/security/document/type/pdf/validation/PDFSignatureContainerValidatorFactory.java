package de.obvara.security.document.type.pdf.validation;

import de.obvara.security.processor.validation.standard.DefaultSignatureContainerValidatorFactory;

/**
 * A factory to create an IProcessor instances conforming to
 * CommonSignatureContainerProcessor, validating a PDF document.
 * 
 */
public class PDFSignatureContainerValidatorFactory extends
		DefaultSignatureContainerValidatorFactory {

	/**
	 * The class identifier
	 */
	public static final String ID = PDFSignatureContainerValidatorFactory.class
			.getName();

}
