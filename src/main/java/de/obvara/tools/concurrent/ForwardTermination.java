package de.obvara.tools.concurrent;

/**
 * A task callback that ends <code>target</code> as the task ends: with its result, its failure
 * or a cancellation.
 */
public class ForwardTermination<T> extends ForwardFailure<T> {

	public ForwardTermination(Promise<T> target) {
		super(target);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void finished(T value) {
		((Promise<T>) getTarget()).finish(value);
	}

}
