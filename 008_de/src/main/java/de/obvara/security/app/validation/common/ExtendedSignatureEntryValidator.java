/*
 * Validates a signature entry in two layers and caches the combined state on the entry under a
 * private attribute key. Each call asks SignatureEntryValidatorFactory for a prevalidator and
 * always takes the fresh signature state from it. The remaining parts come either from the cached
 * state or from the subclass's basicValidate, depending on the enforcement level, and the new
 * state replaces the cache on every call.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

import java.util.List;

public abstract class ExtendedSignatureEntryValidator implements
		ISignatureEntryValidator {

	private IArgs args;
	/**
	 * This is null until set. Only SIGNATURE_ONLY allows reuse, so null, NONE and FULL all lead to
	 * basicValidate, unlike the container validator, where NONE reuses the cache.
	 */
	private EnumForceValidationLevel enforcementLevel;

	// attribute key for the cached entry state
	private static final Object ATTR_ENTRY_STATE = new Object();

	protected ExtendedSignatureEntryValidator(IArgs args) {
		super();
		this.args = args;
	}

	protected abstract void basicValidate(ISignatureEntry signatureEntry,
			VSSignatureEntry state, IValidationParameters parameters);

	public IArgs getArgs() {
		return args;
	}

	public EnumForceValidationLevel getEnforcementLevel() {
		return enforcementLevel;
	}

	public void setEnforcementLevel(EnumForceValidationLevel enforcementLevel) {
		this.enforcementLevel = enforcementLevel;
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digest, IValidationParameters parameters) {
		// A prevalidator is created on each call from the entry and the constructor's args, and it
		// runs even when cached parts are reused.
		ISignatureEntryValidator prevalidator = SignatureEntryValidatorFactory
				.get().createValidator(signatureEntry, getArgs());
		IVSSignatureEntry prevalidateState = prevalidator.validate(
				signatureEntry, digest, parameters);

		IVSSignatureEntry previousState = (IVSSignatureEntry) signatureEntry
				.getAttribute(ATTR_ENTRY_STATE);
		// A new state object is built each time instead of changing the cached one.
		VSSignatureEntry state = new VSSignatureEntry(signatureEntry);
		state.setSignatureState(prevalidateState.getSignatureState());

		if (previousState != null
				&& !previousState.isUndefined()
				&& getEnforcementLevel() == EnumForceValidationLevel.SIGNATURE_ONLY) {
			IVSCertificate certificateState = previousState
					.getCertificateState();
			if (certificateState != null) {
				state.setCertificateState(certificateState);
			}
			List acStates = previousState
					.getAttributeCertificateStates();
			if (acStates != null) {
				state.setAttributeCertificateStates(acStates);
			}
			List tsStates = previousState.getTimestampStates();
			if (tsStates != null) {
				state.setTimestampStates(tsStates);
			}
			IVSQualification qualificationState = previousState
					.getQualificationState();
			if (qualificationState != null) {
				state.setQualificationState(qualificationState);
			}
		} else {
			// basicValidate receives a state whose signature state is already set from
			// prevalidation, and fills in the rest.
			basicValidate(signatureEntry, state, parameters);
		}
		signatureEntry.setAttribute(ATTR_ENTRY_STATE, state);
		return state;
	}
}
