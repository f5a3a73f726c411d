package de.obvara.tools.activity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * A step the user takes outside the program (a page to visit). The caller completes
 * {@link #getCompletable()} when the user is back; {@link #getStage()} is what follows then.
 *
 * @param <T>
 *            the value the interaction was entered with
 * @param <R>
 *            the result of the interaction
 */
public interface IInteraction<T, R> {

	/**
	 * Completed by the caller with the outcome of the user's step.
	 */
	public CompletableFuture<R> getCompletable();

	/**
	 * Ends after the activity has processed the outcome.
	 */
	public CompletionStage<R> getStage();

	public T getValue();

}
