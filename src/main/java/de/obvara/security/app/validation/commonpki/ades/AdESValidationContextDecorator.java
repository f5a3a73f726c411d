/*
 * Wraps the context's existing signature entry validator in a proxy so that each validation is
 * followed by an AdES long term review of its result. The proxy context is returned in place of
 * the original, and the review updates the returned state.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.functor.IArgs;

/**
 * Rates every validated signature entry for AdES long term validation: the entry state gets the
 * AdES-LTV aspect and the conformance level reached (see
 * {@link AdESLTVSignatureContainerEntryReviewer}).
 */
public class AdESValidationContextDecorator extends CommonValidationContextDecorator {

	/**
	 * One reviewer serves every proxy this decorator instance creates.
	 */
	private final AdESLTVSignatureContainerEntryReviewer reviewer = new AdESLTVSignatureContainerEntryReviewer(null);

	@Override
	protected IValidationContext basicDecorate(IValidationContext context, IArgs args) {
		ISignatureEntryValidator basicValidator = context.getSignatureEntryValidator();
		ValidationContextProxy proxy = new ValidationContextProxy(context);
		// Validates with the original validator first, then reviews only when both the entry and
		// its state are container kinds; any other result is returned unchanged.
		proxy.setSignatureEntryValidator((signatureEntry, digest, parameters) -> {
			IVSSignatureEntry state = basicValidator.validate(signatureEntry, digest, parameters);
			if ((Object) signatureEntry instanceof ISignatureContainerEntry
					&& (Object) state instanceof IVSSignatureContainerEntry) {
				reviewer.review((ISignatureContainerEntry) (Object) signatureEntry,
						(IVSSignatureContainerEntry) (Object) state, parameters);
			}
			return state;
		});
		return proxy;
	}

}
