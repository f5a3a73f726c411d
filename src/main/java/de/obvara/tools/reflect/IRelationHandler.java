package de.obvara.tools.reflect;

/**
 * Reads and extends the objects an owner relates to, for example the elements of a list shown in
 * a viewer.
 */
public interface IRelationHandler {

	/**
	 * The related objects of owner, never null.
	 */
	public Object[] get(Object owner);

	/**
	 * Add value to the objects of owner and return the object actually added.
	 */
	public Object insert(Object owner, Object value);


	/**
	 * Remove value from the objects of owner and return the object actually removed.
	 */
	public Object remove(Object owner, Object value);

	/**
	 * Replace oldValue by newValue among the objects of owner and return the object now held.
	 */
	public Object update(Object owner, Object oldValue, Object newValue);
}
