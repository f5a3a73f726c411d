package de.obvara.aaa.resource;

import java.util.Objects;

/**
 * An operation on a resource (for example "args": passing arguments to a service).
 */
public class SimpleOperation {

	/**
	 * The operation named <code>text</code> (trimmed, lower case).
	 */
	public static SimpleOperation parse(String text) {
		if (text == null || text.trim().isEmpty()) {
			throw new IllegalArgumentException("operation required");
		}
		return new SimpleOperation(text.trim().toLowerCase());
	}

	private final String name;

	public SimpleOperation(String name) {
		this.name = Objects.requireNonNull(name);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SimpleOperation && name.equals(((SimpleOperation) obj).name);
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

}
