package de.obvara.document.aspect;

/**
 * An aspect type named by its id.
 */
public class CommonAspectType implements IAspectType {

	private final String id;

	public CommonAspectType(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "aspect type " + id;
	}

}
