/*
 * Adapts decoders that handle a single element to the list-based decode contract of
 * CommonXMLAttributeDecoder.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.signature.attribute.IAttribute;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

public abstract class SingleValueXMLAttributeDecoder extends
        CommonXMLAttributeDecoder {
    protected abstract IAttribute decodeAttribute(Element eAttribute)
            throws IOException;

    @Override
    protected IAttribute decodeAttribute(List<Element> eAttributes)
            throws IOException {
        // Only the first element is decoded and any further ones are ignored. An empty list throws
        // IndexOutOfBoundsException.
        return decodeAttribute(eAttributes.get(0));
    }
}
