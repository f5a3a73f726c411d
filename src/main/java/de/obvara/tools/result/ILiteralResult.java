package de.obvara.tools.result;

/**
 * A result that wraps a plain value, which readers unwrap with {@link #getValue()}.
 */
public interface ILiteralResult {

	public Object getValue();
}
