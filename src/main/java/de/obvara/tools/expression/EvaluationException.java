/*
 * A checked exception that resolvers throw when they cannot evaluate an expression; chains then
 * try the next resolver.
 */
package de.obvara.tools.expression;

/**
 * An expression cannot be evaluated.
 */
public class EvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EvaluationException(String message) {
		super(message);
	}

	public EvaluationException(String message, Throwable cause) {
		super(message, cause);
	}
}
