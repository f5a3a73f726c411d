package de.obvara.tools.number;

import java.util.Collections;

/**
 * A {@link NumberWrapper} holding a single number.
 */
public class NumberInstance extends NumberWrapper {

	public NumberInstance(long value) {
		super(Collections.singletonList(new Part(value, value)));
	}

	/**
	 * @throws NumberFormatException
	 *             if <code>value</code> is no whole number.
	 */
	public NumberInstance(String value) {
		this(Long.parseLong(value.trim()));
	}
}
