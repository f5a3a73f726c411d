package de.obvara.tools.locator;

/**
 * A locator for a resource that has no place yet; it lives in memory and
 * exists once it is written.
 */
public class TransientLocator extends ByteArrayLocator {

	public TransientLocator(String name, String type) {
		super(null, name, type);
	}

}
