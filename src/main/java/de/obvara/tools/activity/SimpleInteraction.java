/*
 * Holds an interaction's value, the future that completes it and the stage callers continue from,
 * exactly as given to the constructor. The two factories build interactions that are over already,
 * using one future for both roles.
 */
package de.obvara.tools.activity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * The plain {@link IInteraction}.
 */
public class SimpleInteraction<T, R> implements IInteraction<T, R> {

	/**
	 * An interaction that is over already, with <code>result</code>.
	 */
	public static <T, R> SimpleInteraction<T, R> completed(T value, R result) {
		CompletableFuture<R> completable = CompletableFuture.completedFuture(result);
		// The same finished future is both completable and stage, so anything chained on the stage
		// runs at once with result.
		return new SimpleInteraction<>(value, completable, completable);
	}

	/**
	 * An interaction that is over already, failed with <code>exception</code>.
	 */
	public static <T, R> SimpleInteraction<T, R> failed(T value, Throwable exception) {
		CompletableFuture<R> completable = CompletableFuture.failedFuture(exception);
		return new SimpleInteraction<>(value, completable, completable);
	}

	private final T value;

	private final CompletableFuture<R> completable;

	private final CompletionStage<R> stage;

	/**
	 * completable and stage may be different objects; each getter returns its own field unchanged.
	 */
	public SimpleInteraction(T value, CompletableFuture<R> completable, CompletionStage<R> stage) {
		this.value = value;
		this.completable = completable;
		this.stage = stage;
	}

	@Override
	public CompletableFuture<R> getCompletable() {
		return completable;
	}

	@Override
	public CompletionStage<R> getStage() {
		return stage;
	}

	@Override
	public T getValue() {
		return value;
	}

}
