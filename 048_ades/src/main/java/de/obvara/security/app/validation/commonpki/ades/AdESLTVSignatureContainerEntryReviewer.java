/*
 * Runs an AdES LTV validation over a container entry's validation state, attaches the outcome to
 * that state as a validation aspect, and records a conformance level derived from the outcome and
 * the entry's timestamps. The validator is passed in or created on first use, and review changes
 * the given state and returns it.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.ValidationAspect;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;

public class AdESLTVSignatureContainerEntryReviewer
		implements IReviewer<ISignatureContainerEntry, IVSSignatureContainerEntry> {

	private AdESLTVValidator validator;

	public AdESLTVSignatureContainerEntryReviewer(AdESLTVValidator validator) {
		this.validator = validator;
	}

	/**
	 * Both flags true gives LT, only a valid timestamp gives T, only a valid LTV state gives V,
	 * and neither gives B; the timestamp test comes first, so an invalid LTV state with a valid
	 * timestamp still yields T.
	 */
	private ConformanceLevel evaluateConformanceLevel(IVSAdESLTV ltvState, boolean hasValidTimestamp) {
		boolean hasValidLTVState = ltvState.isValid();

		if (hasValidLTVState && hasValidTimestamp) {
			// LT level requires both a valid LTV structure and a valid timestamp
			return ConformanceLevel.LT;
		}
		if (hasValidTimestamp) {
			// T level just requires a valid timestamp
			return ConformanceLevel.T;
		}
		if (hasValidLTVState) {
			// valid LTV structure without a valid timestamp
			return ConformanceLevel.V;
		}
		return ConformanceLevel.B;
	}

	/**
	 * Synchronized so that concurrent callers share a single lazily created default validator.
	 */
	public synchronized AdESLTVValidator getValidator() {
		if (validator == null) {
			validator = new AdESLTVValidator();
		}
		return validator;
	}

	@Override
	public IVSSignatureContainerEntry review(ISignatureContainerEntry entry, IVSSignatureContainerEntry state,
			IValidationParameters params) {
		// A null entry or state comes back unchanged, with no aspect or level recorded.
		if (entry == null || state == null) {
			return state;
		}
		IVSAdESLTV ltvState = getValidator().validate(state);
		((CommonValidationState) state).addAspect(ValidationAspect.with(IVSAdESLTV.class, ltvState));
		// Only signature entries carry timestamp states, so any other state counts as having no
		// valid timestamp; one valid timestamp among several is enough.
		boolean hasValidTimestamp = state instanceof IVSSignatureEntry
				&& ((IVSSignatureEntry) state).getTimestampStates().stream().anyMatch(IValidationState::isValid);
		ConformanceLevel conformanceLevel = evaluateConformanceLevel(ltvState, hasValidTimestamp);
		((CommonValidationState) state).addAspect(ValidationAspect.with(IVSAdESLTV.class, ltvState));
		((CommonValidationState) state).addAdditionalInfoObject(conformanceLevel);
		return state;
	}

}
