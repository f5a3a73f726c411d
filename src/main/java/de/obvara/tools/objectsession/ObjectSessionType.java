package de.obvara.tools.objectsession;

/**
 * Creates {@link ObjectSession}s, the resources that record object changes for undo/redo.
 */
public class ObjectSessionType {

	static private final ObjectSessionType INSTANCE = new ObjectSessionType();

	static public ObjectSessionType get() {
		return INSTANCE;
	}

	protected ObjectSessionType() {
		super();
	}

	/**
	 * A new, empty session.
	 * 
	 * @param transaction
	 *            The transaction the session would take part in; sessions here stand alone, so
	 *            it is not used.
	 */
	public ObjectSession createResource(Object transaction) {
		return new ObjectSession();
	}
}
