package de.obvara.security.method.pdf.validation;

import de.obvara.security.processor.validation.standard.DefaultSignatureContainerValidatorFactory;

/**
 * The validator factory of PDF signature containers (the default validation of each entry).
 */
public class PDFSignatureContainerValidatorFactory extends DefaultSignatureContainerValidatorFactory {

	public static final String ID = PDFSignatureContainerValidatorFactory.class.getName();
}
