/*
 * Reads and adds elements for owners that are collections; any other owner gets an empty array
 * from get and null from insert.
 */
package de.obvara.tools.reflect;

import java.util.Collection;

/**
 * An {@link IRelationHandler} for owners that are collections.
 */
public class CollectionRelationHandler extends RelationHandlerAdapter {

	@Override
	public Object[] get(Object owner) {
		if (owner instanceof Collection) {
			return ((Collection<?>) owner).toArray();
		}
		return new Object[0];
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object insert(Object owner, Object value) {
		if (owner instanceof Collection) {
			((Collection<Object>) owner).add(value);
			return value;
		}
		return null;
	}

}
