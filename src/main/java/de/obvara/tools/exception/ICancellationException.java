package de.obvara.tools.exception;

/**
 * Marks an exception that reports a cancellation (for example by the user), not a failure.
 *
 * @see ExceptionTools#isCancellation(Throwable)
 */
public interface ICancellationException {

}
