/*
 * Adapts the untyped IAttributeDecoder entry point to subclasses that decode a list of DOM
 * elements.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.signature.attribute.IAttribute;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A basic implementation of {@linkplain IAttributeDecoder}.
 * 
 */
public abstract class CommonXMLAttributeDecoder implements IXMLAttributeDecoder {

	protected abstract IAttribute decodeAttribute(List<Element> eAttributes) throws IOException;

	@Override
	public IAttribute decodeAttribute(Object srcAttribute) throws IOException {
		// This is an unchecked cast, so callers must pass a List of Element. Any other object
		// fails here with a ClassCastException.
		return decodeAttribute((List<Element>) srcAttribute);
	}

}
