package de.obvara.tools.reflect;

/**
 * An object whose values can be read and written by name.
 */
public interface IBasicAccessSupport {

	public Object getValue(String name) throws FieldException;

	public Object setValue(String name, Object value) throws FieldException;

}
