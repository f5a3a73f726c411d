/*
 * Holds a list of PKCS#15 objects and finds them by position or by Identifier. The lookup by
 * Identifier scans linearly, comparing with equals on each object's identifier.
 */
package de.obvara.security.smartcard.pkcs15;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class ObjectDirectory<T extends Pkcs15Object> {

	private final static Logger Log = PACKAGE.Log;

	private final List<T> elements;

	public ObjectDirectory() {
		// The no-argument form uses the shared empty list, so size is 0 and every lookup returns
		// null.
		this(Collections.EMPTY_LIST);
	}

	public ObjectDirectory(final List<T> elements) {
		super();
		// The given list is stored by reference, so later changes to it show through this
		// directory.
		this.elements = elements;
	}

	public boolean contains(final Identifier id) {
		return getObject(id) != null;
	}

	public T getObject(final Identifier id) {
		for (int i = 0; i < size(); i++) {
			final Pkcs15Object object = getObject(i);
			if (object.getIdentifier().equals(id)) {
				// Returns the first match in list order.
				return (T) object;
			}
		}
		return null;
	}

	public T getObject(final int i) {
		// An index at or past the end returns null; a negative index reaches List.get, which
		// throws IndexOutOfBoundsException.
		if (i < elements.size()) {
			return elements.get(i);
		}
		return null;
	}

	public int size() {
		return elements.size();
	}

}
