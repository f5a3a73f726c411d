package de.obvara.tools.dom4j;

import org.dom4j.Element;

/**
 * An object that can write its state to a dom4j element, in the form its
 * {@link IElementConfigurable#configure(Element)} reads back.
 */
public interface IElementSerializable {

	public void serialize(Element element) throws ElementSerializationException;
}
