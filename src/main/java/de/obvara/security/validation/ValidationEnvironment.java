package de.obvara.security.validation;

import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.common.DefaultValidationContextFactory;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The validation settings of the program (a {@link ServiceLocator} singleton): the factory of
 * validation contexts, by default the {@link DefaultValidationContextFactory}.
 */
public class ValidationEnvironment {

	static public ValidationEnvironment get() {
		return ServiceLocator.get().get(ValidationEnvironment.class);
	}

	private IValidationContextFactory validationContextFactory;

	public synchronized IValidationContextFactory getValidationContextFactory() {
		if (validationContextFactory == null) {
			validationContextFactory = DefaultValidationContextFactory.get();
		}
		return validationContextFactory;
	}

	public synchronized void setValidationContextFactory(IValidationContextFactory validationContextFactory) {
		this.validationContextFactory = validationContextFactory;
	}

}
