/*
 * Supplies the default validation context. basicCreateValidationContext builds a new
 * ValidationContext on each call and fills only its container, entry and container-entry validator
 * slots. The other slots stay null, so ValidationContext answers them with its fallback
 * implementations. The three default validators are static, so every context created here shares
 * the same instances.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.functor.IArgs;

public class DefaultValidationContextFactory extends
		CommonValidationContextFactory {

	private static DefaultValidationContextFactory Instance;

	public static DefaultValidationContextFactory get() {
		// Construction itself stores the new object in Instance, so the result of new need not be
		// kept. Any later construction replaces the instance that get returns.
		if (Instance == null) {
			new DefaultValidationContextFactory();
		}
		return Instance;
	}

	private static final ISignatureContainerValidator DEFAULT_SIGNATURECONTAINERVALIDATOR = new DefaultSignatureContainerValidator();

	private static final ISignatureContainerEntryValidator DEFAULT_SIGNATURECONTAINERENTRYVALIDATOR = new DefaultSignatureContainerEntryValidator();

	private static final ISignatureEntryValidator DEFAULT_SIGNATUREENTRYVALIDATOR = new DefaultSignatureEntryValidator();

	public DefaultValidationContextFactory() {
		Instance = this;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		ValidationContext basicContext = new ValidationContext();
		basicContext.setSignatureContainerValidator(DEFAULT_SIGNATURECONTAINERVALIDATOR);
		basicContext.setSignatureEntryValidator(DEFAULT_SIGNATUREENTRYVALIDATOR);
		basicContext.setSignatureContainerEntryValidator(DEFAULT_SIGNATURECONTAINERENTRYVALIDATOR);
		return basicContext;
	}

}
