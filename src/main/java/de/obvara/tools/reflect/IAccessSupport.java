package de.obvara.tools.reflect;

/**
 * An object whose values can be read and written by name.
 */
public interface IAccessSupport extends IBasicAccessSupport {

}
