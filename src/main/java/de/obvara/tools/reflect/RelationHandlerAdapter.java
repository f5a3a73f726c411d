package de.obvara.tools.reflect;

/**
 * An {@link IRelationHandler} relating nothing and accepting nothing; subclasses override what
 * they support.
 */
public class RelationHandlerAdapter implements IRelationHandler {

	public Object[] get(Object owner) {
		return new Object[0];
	}

	public Object insert(Object owner, Object value) {
		return null;
	}


	public Object remove(Object owner, Object value) {
		return null;
	}

	public Object update(Object owner, Object oldValue, Object newValue) {
		return null;
	}
}
