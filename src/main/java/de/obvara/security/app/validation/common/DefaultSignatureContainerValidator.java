/*
 * Validates a whole signature container and stores the result on the container so that a later
 * call can reuse it. A stored state is returned only if the caching strategy accepts it as a
 * non-signature state. Otherwise the container's own validator adapter runs, or each entry is
 * validated by a fresh DefaultSignatureContainerEntryValidator that shares this validator's args.
 * In both cases the new state replaces the stored one.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Validates a signature container by the validator the container offers, else entry by entry
 * (see {@link DefaultSignatureContainerEntryValidator}). The state is kept with the container
 * and reused as the {@link IStateCachingStrategy} allows.
 */
public class DefaultSignatureContainerValidator implements ISignatureContainerValidator {

	private IArgs args = Args.create();

	/**
	 * The default never reuses a state, so every call validates anew.
	 */
	private IStateCachingStrategy stateCachingStrategy = StateCachingStrategy.noCache();

	public IArgs getArgs() {
		return args;
	}

	public IStateCachingStrategy getStateCachingStrategy() {
		return stateCachingStrategy;
	}

	public void setArgs(IArgs args) {
		this.args = args == null ? Args.create() : args;
	}

	/**
	 * Sets the caching strategy that forces validation as the level says (see
	 * {@link StateCachingStrategy#basic(EnumForceValidationLevel)}).
	 */
	public void setEnforcementLevel(EnumForceValidationLevel enforcementLevel) {
		setStateCachingStrategy(StateCachingStrategy.basic(enforcementLevel));
	}

	public void setStateCachingStrategy(IStateCachingStrategy stateCachingStrategy) {
		// Null falls back to no caching instead of leaving the field null.
		this.stateCachingStrategy = stateCachingStrategy == null ? StateCachingStrategy.noCache()
				: stateCachingStrategy;
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer container, IDigest documentDigest,
			IValidationParameters parameters) {
		IVSSignatureContainer previous = VSSignatureContainer.getSignatureContainerState(container);
		// Passing false means SIGNATURE_ONLY and NONE reuse a defined stored container state,
		// while FULL never does. A missing or undefined state is always validated again.
		if (getStateCachingStrategy().isReusable(previous, false)) {
			return previous;
		}
		IVSSignatureContainer result;
		ISignatureContainerValidator validator = AdapterTools.getAdapter(container, ISignatureContainerValidator.class,
				null);
		// A container that adapts to this same validator would recurse forever, so that case takes
		// the entry-by-entry path.
		if (validator != null && validator != this) {
			result = validator.validate(container, documentDigest, parameters);
		} else {
			VSSignatureContainer state = new VSSignatureContainer(container);
			DefaultSignatureContainerEntryValidator entryValidator = new DefaultSignatureContainerEntryValidator();
			entryValidator.setArgs(getArgs());
			for (Object entry : container.getEntries()) {
				// Each entry is cast to a container entry. Its state, which may be null, is added
				// in entry order.
				IVSSignatureContainerEntry entryState = entryValidator.validate((ISignatureContainerEntry) entry,
						documentDigest, parameters);
				state.addEntryState(entryState);
			}
			result = state;
		}
		VSSignatureContainer.setSignatureContainerState(container, result);
		return result;
	}

}
