/*
 * Finds a state for one container entry in three steps. First it uses the validator made by the
 * entry's own factory adapter. Failing that, a signature entry goes through
 * SignatureEntryValidatorFactory. Any other entry gets the default state from its state factory
 * adapter. The args field is passed to both factories.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryValidatorFactory;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Validates a signature container entry by the validator its
 * {@link ISignatureContainerEntryValidatorFactory} creates; a signature without one by the
 * {@link SignatureEntryValidatorFactory}; any other entry gets its default state.
 */
public class DefaultSignatureContainerEntryValidator implements ISignatureContainerEntryValidator {

	private IArgs args = Args.create();

	public IArgs getArgs() {
		return args;
	}

	public void setArgs(IArgs args) {
		// Null resets the field to empty args, so getArgs never returns null.
		this.args = args == null ? Args.create() : args;
	}

	@Override
	public IVSSignatureContainerEntry validate(ISignatureContainerEntry entry, IDigest digest,
			IValidationParameters parameters) {
		ISignatureContainerEntryValidatorFactory factory = AdapterTools.getAdapter(entry,
				ISignatureContainerEntryValidatorFactory.class, null);
		if (factory != null) {
			ISignatureContainerEntryValidator validator = factory.createValidator(entry, getArgs());
			// A validator that is this object would recurse into itself. So a null or self
			// validator falls through to the next steps.
			if (validator != null && validator != this) {
				return validator.validate(entry, digest, parameters);
			}
		}
		// SignatureEntryValidatorFactory always returns a validator, falling back to
		// UnknownSignatureEntryValidator, so the chained validate call needs no null check.
		if (entry instanceof ISignatureEntry) {
			Object state = SignatureEntryValidatorFactory.get().createValidator((ISignatureEntry) entry, getArgs())
					.validate((ISignatureEntry) entry, digest, parameters);
			return (IVSSignatureContainerEntry) state;
		}
		ISignatureContainerEntryDefaultStateFactory stateFactory = AdapterTools.getAdapter(entry,
				ISignatureContainerEntryDefaultStateFactory.class, null);
		// Without a state factory adapter, the entry's state is null.
		return stateFactory == null ? null : stateFactory.createDefaultState(entry);
	}

}
