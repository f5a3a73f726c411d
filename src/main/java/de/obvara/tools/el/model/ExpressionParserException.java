package de.obvara.tools.el.model;

/**
 * The text of an {@link Expression} is not a valid expression.
 */
public class ExpressionParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpressionParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
