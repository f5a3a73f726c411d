package de.obvara.security.validation;

import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The validation settings of the program (a {@link ServiceLocator} singleton): the factory of
 * validation contexts, by default the {@link CommonPKIValidationContextFactory}, whose arguments
 * (checkCRL, checkOCSP, acceptIntermediateTrustAnchor) the callers give.
 */
public class ValidationEnvironment {

	static public ValidationEnvironment get() {
		return ServiceLocator.get().get(ValidationEnvironment.class);
	}

	private IValidationContextFactory validationContextFactory;

	public synchronized IValidationContextFactory getValidationContextFactory() {
		if (validationContextFactory == null) {
			validationContextFactory = CommonPKIValidationContextFactory.get();
		}
		return validationContextFactory;
	}

	public synchronized void setValidationContextFactory(IValidationContextFactory validationContextFactory) {
		this.validationContextFactory = validationContextFactory;
	}

}
