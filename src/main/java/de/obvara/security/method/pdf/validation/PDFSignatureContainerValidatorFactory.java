package de.obvara.security.method.pdf.validation;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.processor.validation.standard.DefaultSignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;

/**
 * The validator factory of PDF signature containers (the default validation of each entry).
 */
public class PDFSignatureContainerValidatorFactory extends DefaultSignatureContainerValidatorFactory
		implements ISignatureContainerValidatorFactory {

	public static final String ID = PDFSignatureContainerValidatorFactory.class.getName();

	/**
	 * The validator of a PDF signature container (as the container offers it through its adapter).
	 */
	@Override
	public ISignatureContainerValidator createValidator(ISignatureContainer container) {
		return new PDFSignatureContainerValidator();
	}
}
