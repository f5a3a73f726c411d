package de.obvara.layout;

/**
 * Layout directions as levels, like Unicode bidi embedding levels: even levels run ascending (left
 * to right), odd levels descending.
 */
public class CDirection {

	public static final int ASCENDING = 0;

	public static final int DESCENDING = 1;

	static public boolean isAscending(int direction) {
		return (direction & 1) == 0;
	}

	static public boolean isDescending(int direction) {
		return (direction & 1) == 1;
	}

	private CDirection() {
	}
}
