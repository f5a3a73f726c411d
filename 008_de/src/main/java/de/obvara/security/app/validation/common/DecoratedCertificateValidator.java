/*
 * Wraps a basic certificate validator so that each certificate state it produces goes through the
 * review step inherited from DecoratedValidator before it reaches the caller.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ICertificateReviewer;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;

public class DecoratedCertificateValidator
		extends
		DecoratedValidator<IX509Certificate, IVSCertificate, ICertificateValidator, ICertificateReviewer>
		implements ICertificateValidator {

	/**
	 * The wrapped validator is handed to the base class, which gives it back through
	 * getBasicValidator.
	 */
	public DecoratedCertificateValidator(ICertificateValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSCertificate validate(IX509Certificate certificate,
			IValidationParameters parameters) {
		// Review needs a state to work on, so the basic validation must run first.
		IVSCertificate state = getBasicValidator().validate(certificate,
				parameters);
		return review(certificate, state, parameters);
	}

}
