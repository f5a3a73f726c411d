package de.obvara.aaa.resource;

import java.util.Objects;

/**
 * A resource access is checked on: a type (for example "Service") and a name (for example the
 * path of a service).
 */
public class SimpleObjectResource {

	/**
	 * The resource <code>name</code> of <code>type</code>.
	 */
	public static SimpleObjectResource createFromString(String type, String name) {
		return new SimpleObjectResource(type, name);
	}

	private final String type;

	private final String name;

	public SimpleObjectResource(String type, String name) {
		this.type = Objects.requireNonNull(type);
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleObjectResource)) {
			return false;
		}
		SimpleObjectResource other = (SimpleObjectResource) obj;
		return type.equals(other.type) && Objects.equals(name, other.name);
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, name);
	}

	@Override
	public String toString() {
		return type + ":" + name;
	}

}
