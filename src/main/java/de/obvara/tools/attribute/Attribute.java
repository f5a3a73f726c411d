package de.obvara.tools.attribute;

/**
 * An attribute key. Keys are compared by identity, so two keys of the same name never clash; the
 * name is for display only.
 */
public class Attribute {

	private final String name;

	public Attribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
