package de.obvara.tools.attribute;

/**
 * An object that carries attributes: values stored under keys (often an {@link Attribute}) by
 * whoever uses the object.
 */
public interface IAttributeSupport {

	public Object getAttribute(Object key);

	/**
	 * Remove the attribute, returning its old value.
	 */
	public Object removeAttribute(Object key);

	/**
	 * Set the attribute, returning its old value. A <code>null</code> value removes it.
	 */
	public Object setAttribute(Object key, Object value);

}
