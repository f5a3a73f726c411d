package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of validators that wrap a basic validator and hand its state to reviewers, in the order
 * they were added; each reviewer gets the state the one before returned.
 * 
 * @param <E>
 *            the validated object
 * @param <S>
 *            its state
 * @param <V>
 *            the wrapped validator
 * @param <R>
 *            the reviewers
 */
public abstract class DecoratedValidator<E, S extends IValidationState, V, R extends IReviewer<? super E, S>> {

	private final V basicValidator;

	private final List<R> reviewers = new ArrayList<>();

	protected DecoratedValidator(V basicValidator) {
		this.basicValidator = basicValidator;
	}

	public void addReviewer(R reviewer) {
		reviewers.add(reviewer);
	}

	public V getBasicValidator() {
		return basicValidator;
	}

	public List<R> getReviewers() {
		return new ArrayList<>(reviewers);
	}

	protected S review(E object, S state, IValidationParameters parameters) {
		S result = state;
		for (R reviewer : reviewers) {
			result = reviewer.review(object, result, parameters);
		}
		return result;
	}

}
