/*
 * Wraps the data object with tag 0x84, giving its value either as a CardFileName, usable for
 * selecting by name, or as an integer read big-endian over the whole content.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * ISO 7816-4 Application Identifier data object.
 * 
 */
public class ApplicationID extends TlvElementBasedObject {

	public static final int TAG = 0x84;

	public ApplicationID(TlvElement element) {
		super(element);
	}

	public CardFileName asCardFile() {
		return new CardFileName(asBytes());
	}

	public int asInt() {
		return ByteArrayTools.toBigEndianInt(getElement().getContent(), 0,
				getElement().getLength());
	}
}
