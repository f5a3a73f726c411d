package de.obvara.tools.dom4j;

import org.dom4j.Element;

/**
 * Writes objects that cannot serialize themselves to a dom4j element, typically implemented by
 * their factory.
 */
public interface IElementSerializationHandler {

	public void serialize(Object object, Element element) throws ElementSerializationException;
}
