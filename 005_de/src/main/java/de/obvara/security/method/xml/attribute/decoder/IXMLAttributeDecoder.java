package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.signature.attribute.IAttributeDecoder;

/**
 * A common interface for all decoder.
 * 
 */
public interface IXMLAttributeDecoder extends IAttributeDecoder {

	/**
	 * The path, in {@code element/element/.../targetElement} form.
	 * 
	 * @return the node path
	 */
	public String getNodePath();

}
