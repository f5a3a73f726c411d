/*
 * Collects the per-request states of type R for a revocation check, in insertion order, and hands
 * each added request to increaseState.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationTarget;

import java.util.ArrayList;
import java.util.List;

public abstract class VSRevocation<R extends IVSRevocationRequest> extends
		ValidationState implements IVSRevocation {

	private final List<R> requestStates = new ArrayList<R>(3);

	protected VSRevocation(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	protected VSRevocation(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}

	public void addRequestState(R state) {
		requestStates.add(state);
		increaseState(state);
	}

	@Override
	public List<R> getRequestStates() {
		// Returns the live list, not a copy, so entries added through it bypass increaseState.
		return requestStates;
	}
}
