package de.obvara.tools.component;

/**
 * A component that is given the context it runs in after creation.
 */
public interface IContextSupport {

	public void setContext(Object context) throws ConfigurationException;

}
