/*
 * Reads a file identifier element (tag 83) either as a CardFileId built from the element's bytes
 * or as one integer formed from all of its content bytes.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

public class FileID extends TlvElementBasedObject {

	public static final int TAG = 0x83;

	public FileID(TlvElement element) {
		super(element);
	}

	public CardFileId asCardFile() {
		return new CardFileId(asBytes());
	}

	public int asInt() {
		return TlvTools
				.asInt(getElement().getContent(), 0, getElement().getLength());
	}

}
