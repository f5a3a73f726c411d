package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * Base for the size attributes of a file control parameter template.
 * 
 */
public abstract class AbstractSize extends TlvElementBasedObject {

	public AbstractSize(TlvElement element) {
		super(element);
	}

	/**
	 * @return The size represented by the element.
	 */
	public int getSize() {
		// The whole content, whatever its length, is converted to one int by TlvTools.asInt.
		return TlvTools
				.asInt(getElement().getContent(), 0, getElement().getLength());
	}

}
