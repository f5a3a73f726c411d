/*
 * Wraps the file identifier data object with tag 0x83, giving its value as a CardFileId or as a
 * big-endian integer over the whole content, so content 3F 00 gives 0x3F00.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * ISO 7816-4 File Identifier data object.
 * 
 */
public class FileID extends TlvElementBasedObject {

	public static final int TAG = 0x83;

	public FileID(TlvElement element) {
		super(element);
	}

	public CardFileId asCardFile() {
		return new CardFileId(asBytes());
	}

	public int asInt() {
		return ByteArrayTools.toBigEndianInt(getElement().getContent(), 0,
				getElement().getLength());
	}
}
