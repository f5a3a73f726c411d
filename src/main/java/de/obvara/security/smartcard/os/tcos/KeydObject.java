package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * A key description record of a TCOS card (EF_KEYD): the key reference (83 or 84) and the
 * control reference templates in which the key may be used (B6 digital signature, B8
 * confidentiality, A4 authentication).
 */
public class KeydObject extends TlvElementBasedObject {

	public KeydObject(TlvElement element) {
		super(element);
	}

	/**
	 * The key reference (last byte of tag 84, else 83), -1 if the record names none.
	 */
	public int getKeyReference() {
		TlvElement ref = find(getElement(), 0x84);
		if (ref == null) {
			ref = find(getElement(), 0x83);
		}
		if (ref == null || ref.getLength() == 0) {
			return -1;
		}
		return ref.getContentAt(ref.getLength() - 1) & 0xFF;
	}

	public boolean supportsAuthentication() {
		return find(getElement(), 0xA4) != null;
	}

	public boolean supportsDigitalSignature() {
		return find(getElement(), 0xB6) != null;
	}

	public boolean supportsEncryption() {
		return find(getElement(), 0xB8) != null;
	}

	/**
	 * The first element tagged <code>tag</code> in the record, looked up through constructed
	 * elements.
	 */
	static TlvElement find(TlvElement element, int tag) {
		if (element.getIdentifier() == tag) {
			return element;
		}
		if ((firstTagByte(element.getIdentifier()) & 0x20) == 0) {
			return null;
		}
		for (TlvElement child : element.getTemplate()) {
			TlvElement found = find(child, tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static private int firstTagByte(int identifier) {
		while (identifier > 0xFF) {
			identifier >>>= 8;
		}
		return identifier;
	}

}
